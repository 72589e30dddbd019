/*
 * The first call to complete, from set, cancel or the listener that setFuture attaches, stores
 * value and releases the latch; later calls return false. get blocks on that latch and throws
 * CancellationException when the stored value is a CancelledValue. A listener added before
 * completion waits in the list under the same lock and runs on the completing thread; one added
 * after runs at once on the caller's thread.
 */
package futures

import concurrent.ObservableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

// An ObservableFuture set by hand: value is null while pending, then the result, or a CancelledValue.
class SettableResult : ObservableFuture {
    @Volatile var value: Any? = null
        private set
    private val done = CountDownLatch(1)
    private val listeners = ArrayList<Runnable>()

    fun set(result: Any?) = complete(result)

    // Takes the outcome of future when it completes; a future set on a cancelled result is cancelled.
    fun setFuture(future: ObservableFuture) {
        if (isCancelled) {
            future.cancel(false)
            return
        }
        future.addListener {
            try {
                complete(future.get())
            } catch (e: CancellationException) {
                cancel(false)
            }
        }
    }

    override fun cancel(mayInterruptIfRunning: Boolean) = complete(CancelledValue())

    override fun isCancelled() = value is CancelledValue

    override fun isDone() = done.count == 0L

    override fun get(): Any? {
        done.await()
        val result = value
        if (result is CancelledValue) throw CancellationException()
        return result
    }

    override fun get(timeout: Long, unit: TimeUnit): Any? {
        // The timed wait comes first, so the get that follows never blocks.
        if (!done.await(timeout, unit)) throw TimeoutException()
        return get()
    }

    override fun addListener(listener: Runnable) {
        synchronized(this) {
            if (!isDone) {
                listeners.add(listener)
                return
            }
        }
        listener.run()
    }

    private fun complete(result: Any?): Boolean {
        synchronized(this) {
            if (isDone) return false
            value = result
            done.countDown()
        }
        // addListener tests isDone under the same lock, so nothing joins this list once countDown
        // has run.
        listeners.forEach { it.run() }
        return true
    }
}
