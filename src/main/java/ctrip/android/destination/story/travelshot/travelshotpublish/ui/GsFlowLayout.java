/*
 * A FlowLayout that only forwards each of the three standard view constructors to its parent and
 * adds no behaviour of its own.
 */
package ctrip.android.destination.story.travelshot.travelshotpublish.ui;

import android.content.Context;
import android.util.AttributeSet;

import ctrip.android.destination.view.common.flow.FlowLayout;

/**
 * The row-wrapping layout of the older publish page's topic blocks.
 */
public class GsFlowLayout extends FlowLayout {

    public GsFlowLayout(Context context) {
        super(context);
    }

    /**
     * The layout inflater calls this constructor when the view is declared in XML.
     */
    public GsFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GsFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
