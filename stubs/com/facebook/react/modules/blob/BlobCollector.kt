// Stand-in for React Native's blob collector install: the BlobModule records the context it is installed in.
package com.facebook.react.modules.blob

import com.facebook.react.bridge.ReactApplicationContext

class BlobModule {
    var context: ReactApplicationContext? = null
}

class BlobCollector {
    companion object {
        fun a(context: ReactApplicationContext?, module: BlobModule?) {
            module!!.context = context
        }
    }
}
