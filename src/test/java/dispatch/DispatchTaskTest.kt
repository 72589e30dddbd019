/*
 * Calls DispatchTask directly: each test builds a target and an argument, runs them under one
 * numeric kind, and asserts the side effect expected of that kind. Under RobolectricTestRunner the
 * test thread is the main looper thread, so run also tests main-thread behaviour, while runOffMain
 * moves the call to a new thread. The repository and ids helpers seed and read back a fresh
 * work_data table. SerialRunner is tested through the DispatchTask of kind 24 it wraps around each
 * task.
 */
package dispatch

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager.FEATURE_TOUCHSCREEN
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Process
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.j0_2
import androidx.fragment.app.n_2
import androidx.fragment.app.o_2
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.common.futures.SimpleSettableFuture
import com.facebook.react.devsupport.inspector.TracingState
import com.facebook.react.modules.blob.BlobModule
import com.facebook.react.runtime.ReactHostImpl
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.material.datepicker.B_2
import com.google.firebase.messaging.j_2
import com.google.firebase.messaging.r_2
import com.imagepicker.b_2
import com.reactnativegooglesignin.RNGoogleSigninModule
import completion.CompletionSource
import components.LazyProvider
import controllers.ConstraintController
import dao.WorkDataDao
import db.Database
import events.EventSink
import fonts.TypefaceTarget
import futures.SettableResult
import inject.ValueProvider
import io.invertase.firebase.common.ReactNativeFirebaseEventEmitter
import io.invertase.firebase.interfaces.NativeEvent
import io.invertase.notifee.c_2
import io.invertase.notifee.d_2
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import model.WorkKey
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLog
import payloads.EventPayload
import processor.ExecutionHandler
import processor.WorkRunner
import repository.WorkDataRepository
import support.RetryResult
import tasks.PendingTask
import tasks.TaskCompletion
import tracing.TracingController
import tracing.TracingOverlay
import trackers.ConstraintTracker
import utils.SerialRunner
import utils.WorkStarter

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun run(target: Any?, kind: Int, argument: Any?) = DispatchTask(target, kind, argument).run()

    /**
     * With a null result, get waits for the call and rethrows any failure inside
     * ExecutionException.
     */
    private fun runOffMain(target: Any?, kind: Int, argument: Any?) =
        FutureTask(DispatchTask(target, kind, argument), null).also { Thread(it).start() }.get()

    /**
     * A null name gives each call its own new Database, so every test seeds an empty table.
     */
    private fun repository(vararg ids: String) = WorkDataRepository(WorkDataDao(Database(app, null).apply {
        ids.forEach { writableDatabase().execSQL("INSERT INTO work_data VALUES (?)", arrayOf(it)) }
    }))

    /**
     * Ordering by id gives a fixed list to compare; use closes the cursor afterwards.
     */
    private fun ids(repository: WorkDataRepository) =
        repository.dao.database.writableDatabase().rawQuery("SELECT id FROM work_data ORDER BY id", null)
            .use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    /**
     * Three kinds in turn on one emitter: 0 with true sets jsReady, 1 stores the context, 2 queues
     * the event.
     */
    @Test fun firebaseEmitterMarksReadyAttachesContextAndQueuesEvent() {
        val emitter = ReactNativeFirebaseEventEmitter()
        val context = ReactContext(app)
        val event = NativeEvent("message", null)
        run(emitter, 0, true)
        run(emitter, 1, context)
        run(emitter, 2, event)
        assertTrue(emitter.jsReady)
        assertSame(context, emitter.reactContext)
        assertEquals(listOf(event), emitter.queuedEvents)
    }

    @Test fun typefaceReachesTarget() {
        var got: Typeface? = null
        run(TypefaceTarget { got = it }, 3, Typeface.MONOSPACE)
        assertSame(Typeface.MONOSPACE, got)
    }

    /**
     * Kind 4 must report the key with needsReschedule false; WorkKey equality is by id, so a new
     * WorkKey("w") matches.
     */
    @Test fun finishedWorkIsReportedWithoutReschedule() {
        val got = ArrayList<Any?>()
        run(ExecutionHandler { key, reschedule -> got.addAll(listOf(key, reschedule)) }, 4, WorkKey("w"))
        assertEquals(listOf(WorkKey("w"), false), got)
    }

    /**
     * Kind 5 cancels pending only once the runner's resultFuture is cancelled; the first run,
     * while resultFuture is still pending, must leave it alone.
     */
    @Test fun pendingWorkIsCancelledOnlyWithItsResult() {
        val runner = WorkRunner()
        val pending = SettableResult()
        run(runner, 5, pending)
        assertFalse(pending.isCancelled)
        runner.resultFuture.cancel(false)
        run(runner, 5, pending)
        assertTrue(pending.isCancelled)
    }

    @Test fun blobCollectorIsInstalled() {
        val context = ReactApplicationContext(app)
        val module = BlobModule()
        run(context, 6, module)
        assertSame(context, module.context)
    }

    /**
     * Kind 7 must give the tracker's state to each controller: two controllers yield two stored
     * values and two callback calls, both met.
     */
    @Test fun trackerStateReachesEveryController() {
        val seen = ArrayList<Any?>()
        val controllers = List(2) { ConstraintController().apply { callback = { seen += it } } }
        run(controllers, 7, ConstraintTracker("met"))
        assertEquals(listOf("met", "met"), controllers.map { it.currentValue })
        assertEquals(listOf("met", "met"), seen)
    }

    /**
     * The runnable samples its own thread's priority while kind 8 runs it; a null target is
     * accepted.
     */
    @Test fun runnableRunsAtBackgroundPriority() {
        var priority = 0
        run(null, 8, Runnable { priority = Process.getThreadPriority(Process.myTid()) })
        assertEquals(10, priority)
    }

    /**
     * Kind 9 ties result to the worker's future: result stays pending until that future is set,
     * then takes its value. A starter whose own future is already cancelled cancels the result
     * instead.
     */
    @Test fun startedWorkerCompletesResultUnlessOuterIsCancelled() {
        val starter = WorkStarter(ConstraintTrackingWorker())
        val result = SettableResult()
        run(starter, 9, result)
        assertFalse(result.isDone)
        starter.worker.future.set("done")
        assertEquals("done", result.get())
        val cancelled = WorkStarter(ConstraintTrackingWorker()).apply { future.cancel(true) }
        val other = SettableResult()
        run(cancelled, 9, other)
        assertTrue(other.isCancelled)
    }

    /**
     * With m true, kind 10 is expected to complete the worker's own future with a RetryResult.
     * Left false, the worker's future follows the delegate, so setting the delegate after the run
     * still reaches it.
     */
    @Test fun constraintWorkerRetriesWhenFlagSetElseFollowsDelegate() {
        val worker = ConstraintTrackingWorker().apply { m = true }
        run(worker, 10, SettableResult())
        assertTrue(worker.future.value is RetryResult)
        val follower = ConstraintTrackingWorker()
        val delegate = SettableResult()
        run(follower, 10, delegate)
        delegate.set("ok")
        assertEquals("ok", follower.future.get())
    }

    /**
     * Without DispatchTask: cancelling delegate reaches result through setFuture's listener, and a
     * future handed to an already cancelled result is cancelled at once.
     */
    @Test fun settableResultSharesCancellationWithItsFuture() {
        val result = SettableResult()
        val delegate = SettableResult()
        result.setFuture(delegate)
        delegate.cancel(false)
        assertTrue(result.isCancelled)
        val late = SettableResult()
        result.setFuture(late)
        assertTrue(late.isCancelled)
    }

    /**
     * Kind 11 deletes each listed id, and the null entry must not stop the rest, leaving only b.
     * Run on the main thread the same kind must throw IllegalStateException.
     */
    @Test fun deletesListedRowsOffTheMainThreadOnly() {
        val repository = repository("a", "b", "c")
        runOffMain(repository, 11, listOf("a", null, "c"))
        assertEquals(listOf("b"), ids(repository))
        assertThrows(IllegalStateException::class.java) { run(repository, 11, listOf("b")) }
    }

    /**
     * The acquire and release pair compiles the shared statement and frees it; the final acquire
     * returns that same object only if kind 12 released it after deleting.
     */
    @Test fun deletesOneRowAndReleasesTheSharedStatement() {
        val repository = repository("a", "b")
        val statements = repository.dao.idStatement
        val shared = statements.acquire()
        statements.release(shared)
        runOffMain(repository, 12, "a")
        assertEquals(listOf("b"), ids(repository))
        assertSame(shared, statements.acquire())
    }

    @Test fun signInRecordsActivity() {
        val (module, activity) = RNGoogleSigninModule() to Activity()
        run(module, 13, activity)
        assertSame(activity, module.activity)
    }

    /**
     * Kind 14 must finish the job with a null argument and ask for no reschedule; the shadow
     * records both flags.
     */
    @Test fun jobFinishesWithoutReschedule() {
        val service = JobInfoSchedulerService()
        run(service, 14, null)
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    /**
     * The invisible, parentless view must end visible inside container, the second view gone, and
     * a fragment without a view must cause no error.
     */
    @Test fun fragmentViewsTakeTheirFinalStates() {
        val container = FrameLayout(app)
        val shown = View(app).apply { visibility = View.INVISIBLE }
        val hidden = View(app)
        val states = listOf(View.VISIBLE to shown, View.GONE to hidden, View.GONE to null)
        run(n_2(states.map { o_2(j0_2(it.first, Fragment(it.second))) }), 15, container)
        assertEquals(View.VISIBLE, shown.visibility)
        assertSame(container, shown.parent)
        assertEquals(View.GONE, hidden.visibility)
    }

    /**
     * The action must run, and each space in the pattern and in today's date must come back as a
     * non-breaking space; the UTC zone keeps the expected date independent of the machine's zone.
     */
    @Test fun dateFieldShowsInvalidFormatError() {
        val field = TextView(app)
        val format = SimpleDateFormat("MMM d, yyyy").apply { timeZone = TimeZone.getTimeZone("UTC") }
        var notified = false
        run(B_2(field, format, { notified = true }, Any()), 16, "MM dd yyyy")
        val today = format.format(Date()).replace(' ', '\u00a0')
        assertEquals("Invalid format.\nUse: MM\u00a0dd\u00a0yyyy\nExample: $today", field.error.toString())
        assertTrue(notified)
    }

    /**
     * Kind 17 must deliver the intent into the handler's list of intents.
     */
    @Test fun intentReachesMessagingHandler() {
        val handler = j_2()
        val intent = Intent("message")
        run(handler, 17, intent)
        assertEquals(listOf(intent), handler.intents)
    }

    /**
     * Kind 18 runs the lambda and must put its value into the source's result, or its thrown
     * IOException into the error.
     */
    @Test fun completionSourceTakesResultOrException() {
        val source = CompletionSource()
        run(r_2 { "value" }, 18, source)
        assertEquals("value", source.task.result)
        val failing = CompletionSource()
        val error = IOException()
        run(r_2 { throw error }, 18, failing)
        assertSame(error, failing.task.error)
    }

    /**
     * Only getType matters here: every uri is reported as image/png, and the remaining operations
     * return nothing.
     */
    class ImageProvider : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    }

    /**
     * One Uri must yield one asset with the uri string and the provider's type; a String item must
     * yield an error map with errorCode others. The picker's callback is expected to be null after
     * each answer.
     */
    @Test fun pickerAnswersWithAssetsOrErrorAndClearsCallback() {
        ShadowContentResolver.registerProviderInternal("media", ImageProvider())
        val answers = ArrayList<Any?>()
        val picker = b_2().apply { h = app }
        picker.i = Callback { answers += it[0] }
        run(picker, 19, listOf(Uri.parse("content://media/1")))
        assertNull(picker.i)
        picker.i = Callback { answers += it[0] }
        run(picker, 19, listOf("not a uri"))
        val asset = mapOf("uri" to "content://media/1", "type" to "image/png")
        assertEquals(mapOf("assets" to listOf(asset)), answers[0])
        assertEquals("others", (answers[1] as Map<*, *>)["errorCode"])
        assertNull(picker.i)
    }

    @Test fun pendingTaskReachesHost() {
        val host = ReactHostImpl()
        val task = PendingTask()
        run(host, 20, task)
        assertSame(task, host.task)
    }

    @Test fun payloadReachesSink() {
        var got: EventPayload? = null
        val payload = EventPayload("opened", null)
        run(EventSink { got = it }, 21, payload)
        assertSame(payload, got)
    }

    /**
     * Kind 22 forwards the outcome of the callable's task: a finished task is copied at once, so
     * forwarded refuses a later setResult; a pending one is copied when it completes, here as
     * cancellation.
     */
    @Test fun taskOutcomeIsForwardedNowOrWhenItCompletes() {
        val completed = TaskCompletion().apply { setResult("now") }
        val forwarded = TaskCompletion()
        run(Callable { completed.task }, 22, forwarded)
        assertEquals("now", forwarded.task.result)
        assertFalse(forwarded.setResult("again"))
        val pending = TaskCompletion()
        val later = TaskCompletion()
        run(Callable { pending.task }, 22, later)
        assertFalse(later.task.completed)
        pending.setCancelled()
        assertTrue(later.task.cancelled)
    }

    /**
     * A CancellationException thrown by the callable must cancel the completion; any other
     * exception becomes its error.
     */
    @Test fun throwingCallableCancelsOrFailsCompletion() {
        val cancelled = TaskCompletion()
        run(Callable { throw CancellationException() }, 22, cancelled)
        assertTrue(cancelled.task.cancelled)
        val failed = TaskCompletion()
        val error = IOException()
        run(Callable { throw error }, 22, failed)
        assertSame(error, failed.task.error)
    }

    /**
     * Kind 23 must set the future to the callable's value, or to its exception, which get then
     * wraps in ExecutionException.
     */
    @Test fun callableSettlesSettableFuture() {
        val future = SimpleSettableFuture<Any?>()
        run(future, 23, Callable { 42 })
        assertEquals(42, future.get())
        val failing = SimpleSettableFuture<Any?>()
        run(failing, 23, Callable { throw IOException() })
        assertTrue(assertThrows(ExecutionException::class.java) { failing.get() }.cause is IOException)
    }

    /**
     * The executor here only collects runnables, so the test steps the queue by hand and sees each
     * task handed over only after the one before it ends.
     */
    @Test fun serialRunnerRunsTasksInOrderPastAThrowingOne() {
        val handed = ArrayList<Runnable>()
        val ran = ArrayList<Int>()
        val runner = SerialRunner { handed += it }
        runner.execute { ran += 1; throw IllegalStateException() }
        runner.execute { ran += 2 }
        assertEquals(1, handed.size)
        // The first task throws, yet finishing it must still hand the second task on.
        assertThrows(IllegalStateException::class.java) { handed[0].run() }
        assertEquals(2, handed.size)
        handed[1].run()
        assertEquals(listOf(1, 2), ran)
    }

    @Test fun drawableReachesCallback() {
        var got: Drawable? = null
        val drawable = ColorDrawable()
        run({ it: Drawable? -> got = it }, 25, drawable)
        assertSame(drawable, got)
    }

    /**
     * Two listeners are registered, so kind 26 must pass the same context twice.
     */
    @Test fun everyNotifeeListenerGetsContext() {
        val registry = d_2()
        val got = ArrayList<Any?>()
        val context = ReactContext(app)
        repeat(2) { registry.a += c_2 { got += it } }
        run(registry, 26, context)
        assertEquals(listOf(context, context), got)
    }

    /**
     * With FLAG_ACTIVITY_NEW_TASK the intent must be started from the application; without it the
     * call must not throw but leave exactly one log under the tag IntentUtils.
     */
    @Test fun activityStartsAndFailureIsLogged() {
        val intent = Intent("open").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        run(app, 27, intent)
        assertSame(intent, shadowOf(app).nextStartedActivity)
        run(app, 27, Intent("open"))
        assertEquals(1, ShadowLog.getLogsForTag("IntentUtils").size)
    }

    /**
     * Kind 28 sets indicator color, labels and dialog per state: background mode is red and shown,
     * disabled gray, CDP mode hidden; the touchscreen feature is on for the tap hint, off for the
     * press hint.
     */
    @Test fun tracingOverlayFollowsState() {
        val overlay = TracingOverlay(app)
        var clicks = 0
        val controller = TracingController(overlay) { clicks++ }
        val color = { (overlay.statusIndicator.background as GradientDrawable).color!!.defaultColor }
        shadowOf(app.packageManager).setSystemFeature(FEATURE_TOUCHSCREEN, true)
        run(controller, 28, TracingState.ENABLED_IN_BACKGROUND_MODE)
        assertEquals(listOf(Color.RED, "Profiling Active", "Tap to open"),
            listOf(color(), overlay.statusLabel.text, overlay.tooltipLabel.text))
        assertTrue(overlay.dialog.isShowing)
        shadowOf(app.packageManager).setSystemFeature(FEATURE_TOUCHSCREEN, false)
        run(controller, 28, TracingState.DISABLED)
        assertEquals(listOf(Color.GRAY, "Profiling Stopped", "Press \u2630 to restart"),
            listOf(color(), overlay.statusLabel.text, overlay.tooltipLabel.text))
        run(controller, 28, TracingState.ENABLED_IN_CDP_MODE)
        assertFalse(overlay.dialog.isShowing)
        (overlay.statusLabel.parent as View).performClick()
        // The click lands on the content layout, which must be bound to the controller's callback.
        assertEquals(1, clicks)
        run(TracingController(null, null), 28, TracingState.DISABLED)
    }

    /**
     * Kind 99 stores the provider, hands it once to the waiting handler and clears it; a second
     * provide must throw IllegalStateException, and with no handler the delegate is still set.
     */
    @Test fun providerIsHandedToWaitingHandlerOnce() {
        val handed = ArrayList<ValueProvider?>()
        val lazy = LazyProvider { handed += it }
        val provider = ValueProvider { "value" }
        run(lazy, 99, provider)
        assertSame(provider, lazy.delegate)
        assertEquals(listOf(provider), handed)
        assertNull(lazy.handler)
        assertThrows(IllegalStateException::class.java) { run(lazy, 99, provider) }
        val unwatched = LazyProvider(null)
        run(unwatched, 99, provider)
        assertSame(provider, unwatched.delegate)
    }
}
