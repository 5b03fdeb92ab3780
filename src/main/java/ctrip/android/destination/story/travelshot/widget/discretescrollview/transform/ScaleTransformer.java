package ctrip.android.destination.story.travelshot.widget.discretescrollview.transform;

import android.view.View;

/**
 * Scales the items of a GsTsDiscreteScrollView by their distance from the centre: the centred item
 * has full size, an item one step away (or further) has minScale, and sizes in between are linear.
 */
public class ScaleTransformer {

    private float minScale = 0.8f;
    private float maxScale = 1f;

    /**
     * position is the item's offset from the centre in item widths: 0 centred, -1 one to the left.
     */
    public void transformItem(View item, float position) {
        float closeness = 1f - Math.min(1f, Math.abs(position));
        float scale = minScale + (maxScale - minScale) * closeness;
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {

        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public Builder setMaxScale(float scale) {
            transformer.maxScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
