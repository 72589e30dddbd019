/*
 * Stores a value and a callback; updateCallback invokes its callback argument.
 */
package controllers

class ConstraintController {
    var currentValue: Any? = null
    var callback: ((Any?) -> Unit)? = null

    fun updateCallback(callback: ((Any?) -> Unit)?, value: Any?) {
        callback?.invoke(value)
    }
}
