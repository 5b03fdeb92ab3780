/*
 * Holds draggable POI tag views over an image: addTagView creates one GsDragTagView per named poi
 * and passes it the image bounds, the delete area and the current drag listener, and
 * calculateTagLocation later walks the children to gather each tag's computed poi.
 */
package ctrip.android.destination.story.travelshot.photoviewer.view.dragtag

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShotRequestPoi

/**
 * 可以往里放  tag 的 layout
 */
class GsDragTagLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var tagDragListener : TagDragListener? = null

    init {
        // Lets a tag dragged past the layout's edge still be drawn instead of cut off.
        clipChildren = false
    }


    fun addTagView(poi: GsTravelShotRequestPoi?,imageSafeWidth: Float, imageSafeHeight: Float,deleteArea: TextView): Boolean {
        // A null poi or a null or empty name adds no view and returns false.
        if(poi==null||poi.poiName.isNullOrEmpty())return false

        val tagView = GsDragTagView(context)
        // 包裹内容就行
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        addView(tagView,layoutParams)
        tagView.initTagView(poi,imageSafeWidth,imageSafeHeight,deleteArea)
        // The listener is read only now, so setting tagDragListener later doesn't reach tags
        // already added.
        tagView.setTagDragListener(tagDragListener)
        return true
    }

    fun calculateTagLocation(): List<GsTravelShotRequestPoi>{
        val poiInfos = mutableListOf<GsTravelShotRequestPoi>()
        val count = childCount
        if(count>0){
            for(index in 0..count){
                val view = getChildAt(index)
                if(view is GsDragTagView){
                    val poiInfo  = view.calculateTagLocation()
                    // Tags that return null are left out, so the list can be shorter than the
                    // number of tags, and it is empty when there are no children.
                    poiInfo?.let{poiInfos.add(poiInfo)}
                }
            }
        }
        return poiInfos
    }


}
