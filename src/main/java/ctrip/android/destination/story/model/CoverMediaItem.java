package ctrip.android.destination.story.model;

import android.graphics.Bitmap;

/**
 * One cover frame in the cover chooser: its thumbnail and whether it is the chosen one.
 */
public class CoverMediaItem {
    private Bitmap bitmap;
    private boolean selected;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
