// Stand-in for Notifee's core logger: writes errors to android.util.Log.
package app.notifee.core

import android.util.Log

class Logger {
    companion object {
        fun e(tag: String?, message: String?, throwable: Throwable?) {
            Log.e(tag, message, throwable)
        }
    }
}
