// Stand-in for Notifee's React context listeners: d_2 holds the listeners (c_2) and hands each the context.
package io.invertase.notifee

import com.facebook.react.bridge.ReactContext

fun interface c_2 {
    fun a(context: ReactContext?)
}

class d_2 {
    val a = ArrayList<c_2>()

    fun c(context: ReactContext?, listener: c_2) {
        listener.a(context)
    }
}
