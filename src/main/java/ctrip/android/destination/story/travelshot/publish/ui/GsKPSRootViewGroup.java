/*
 * Relative layout used as the root of an IKPSRootViewGroup container. It behaves as a plain
 * RelativeLayout but remembers the height measure spec from its latest measure pass, so callers
 * can read it through getLatestHeightMeasureSpec.
 */
package ctrip.android.destination.story.travelshot.publish.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ctrip.base.ui.emoticonkeyboard.kpswitch.core.IKPSRootViewGroup;

public class GsKPSRootViewGroup extends RelativeLayout implements IKPSRootViewGroup {

    public GsKPSRootViewGroup(Context context) {
        super(context);
    }

    public GsKPSRootViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GsKPSRootViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int latestHeightMeasureSpec;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stored before delegating, so the getter reflects the pass in progress even while
        // children are being measured.
        latestHeightMeasureSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getLatestHeightMeasureSpec() {
        return latestHeightMeasureSpec;
    }
}
