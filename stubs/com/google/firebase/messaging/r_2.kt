// Stand-in for Firebase Messaging's callable: runs the Callable that it was made with.
package com.google.firebase.messaging

import java.util.concurrent.Callable

class r_2(private val callable: Callable<*>) {
    fun b(): Any? = callable.call()
}
