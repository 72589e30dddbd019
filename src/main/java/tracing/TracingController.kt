/*
 * Holds a mutable TracingOverlay and a click listener, both nullable.
 */
package tracing

import android.view.View

class TracingController(var overlay: TracingOverlay?, val callback: View.OnClickListener?)
