package concurrent

import java.util.concurrent.Future

// A Future that tells a listener when it completes.
interface ObservableFuture : Future<Any?> {
    fun addListener(listener: Runnable)
}
