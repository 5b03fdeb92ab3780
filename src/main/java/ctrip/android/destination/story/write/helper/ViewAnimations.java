/*
 * Animations for the article editor: a view slides in from the right, or shakes sideways.
 */
package ctrip.android.destination.story.write.helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 文章编辑页 动画相关
 */
public class ViewAnimations {

    /**
     * 元素 右 -> 左 滑入效果
     *
     * @param view
     */
    public static void slideIn(View view) {
        Animation translateAnimation = new TranslateAnimation(1500f, 0f, 0f, 0f);
        // The view animation moves only the drawing, and fillAfter holds it at its end position.
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new OvershootInterpolator(1));
        translateAnimation.setDuration(800);
        view.startAnimation(translateAnimation);
    }

    public static void shakeHorizontally(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator toRight = ObjectAnimator.ofFloat(view, "translationX", 50f);
        ObjectAnimator toLeft = ObjectAnimator.ofFloat(view, "translationX", -50f);
        ObjectAnimator toCenter = ObjectAnimator.ofFloat(view, "translationX", 0f);

        animatorSet.playSequentially(toRight, toLeft, toCenter);
        // Each of the three steps takes 300 ms, so a shake lasts 900 ms.
        animatorSet.setDuration(300);
        // Tension 3 makes each step overshoot its target before settling.
        animatorSet.setInterpolator(new OvershootInterpolator(3));
        animatorSet.start();
    }
}
