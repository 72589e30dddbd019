package utils

import dispatch.DispatchTask
import java.util.ArrayDeque
import java.util.concurrent.Executor

// Runs its tasks one at a time, in order, on another Executor.
class SerialRunner(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(task: Runnable) {
        tasks.add(DispatchTask(this, 24, task))
        // Only starts a task when none is active; otherwise it waits in the queue.
        if (active == null) {
            scheduleNext()
        }
    }

    @Synchronized
    fun scheduleNext() {
        // An empty queue leaves active null, so the next execute starts at once.
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
