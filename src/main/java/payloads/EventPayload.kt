/*
 * An event: its name and any data, which may be null.
 */
package payloads

class EventPayload(val name: String, val data: Any?)
