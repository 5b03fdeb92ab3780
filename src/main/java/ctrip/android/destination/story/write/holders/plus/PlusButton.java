/*
 * A compound view that inflates a plus control and three option controls into itself, with the
 * options starting transparent and not clickable. Tapping plus reports onPlusClick, writes a trace
 * event and runs a 300 ms animation that spreads the options left and right while plus fades out.
 * Tapping an option runs the reverse animation first and then reports that option's callback. Both
 * animations feed setExpandProgress, which derives every position, alpha and clickable state from
 * one progress value; the public expanded flag lets resume skip collapsing when nothing is open.
 */
package ctrip.android.destination.story.write.holders.plus;
import ctrip.android.destination.story.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ctrip.android.destination.view.util.TraceUtil;
import ctrip.business.util.DeviceInfoUtil;

public class PlusButton extends LinearLayout implements View.OnClickListener {
    private View centerView;
    private View leftView;
    private View rightView;
    private View plusView;
    private PlusActionListener listener;
    /**
     * Horizontal offset in pixels that the left and right options reach at full expansion,
     * converted from 100 dp once when the view is built.
     */
    private int translateDistance = DeviceInfoUtil.getPixelFromDip(100.0F);

    /**
     * Callbacks for the four controls; with no listener set, taps still animate but report
     * nothing.
     */
    public interface PlusActionListener {
        public void onLeftClick();

        public void onCenterClick();

        public void onRightClick();

        public void onPlusClick();
    }

    public PlusButton(Context context) {
        super(context);
        initViews();
    }

    public PlusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PlusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * Shared by all three constructors. The layout is inflated straight into this view, so all
     * four ids must exist in it or the setOnClickListener calls fail on a null view.
     */
    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.td_story_write_plus_button, this);
        centerView = root.findViewById(R.id.center_plus_button);
        centerView.setOnClickListener(this);
        leftView = root.findViewById(R.id.left_plus_button);
        leftView.setOnClickListener(this);
        rightView = root.findViewById(R.id.right_plus_button);
        rightView.setOnClickListener(this);
        plusView = root.findViewById(R.id.plus_button);
        plusView.setOnClickListener(this);


        // Options start in the progress 0 state: invisible and not clickable, so only the plus
        // control responds at first.
        centerView.setAlpha(0);
        leftView.setAlpha(0);
        rightView.setAlpha(0);

        centerView.setClickable(false);
        leftView.setClickable(false);
        rightView.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Option taps collapse before notifying, so a listener that reads expanded already sees
        // false.
        if (v.getId() == R.id.center_plus_button) {
            resume();
            if (listener != null)
                listener.onCenterClick();
        } else if (v.getId() == R.id.left_plus_button) {
            resume();
            if (listener != null)
                listener.onLeftClick();
        } else if (v.getId() == R.id.right_plus_button) {
            resume();
            if (listener != null)
                listener.onRightClick();
        } else if (v.getId() == R.id.plus_button) {
            // The plus control is clickable only at progress 0, so it cannot start expand again
            // while open or mid-animation.
            if (listener != null)
                listener.onPlusClick();
            expand();
            TraceUtil.write("c_add");
        }
    }

    /**
     * 设置progress
     *
     * @param progress 0~1
     */
    private void setExpandProgress(float progress) {
        assert progress >= 0 && progress <= 1;
        // Worked example at progress 0.5: left sits at minus half the distance, right at plus
        // half, all options at alpha 0.5 and plus at 0.5; the center option never moves sideways.
        leftView.setTranslationX(-progress * translateDistance);
        centerView.setTranslationX(-progress * 0);
        rightView.setTranslationX(progress * translateDistance);
        centerView.setAlpha(progress);
        leftView.setAlpha(progress);
        rightView.setAlpha(progress);
        plusView.setAlpha(1 - progress);
        // Options take taps only at exactly 1 and plus only at exactly 0, so none of the four is
        // clickable during the 300 ms animation.
        centerView.setClickable(progress == 1);
        leftView.setClickable(progress == 1);
        rightView.setClickable(progress == 1);
        plusView.setClickable(progress == 0);
    }

    /**
     * Becomes true as soon as expand starts and false as soon as resume starts, not when their
     * animations finish.
     */
    public boolean expanded = false;

    public void expand() {
        expanded = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                setExpandProgress(progress);
            }
        });
        animator.setDuration(300).start();
    }

    /**
     * Does nothing when not expanded, so option taps after a collapse start no second animation.
     */
    public void resume() {
        if (expanded) {
            expanded = false;
            ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    setExpandProgress(progress);
                }
            });
            animator.setDuration(300).start();
        }
    }

    public void setListener(PlusActionListener listener) {
        this.listener = listener;
    }

}
