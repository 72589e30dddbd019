/*
 * Forwards a finished PendingTask's outcome to another TaskCompletion; other kinds do nothing.
 */
package tasks

class TaskContinuation(private val completion: TaskCompletion, private val kind: Int) {
    fun onComplete(task: PendingTask) {
        // Kind 0 copies the task's outcome into the completion.
        if (kind == 0) {
            val error = task.error
            // Cancellation wins over a stored error, then error over result.
            when {
                task.cancelled -> completion.setCancelled()
                error != null -> completion.setError(error)
                else -> completion.setResult(task.result)
            }
        }
    }
}
