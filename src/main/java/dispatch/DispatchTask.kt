/*
 * Packs a target object, an integer selector and an argument into one Runnable, so callers can
 * post many small pieces of work to executors, handlers or the UI thread without a separate class
 * for each. run() switches on kind, casts target and argument to the types that branch expects,
 * and either forwards them to a method on another class or does the work inline. The instance
 * holds no state beyond its three constructor values. A kind paired with the wrong object types
 * fails with a ClassCastException when the task runs, not when it is built.
 */
package dispatch

import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Process
import android.view.ViewGroup

import androidx.fragment.app.n_2
import androidx.work.impl.workers.ConstraintTrackingWorker

import app.notifee.core.Logger

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.queue.MessageQueueThreadImpl
import com.facebook.react.common.futures.SimpleSettableFuture
import com.facebook.react.devsupport.inspector.TracingState
import com.facebook.react.modules.blob.BlobCollector
import com.facebook.react.modules.blob.BlobModule
import com.facebook.react.runtime.ReactHostImpl
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.material.datepicker.B_2
import com.google.android.material.datepicker.E_2
import com.reactnativegooglesignin.RNGoogleSigninModule

import completion.CompletionSource

import components.LazyProvider

import concurrent.ObservableFuture

import controllers.ConstraintController

import events.EventSink

import fonts.TypefaceTarget

import futures.CancelledValue
import futures.SettableResult

import handlers.DeferredHandler

import imaging.PickerUtils

import inject.ValueProvider

import io.invertase.firebase.common.ReactNativeFirebaseEventEmitter
import io.invertase.firebase.interfaces.NativeEvent
import io.invertase.notifee.d_2

import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.Future

import model.WorkKey

import payloads.EventPayload

import processor.ExecutionHandler
import processor.WorkRunner

import repository.WorkDataRepository

import support.RetryResult
import support.SharedStatement
import support.TransitionHelper

import tasks.PendingTask
import tasks.TaskCompletion
import tasks.TaskContinuation

import tracing.TracingController

import trackers.ConstraintTracker

import utils.SerialRunner
import utils.WorkStarter

// Runnable that performs one of several small deferred actions, selected by `kind`,
// on the bound `target` and `argument`.
class DispatchTask(
    val target: Any?,
    val kind: Int,
    val argument: Any?
) : Runnable {

    /**
     * Runs for kind 26. It walks registry.a under a lock on that same list and calls
     * registry.c(context, listener) for every entry in index order. The size is read once before
     * the loop, so the count of calls is fixed when the walk starts.
     */
    private fun notifyListeners() {
        val registry = target as d_2
        // The context may be null and is passed on to c unchanged.
        val context = argument as ReactContext?
        synchronized(registry.a) {
            val listeners = registry.a
            val size = listeners.size
            var index = 0
            while (index < size) {
                val listener = listeners[index]
                index++
                registry.c(context, listener)
            }
        }
    }

    /**
     * Any kind outside 0 to 28 falls to the else branch, which treats target as a LazyProvider.
     */
    override fun run() {
        when (kind) {
            // Kinds 0 to 2 forward to static methods on ReactNativeFirebaseEventEmitter, passing
            // the emitter with a Boolean, a ReactContext or a NativeEvent respectively.
            0 -> {
                ReactNativeFirebaseEventEmitter.a(
                    target as ReactNativeFirebaseEventEmitter?,
                    argument as Boolean?
                )
            }
            1 -> {
                ReactNativeFirebaseEventEmitter.c(
                    target as ReactNativeFirebaseEventEmitter?,
                    argument as ReactContext?
                )
            }
            2 -> {
                ReactNativeFirebaseEventEmitter.d(
                    target as ReactNativeFirebaseEventEmitter?,
                    argument as NativeEvent?
                )
            }
            3 -> {
                (target as TypefaceTarget).update(
                    argument as Typeface?
                )
            }
            // Reports the WorkKey as executed, with false as the second argument.
            4 -> {
                (target as ExecutionHandler).onExecuted(argument as WorkKey?, false)
            }
            // Passes cancellation on. If the runner's resultFuture already holds a CancelledValue,
            // the pending future is cancelled with interruption allowed. Otherwise nothing is
            // done, and the pending future completes on its own.
            5 -> {
                val runner = target as WorkRunner
                val pending: Future<*> = argument as ObservableFuture
                if (runner.resultFuture.value is CancelledValue) {
                    pending.cancel(true)
                }
            }
            6 -> {
                BlobCollector.a(
                    target as ReactApplicationContext?,
                    argument as BlobModule?
                )
            }
            // For every controller, the tracker's currentState is stored as currentValue before
            // updateCallback is called with that same value, so the callback sees the value the
            // controller records.
            7 -> {
                @Suppress("UNCHECKED_CAST")
                val controllers = target as List<ConstraintController>
                val tracker = argument as ConstraintTracker
                for (controller in controllers) {
                    val value = tracker.currentState
                    controller.currentValue = value
                    controller.updateCallback(controller.callback, value)
                }
            }
            8 -> {
                // The background priority applies to whichever thread executes this task, and it
                // stays in effect after run() returns.
                val runnable = argument as Runnable
                // Lower the thread to background priority; failing to do so is not fatal.
                try {
                    // A failure here is ignored so the runnable still runs.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                } catch (e: Throwable) {
                }
                runnable.run()
            }
            // Starts the worker only if the starter's own future has not been cancelled. The
            // started work's future is then chained into the SettableResult through setFuture. If
            // the starter was cancelled, the result is cancelled too and startWork is never
            // called.
            9 -> {
                val starter = target as WorkStarter
                val future = argument as SettableResult
                if (starter.future.value !is CancelledValue) {
                    future.setFuture(starter.worker.startWork())
                } else {
                    future.cancel(true)
                }
            }
            // Under worker.l, when worker.m is set, the worker's future is resolved at once with a
            // RetryResult and delegateFuture is ignored. Otherwise the worker's future follows
            // delegateFuture.
            10 -> {
                val worker = target as ConstraintTrackingWorker
                val delegateFuture = argument as ObservableFuture
                synchronized(worker.l) {
                    if (worker.m) {
                        worker.future.set(RetryResult())
                    } else {
                        worker.future.setFuture(delegateFuture)
                    }
                }
            }
            11 -> {
                // Delete every work_data row whose id is in the given list.
                val repository = target as WorkDataRepository
                @Suppress("UNCHECKED_CAST")
                val ids = argument as List<String?>
                val database = repository.dao.database
                database.assertNotMainThread()
                // One placeholder is added per id, separated by commas. For three ids the SQL is
                // DELETE FROM work_data WHERE id in (?,?,?). An empty list yields id in ().
                val builder = StringBuilder("DELETE FROM work_data WHERE id in (")
                val size = ids.size
                for (index in 0 until size) {
                    builder.append("?")
                    if (index < size - 1) {
                        builder.append(",")
                    }
                }
                val sql = builder.append(")").toString()
                database.assertNotSuspendingTransaction()
                database.assertNotMainThread()
                // The statement is compiled fresh each time because the number of placeholders
                // depends on the list length.
                val statement = database.openHelper().writableDatabase().compileStatement(sql)
                // Bind positions start at 1. A null id is bound as SQL NULL rather than skipped,
                // which keeps each position matched to its placeholder.
                var position = 1
                for (id in ids) {
                    if (id == null) {
                        statement.bindNull(position)
                    } else {
                        statement.bindString(position, id)
                    }
                    position++
                }
                // endTransaction in finally commits only if setTransactionSuccessful was reached.
                // If execute throws, the delete is rolled back and the exception propagates.
                database.beginTransaction()
                try {
                    statement.execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
            12 -> {
                val repository = target as WorkDataRepository
                val id = argument as String?
                val dao = repository.dao
                val database = dao.database
                database.assertNotMainThread()
                // Unlike kind 11, this branch reuses a precompiled statement from the dao that has
                // a single placeholder at position 1.
                val sharedStatement: SharedStatement = dao.idStatement
                val statement = sharedStatement.acquire()
                if (id == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindString(1, id)
                }
                database.beginTransaction()
                try {
                    statement.execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                    // Releasing in finally hands the acquired statement back even when execute
                    // throws, so every acquire is paired with a release.
                    sharedStatement.release(statement)
                }
            }
            13 -> {
                RNGoogleSigninModule.a(
                    target as RNGoogleSigninModule?,
                    argument as Activity?
                )
            }
            14 -> {
                // Tells the JobService that the job for these parameters is done. Passing false
                // means no reschedule is requested.
                val service: JobService = target as JobInfoSchedulerService
                val params = argument as JobParameters?
                service.jobFinished(params, false)
            }
            15 -> {
                // For every entry in controller.c, the view from operation.c.N is passed with
                // operation.a and the container to TransitionHelper. Entries whose view is null
                // are skipped.
                val controller = target as n_2
                val container = argument as ViewGroup
                val operations = controller.c
                val size = operations.size
                var index = 0
                while (index < size) {
                    val item = operations[index]
                    index++
                    val operation = item.h_2
                    val view = operation.c.N
                    if (view != null) {
                        TransitionHelper.applyToView(operation.a, view, container)
                    }
                }
            }
            16 -> {
                // Builds a three-line error for the text field. The lines are a header string, the
                // format string inserted into a template, and an example made by formatting the
                // time from E_2.d() with the watcher's date format.
                val watcher = target as B_2
                val formatString = argument as String
                val textInputLayout = watcher.g
                val dateFormat = watcher.i
                val context = textInputLayout.context
                val header = context.getString(2131820753)
                val formatTemplate = context.getString(2131820755)
                // Spaces are replaced with non-breaking spaces (U+00A0) so the inserted format and
                // the example do not wrap mid-value.
                val formatLine = String.format(formatTemplate, formatString.replace(' ', '\u00a0'))
                val exampleTemplate = context.getString(2131820754)
                val exampleLine = String.format(
                    exampleTemplate,
                    dateFormat.format(Date(E_2.d().timeInMillis)).replace(' ', '\u00a0')
                )
                textInputLayout.error = header + "\n" + formatLine + "\n" + exampleLine
                val constraints = watcher.q
                // This throws NullPointerException when watcher.q is null, so watcher.o.a() runs
                // only when q is set.
                constraints!!
                watcher.o.a()
            }
            17 -> {
                (target as com.google.firebase.messaging.j_2).a(
                    argument as Intent?
                )
            }
            18 -> {
                // Runs b() and completes the source with its return value. If b() throws any
                // Exception, the source is completed with that exception instead. Errors are not
                // caught.
                val callable = target as com.google.firebase.messaging.r_2
                val source = argument as CompletionSource
                try {
                    source.setResult(callable.b())
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            19 -> {
                // The callback i receives either a response built from the uris and the fields j
                // and h, or an error tagged "others" with the exception message. If the callback
                // itself throws a RuntimeException during the first invoke, the catch invokes it a
                // second time with the error. Clearing i in finally drops the callback after this
                // delivery.
                val picker = target as com.imagepicker.b_2
                val uris = argument as List<*>?
                try {
                    picker.i.invoke(PickerUtils.buildResponse(uris, picker.j, picker.h))
                } catch (e: RuntimeException) {
                    picker.i.invoke(PickerUtils.buildError("others", e.message))
                } finally {
                    picker.i = null
                }
            }
            20 -> {
                ReactHostImpl.P(target as ReactHostImpl?, argument as PendingTask?)
            }
            21 -> {
                (target as EventSink).handle(
                    argument as EventPayload?
                )
            }
            22 -> {
                // Calls the callable to obtain a PendingTask, then attaches a TaskContinuation. If
                // the task has already completed, the continuation runs immediately on this thread
                // while task.lock is held. Otherwise it is queued in task.continuations.
                val callable = target as Callable<*>
                val completion = argument as TaskCompletion
                val continuation = TaskContinuation(completion, 0)
                try {
                    val task = callable.call() as PendingTask
                    // The completed check and the add both happen under task.lock, so the task
                    // cannot complete between them and leave the continuation unrun. The inner
                    // synchronized on the same lock is reentrant and adds nothing.
                    synchronized(task.lock) {
                        val completed = synchronized(task.lock) {
                            task.completed
                        }
                        if (completed) {
                            continuation.onComplete(task)
                        } else {
                            task.continuations.add(continuation)
                        }
                    }
                } catch (e: CancellationException) {
                    // CancellationException is itself an Exception, so it must be caught first to
                    // mark the completion cancelled rather than failed.
                    completion.setCancelled()
                } catch (e: Exception) {
                    // Any other Exception is stored as the error. This includes a
                    // ClassCastException when call() returns something that is not a PendingTask.
                    completion.setError(e)
                }
            }
            23 -> {
                @Suppress("UNCHECKED_CAST")
                MessageQueueThreadImpl.a(
                    target as SimpleSettableFuture<Any?>?,
                    argument as Callable<Any?>?
                )
            }
            // scheduleNext runs in finally, so the serial chain advances even when the task
            // throws. The exception still propagates after scheduling.
            24 -> {
                val runner = target as SerialRunner
                val task = argument as Runnable
                try {
                    task.run()
                } finally {
                    runner.scheduleNext()
                }
            }
            // Invokes the Kotlin function held in target with the possibly null Drawable.
            25 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (Drawable?) -> Unit).invoke(argument as Drawable?)
            }
            26 -> {
                notifyListeners()
            }
            // Any Exception from startActivity, such as a missing activity for the intent, is
            // logged and swallowed, so the thread running this task is not stopped by it.
            27 -> {
                val context = target as Context
                val intent = argument as Intent?
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Logger.e("IntentUtils", "An error occurred whilst trying to start activity on Ui Thread", e)
                }
            }
            28 -> {
                // When an overlay exists, it is restyled for the new state. In CDP mode the dialog
                // is hidden. In background mode the indicator turns red with an active label. Any
                // other state turns it gray with a stopped label. In the last two cases the
                // tooltip wording depends on whether the device reports a touchscreen, and the
                // dialog is shown.
                val controller = target as TracingController
                val state = argument as TracingState
                val overlay = controller.overlay
                if (overlay != null) {
                    val context = overlay.context
                    val dialog = overlay.dialog
                    if (state == TracingState.ENABLED_IN_CDP_MODE) {
                        dialog.hide()
                    } else {
                        if (state == TracingState.ENABLED_IN_BACKGROUND_MODE) {
                            (overlay.statusIndicator.background as GradientDrawable).setColor(Color.RED)
                            overlay.statusLabel.text = "Profiling Active"
                            overlay.tooltipLabel.text =
                                if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
                                    "Tap to open" else "Press \u2630 to open"
                        } else {
                            (overlay.statusIndicator.background as GradientDrawable).setColor(Color.GRAY)
                            overlay.statusLabel.text = "Profiling Stopped"
                            overlay.tooltipLabel.text =
                                if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
                                    "Tap to restart" else "Press \u2630 to restart"
                        }
                        dialog.show()
                    }
                }
                // After styling, the overlay is bound to controller.callback, and the dialog is
                // shown or hidden again by the same CDP-mode test. Each step rereads
                // controller.overlay and is skipped when it is null.
                val boundOverlay = controller.overlay
                if (boundOverlay != null) {
                    boundOverlay.bind(controller.callback)
                }
                if (state == TracingState.ENABLED_IN_CDP_MODE) {
                    val currentOverlay = controller.overlay
                    if (currentOverlay != null) {
                        currentOverlay.dialog.hide()
                    }
                } else {
                    val currentOverlay = controller.overlay
                    if (currentOverlay != null) {
                        currentOverlay.dialog.show()
                    }
                }
            }
            else -> {
                // The delegate can be provided once. A second call finds delegate no longer equal
                // to NOT_PROVIDED and throws.
                val provider = target as LazyProvider
                val delegate = argument as ValueProvider?
                if (provider.delegate !== LazyProvider.NOT_PROVIDED) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // Taking out the waiting handler and storing the delegate happen together under
                // the provider's lock. Any other code that locks on the provider therefore sees
                // both changes or neither.
                val handler: DeferredHandler? = synchronized(provider) {
                    val current = provider.handler
                    provider.handler = null
                    provider.delegate = delegate
                    current
                }
                // If no handler was waiting at the time of provide(), the delegate is only stored.
                handler?.handle(delegate)
            }
        }
    }
}
