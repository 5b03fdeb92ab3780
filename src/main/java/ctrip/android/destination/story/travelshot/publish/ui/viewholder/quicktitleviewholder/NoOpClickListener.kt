/*
 * Singleton click listener whose handler ignores every click on a view.
 */
package ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
