// Stand-in for React Native Firebase's event emitter: keeps whether JS is ready, the attached context and the queued events.
package io.invertase.firebase.common

import com.facebook.react.bridge.ReactContext
import io.invertase.firebase.interfaces.NativeEvent

class ReactNativeFirebaseEventEmitter {
    var jsReady = false
    var reactContext: ReactContext? = null
    val queuedEvents = ArrayList<NativeEvent?>()

    companion object {
        fun a(emitter: ReactNativeFirebaseEventEmitter?, ready: Boolean?) {
            emitter!!.jsReady = ready!!
        }

        fun c(emitter: ReactNativeFirebaseEventEmitter?, context: ReactContext?) {
            emitter!!.reactContext = context
        }

        fun d(emitter: ReactNativeFirebaseEventEmitter?, event: NativeEvent?) {
            emitter!!.queuedEvents.add(event)
        }
    }
}
