package workers

object ConstraintLogging {
    const val TAG = "ConstraintTracking"
}
