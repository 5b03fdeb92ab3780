package ctrip.android.destination.story.travelshot.publish.ui.viewholder.contentviewholder.taghandler

import android.text.style.ForegroundColorSpan
import java.io.Serializable

/**
 * startIndex defaults to 0, the start of the text.
 */
data class PoiData(
  var content: String,
  var htmlContent: String,
  var span: ForegroundColorSpan,
  var startIndex: Int = 0
) : Serializable
