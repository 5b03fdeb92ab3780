/*
 * Shows a full-size progress overlay while something is being copied, with a percentage label.
 * Callers call show() to reset the label to zero and make the view visible, report progress
 * through setProgressValue, and call hide() when done.
 */
package ctrip.android.destination.story.write.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CopyProgressView extends LinearLayout {

    View rootView;
    View overlayView;
    public TextView progressValue;

    public CopyProgressView(Context context) {
        super(context);
        initViews(context);
    }

    public CopyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CopyProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the parent attaches the inflated layout straight into this LinearLayout,
        // so the returned view is this view itself.
        rootView = LayoutInflater.from(context).inflate(1141047298, this);
        overlayView = rootView.findViewById(1141440514);
        progressValue = (TextView) rootView.findViewById(1141440513);
        // A clickable overlay takes the touch events, so taps don't reach the views underneath
        // while progress is shown.
        overlayView.setClickable(true);
    }

    public void show() {
        this.setVisibility(VISIBLE);
        progressValue.setText("0");
    }

    public void hide() {
        this.setVisibility(GONE);
        progressValue.setText("0");
    }

    public void setProgressValue(int now, int total) {
        // Integer math gives a truncated whole percent, so now=3 and total=8 gives 300/8=37. total
        // must not be zero, or the division throws ArithmeticException.
        progressValue.setText(String.valueOf(now * 100 / total));
    }
}
