/*
 * Holds one mutable current state of any type, null included.
 */
package trackers

class ConstraintTracker(var currentState: Any?)
