/*
 * Callback contract for quick-tag taps, reporting the tapped config item together with its tag
 * kind.
 */
package ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.listener

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPublishConfig

/**
 * 快捷tag点击事件监听器
 */
interface QuickTagClickListener {
    /**
     * The item is nullable, so implementations must handle a call with no config entry.
     */
    fun onQuickTagClick(quickListItem: GsTsPublishConfig.GsTsPublishConfigItem?, quickTagType: QuickTagType)

    enum class QuickTagType {
        QIUCK_TITLE,GROUP,SINGLE
    }
}
