/*
 * A single-method callback that receives an EventPayload, possibly null.
 */
package events

import payloads.EventPayload

fun interface EventSink {
    fun handle(payload: EventPayload?)
}
