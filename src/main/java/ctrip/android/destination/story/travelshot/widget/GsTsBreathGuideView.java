/*
 * A LinearLayout that inflates a guide layout and pulses its breath_view in a repeating scale
 * animation. startBreathingAnimator first calls clearBreathingAnimator and then builds a fresh
 * animator. Detaching from the window calls the same clear step, so a running pulse stops when the
 * view leaves the screen.
 */
package ctrip.android.destination.story.travelshot.widget;
import ctrip.android.destination.story.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class GsTsBreathGuideView extends android.widget.LinearLayout {
    private Context context;
    private View breathView;
    /**
     * Holds the current pulse animator; it is null before the first start and after a running
     * animator is cleared.
     */
    private ValueAnimator breathingAnimator;//呼吸


    public GsTsBreathGuideView(Context context) {
        this(context, null);
    }

    public GsTsBreathGuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GsTsBreathGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.gs_ts_breath_guide_lay, this);
        initViews();
    }

    private void initViews() {
        breathView = findViewById(R.id.breath_view);
    }


    /**
     * Cancels and drops the animator only while it is running; an animator that is not running
     * keeps its reference until the next start replaces it.
     */
    public void clearBreathingAnimator() {
        if (breathingAnimator != null && breathingAnimator.isRunning()) {
            breathingAnimator.cancel();
            breathingAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        clearBreathingAnimator();
        super.onDetachedFromWindow();
    }

    /***
     * 开启呼吸动画
     */
    public void startBreathingAnimator() {
        clearBreathingAnimator();
        // The scale goes from 0.8 to 1.0 over 1000 ms and then reverses, forever, so one full
        // shrink-and-grow cycle takes 2000 ms.
        breathingAnimator = ValueAnimator.ofFloat(0.8f, 1.0f);
        breathingAnimator.setRepeatMode(ValueAnimator.REVERSE);
        breathingAnimator.setDuration(1000);
        breathingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        breathingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Uses the same value for X and Y so the view scales evenly.
                float value = (float) animation.getAnimatedValue();
                breathView.setScaleX(value);
                breathView.setScaleY(value);
            }
        });
        breathingAnimator.start();
    }
}
