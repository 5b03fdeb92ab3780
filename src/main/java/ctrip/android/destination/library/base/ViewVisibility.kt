@file:JvmName("ViewVisibility")

package ctrip.android.destination.library.base

import android.view.View

/** Hides the view (GONE) or shows it (VISIBLE). */
fun View.setHidden(hidden: Boolean) {
    visibility = if (hidden) View.GONE else View.VISIBLE
}

/** Hides the view (GONE) or shows it (VISIBLE). */
@JvmName("setViewHidden")
fun setHidden(view: View, hidden: Boolean) {
    view.setHidden(hidden)
}

/** Fades the view out, then hides it (GONE); its alpha is set back so that showing it again shows it whole. */
fun alphaHidden(view: View) {
    view.animate().alpha(0f).setDuration(300).withEndAction {
        view.visibility = View.GONE
        view.alpha = 1f
    }.start()
}
