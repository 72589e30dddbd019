/*
 * All three setters go through complete, so only the first records an outcome; later calls return
 * false.
 */
package tasks

// Owns a PendingTask and completes it once, then calls its continuations.
open class TaskCompletion {
    val task = PendingTask()

    fun setResult(result: Any?) = complete { task.result = result }

    fun setError(error: Exception) = complete { task.error = error }

    fun setCancelled() = complete { task.cancelled = true }

    private fun complete(outcome: () -> Unit): Boolean {
        synchronized(task.lock) {
            if (task.completed) return false
            outcome()
            task.completed = true
        }
        // Continuations run after the lock is released, on the completing thread.
        task.continuations.forEach { it.onComplete(task) }
        return true
    }
}
