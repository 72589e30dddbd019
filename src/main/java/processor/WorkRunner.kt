package processor

import futures.SettableResult

// Holds the result future of one piece of work.
class WorkRunner {
    /**
     * Each runner has its own result, pending until set or cancelled.
     */
    val resultFuture = SettableResult()
}
