/*
 * A single-method callback that receives a ValueProvider, possibly null.
 */
package handlers

import inject.ValueProvider

fun interface DeferredHandler {
    fun handle(provider: ValueProvider?)
}
