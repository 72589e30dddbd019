// Stand-in for WorkManager's constraint tracking worker: its lock, its constraints-unmet flag and its result future.
package androidx.work.impl.workers

import concurrent.ObservableFuture
import futures.SettableResult

class ConstraintTrackingWorker {
    val l = Any()
    @Volatile var m = false
    val future = SettableResult()

    fun startWork(): ObservableFuture = future
}
