package tasks

// A task: once completed it holds a result, an error or cancellation.
class PendingTask {
    /**
     * TaskCompletion changes the fields below only while holding this lock.
     */
    val lock = Any()
    var completed = false
    var cancelled = false
    var result: Any? = null
    var error: Exception? = null
    val continuations = ArrayList<TaskContinuation>()
}
