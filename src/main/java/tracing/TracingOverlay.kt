/*
 * Views are made at construction and nested in one LinearLayout, the dialog content; bind wires
 * clicks on that whole layout.
 */
package tracing

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

// A dialog with a status indicator and two labels, built in code.
class TracingOverlay(val context: Context) {
    /**
     * A GradientDrawable background, so its color can be set later.
     */
    val statusIndicator = View(context).apply { background = GradientDrawable() }
    val statusLabel = TextView(context)
    val tooltipLabel = TextView(context)
    private val content = LinearLayout(context).apply {
        addView(statusIndicator, 24, 24)
        addView(statusLabel)
        addView(tooltipLabel)
    }
    val dialog = Dialog(context).apply { setContentView(content) }

    fun bind(callback: View.OnClickListener?) {
        // Replaces any earlier listener; null clears it.
        content.setOnClickListener(callback)
    }
}
