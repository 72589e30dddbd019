package support

import android.view.View
import android.view.ViewGroup

object TransitionHelper {
    // The state is the visibility that the view ends in; a visible view with no parent joins the container.
    fun applyToView(state: Int, view: View, container: ViewGroup) {
        // A view that already has a parent is not added again, since addView would throw.
        if (state == View.VISIBLE && view.parent == null) {
            container.addView(view)
        }
        view.visibility = state
    }
}
