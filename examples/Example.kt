import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import utils.SerialRunner

// Runs three tasks through a SerialRunner over a thread pool: they run one at a time, in order.
fun main() {
    // Three threads, but SerialRunner still hands the pool one task at a time, in order.
    val pool = Executors.newFixedThreadPool(3)
    val runner = SerialRunner(pool)
    val done = CountDownLatch(3)
    for (name in listOf("first", "second", "third")) {
        runner.execute {
            println("running the $name task")
            done.countDown()
        }
    }
    // Each task counts down once, so the pool shuts down only after all three have run.
    done.await()
    pool.shutdown()
}
