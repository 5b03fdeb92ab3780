package ctrip.android.destination.story.travelshot.circlepubish.model;

/**
 * The state of the circle tag strip: whether a tag is chosen.
 */
public class CircleTagModel {

    private final boolean selected;

    public CircleTagModel(boolean selected) {
        this.selected = selected;
    }
}
