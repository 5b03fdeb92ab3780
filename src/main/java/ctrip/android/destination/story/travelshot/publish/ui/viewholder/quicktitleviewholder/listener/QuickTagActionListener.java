package ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.listener;

import ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.GsTsPublishQuickTagViewHolder;

/**
 * What the quick-tag panel of the publish page asks its page to do.
 */
public interface QuickTagActionListener {

    /**
     * The place button: pick a place to insert into the text.
     */
    void onInsertPoi();

    /**
     * The @ button: pick a user to mention.
     */
    void onAtFriend();

    void onStateChanged(GsTsPublishQuickTagViewHolder.State state);
}
