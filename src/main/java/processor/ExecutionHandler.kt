package processor

import model.WorkKey

// Told when a piece of work has been executed.
fun interface ExecutionHandler {
    /**
     * key may be null.
     */
    fun onExecuted(key: WorkKey?, needsReschedule: Boolean)
}
