// Stand-in for Google sign-in's module: records the activity that sign-in was started from; never signs anyone in.
package com.reactnativegooglesignin

import android.app.Activity

class RNGoogleSigninModule {
    var activity: Activity? = null

    companion object {
        fun a(module: RNGoogleSigninModule?, activity: Activity?) {
            module!!.activity = activity
        }
    }
}
