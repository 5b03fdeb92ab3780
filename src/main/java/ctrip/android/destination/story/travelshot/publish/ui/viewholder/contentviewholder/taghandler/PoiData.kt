package ctrip.android.destination.story.travelshot.publish.ui.viewholder.contentviewholder.taghandler

import android.text.style.ForegroundColorSpan
import java.io.Serializable

/**
 * startIndex defaults to 0, the start of the text. The span is not serializable, so it is left
 * out when the data is serialized.
 */
data class PoiData(
  var content: String,
  var htmlContent: String,
  @Transient var span: ForegroundColorSpan,
  var startIndex: Int = 0
) : Serializable
