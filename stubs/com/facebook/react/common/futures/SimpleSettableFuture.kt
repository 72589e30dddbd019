// Stand-in for React Native's settable future: a value or an exception set by hand, which get() waits for.
package com.facebook.react.common.futures

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

class SimpleSettableFuture<T> {
    private val done = CountDownLatch(1)
    private var value: T? = null
    private var exception: Exception? = null

    fun set(value: T?) {
        this.value = value
        done.countDown()
    }

    fun setException(exception: Exception) {
        this.exception = exception
        done.countDown()
    }

    fun get(): T? {
        done.await()
        exception?.let { throw ExecutionException(it) }
        return value
    }
}
