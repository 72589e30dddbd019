package utils

import androidx.work.impl.workers.ConstraintTrackingWorker
import futures.SettableResult

// Holds the outer future and the worker to start.
class WorkStarter(val worker: ConstraintTrackingWorker) {
    /**
     * This future is separate from the worker's own future.
     */
    val future = SettableResult()
}
