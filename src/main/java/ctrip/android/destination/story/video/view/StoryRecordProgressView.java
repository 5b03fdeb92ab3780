/*
 * Draws a circular record button and animates it between an idle and a recording look. Callers
 * drive it with startRecord, setProgress and stopRecord, which each update shared state and call
 * invalidate; onDraw then renders from that state. On startRecord a Scroller interpolates the fill
 * radius from the idle size to the recording size. computeScroll copies the current value into
 * scrollX and keeps redrawing until the animation ends, after which onDraw shows the full circle
 * plus a progress arc.
 */
package ctrip.android.destination.story.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import ctrip.android.destination.story.video.util.DensityUtil;

public class StoryRecordProgressView extends View {

    private Paint ringPaint;
    private Paint innerPaint;
    private Paint fillPaint;
    private Paint strokePaint;
    private int ringColor;
    private int innerColor;
    private int fillColor;
    private int strokeColor;
    private int innerRadius;
    private int ringRadius;
    private int idleRadius;
    private int recordRadius;
    private float strokeWidth;
    private float arcRadius;
    private int progress;
    private int maxProgress;

    private int centerX;
    private int centerY;

    private Scroller mScroller;
    /**
     * Current fill radius in pixels during the expand animation, not a view scroll offset.
     */
    private int scrollX;
    /**
     * Set by computeScroll: false while the Scroller is still running, which makes onDraw draw
     * scrollX instead of recordRadius.
     */
    private boolean scrollFinished;
    // 1: 录制中, 0: 未录制
    private int recordState;

    public StoryRecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDimensions(context, attrs);
        initPaints();
    }

    private void initDimensions(Context context, AttributeSet attrs) {
        mScroller = new Scroller(getContext());
        innerRadius = DensityUtil.dp2px(getContext(), 11);
        ringRadius = DensityUtil.dp2px(getContext(), 22);
        idleRadius = DensityUtil.dp2px(getContext(), 35);
        recordRadius = DensityUtil.dp2px(getContext(), 44);

        strokeWidth = DensityUtil.dp2px(getContext(), 4);

        innerColor = context.getResources().getColor(1141243907);
        ringColor = context.getResources().getColor(1141243908);
        fillColor = context.getResources().getColor(1141243909);
        // Uses the same color resource as innerColor, so the progress arc matches the center dot.
        strokeColor = context.getResources().getColor(1141243907);

        // With the default of 30 units, a progress of 30 is a full circle until setmTotalProgress
        // changes it.
        this.maxProgress = 30;
        // The stroke is centred on the arc path, so pulling it in by half the width keeps the
        // arc's outer edge at recordRadius; with 44dp and a 4dp stroke the path sits at 42dp.
        arcRadius = recordRadius - strokeWidth / 2;
    }

    private void initPaints() {
        this.innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(innerColor);
        innerPaint.setStrokeCap(Paint.Cap.ROUND);
        innerPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStyle(Paint.Style.FILL);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The center is recomputed on each draw, so it follows any change in size.
        centerX = this.getWidth() / 2;
        centerY = this.getHeight() / 2;

        //绘制环形,恒定
        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);

        //绘制中间内心,恒定
        canvas.drawCircle(centerX, centerY, innerRadius, innerPaint);

        if (recordState == 1) {
            if (!scrollFinished) {
                //绘制圆滚动伸展
                canvas.drawCircle(centerX, centerY, scrollX, fillPaint);
            } else {
                //绘制已经滚动到的区域
                canvas.drawCircle(centerX, centerY, recordRadius, fillPaint);

                //绘制进度弧线
                if (progress > 0) {
                    RectF rectF = new RectF();
                    rectF.left = centerX - arcRadius;
                    rectF.top = centerY - arcRadius;
                    // Equals centerX + arcRadius, giving a square bounding box of side 2 *
                    // arcRadius centred on the view.
                    rectF.right = centerX - arcRadius + arcRadius * 2;
                    rectF.bottom = centerY - arcRadius + arcRadius * 2;
                    // The arc starts at -90 degrees (12 o'clock) and sweeps clockwise; the float
                    // cast avoids integer division, so progress 15 of 30 gives 180 degrees rather
                    // than 0.
                    canvas.drawArc(rectF, -90, (float) progress / maxProgress * 360, false, strokePaint);
                }
            }
        } else {
            //绘制圆
            canvas.drawCircle(centerX, centerY, idleRadius, fillPaint);
        }

    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller == null) {
            return;
        }
        // computeScrollOffset returns true while the 200 ms animation runs; invalidate schedules
        // another draw, which calls computeScroll again, so frames keep coming until it returns
        // false.
        if (mScroller.computeScrollOffset()) {
            scrollFinished = false;
            scrollX = mScroller.getCurrX();
            invalidate();
        } else {
            scrollFinished = true;
        }
    }

    /**
     * 设置实时录制进度
     * @param progress
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * 开始录制
     */
    public void startRecord() {
        recordState = 1;
        //填充圆先放大到录制大小
        mScroller.startScroll(idleRadius, 0, recordRadius - idleRadius, 0, 200);
        invalidate();
    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        // Returns to the idle circle; progress keeps its value and is shown again after the next
        // startRecord once the expansion ends.
        recordState = 0;
        invalidate();
    }


    /**
     * Does not invalidate, so a new maximum appears only on the next redraw, such as the one after
     * setProgress.
     */
    public void setmTotalProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }
}
