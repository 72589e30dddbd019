package completion

import tasks.TaskCompletion

// Completes once with a result or an exception.
class CompletionSource : TaskCompletion() {
    /**
     * Returns false and changes nothing if the source has already completed.
     */
    fun setException(e: Exception) = setError(e)
}
