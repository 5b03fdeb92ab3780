/*
 * Row of quick group tags built from a list of config items. The constructor inflates the
 * container layout. setData then inflates one title view per item, gives it a minimum width and
 * forwards its click to listener with the GROUP type.
 */
package ctrip.android.destination.story.travelshot.publish.ui.view

import ctrip.android.destination.story.R

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import ctrip.android.destination.library.utils.GSSystemUtil
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPublishConfig
import ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.listener.QuickTagClickListener

class GsTsPublishQuickGroupItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Width shared by all instances and computed once: screen width less four 16dp gaps, split
         * in three; on a 1080px screen where 16dp is 48px, (1080-192)/3 = 296.
         */
        private var minItemWidth = ((GSSystemUtil.getScreenWidth() - GSSystemUtil.getPxFromDp(16f) * 4) / 3).toFloat()
    }

    private var groupContainer : ViewGroup
    var listener: QuickTagClickListener? = null

    init {
        View.inflate(context, R.layout.gs_ts_publish_quick_group_layout, this)
        groupContainer = findViewById<ViewGroup>(R.id.gs_ts_publish_group_item)!!
    }

    /**
     * Appends to groupContainer without removing earlier children, so each call adds its items
     * after the existing ones.
     */
    fun setData(groupItemsData : List<GsTsPublishConfig.GsTsPublishConfigItem>){
        groupItemsData.forEach { item ->
          val groupItem = View.inflate(
              context,
              R.layout.gs_ts_publish_quick_group_content_item,
              null
          )
            val textView : TextView = groupItem.findViewById<TextView>(R.id.group_title)!!
            textView.minWidth = minItemWidth.toInt()
            textView.text = item.title
            textView.setOnClickListener {
                // listener is read at click time, so one set after setData still receives clicks;
                // with none set, the click does nothing.
                listener?.apply { onQuickTagClick(item, QuickTagClickListener.QuickTagType.GROUP) }
            }
            groupContainer.addView(groupItem)
        }
    }
}
