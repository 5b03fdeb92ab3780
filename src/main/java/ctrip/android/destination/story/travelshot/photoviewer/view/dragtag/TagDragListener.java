package ctrip.android.destination.story.travelshot.photoviewer.view.dragtag;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShotRequestPoi;

/**
 * What a place tag on a photo reports while it is dragged, dropped, dropped on the delete area, or
 * tapped (which flips its label to the other side).
 */
public interface TagDragListener {

    void onDragStart(GsTravelShotRequestPoi poi);

    void onDragEnd(GsTravelShotRequestPoi poi);

    void onDeleteTag(GsTravelShotRequestPoi poi);

    /**
     * isShowLeft: the label now shows on the left of the dot.
     */
    void onTagTapped(boolean isShowLeft, GsTravelShotRequestPoi poi);
}
