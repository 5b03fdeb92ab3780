/*
 * Clips its children to rounded corners, each with its own radius. The constructor reads a shared
 * radius plus four per-corner overrides from the styleable attributes and prepares a DST_OUT mask
 * paint. dispatchDraw renders the children into an offscreen layer. It then fills a corner-shaped
 * wedge at every corner whose radius is positive, which erases those pixels before the layer is
 * restored. With no attributes all radii stay zero and nothing is clipped.
 */
package ctrip.android.destination.story.travelshot.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import ctrip.android.destination.story.R;

public class GsRoundAngleFrameLayout extends FrameLayout {

    /**
     * Radii in pixels; a value of zero or below skips that corner.
     */
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    private Paint maskPaint;
    private Paint layerPaint;

    public GsRoundAngleFrameLayout(Context context) {
        this(context, null);
    }

    public GsRoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public GsRoundAngleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GsRoundAngleFrameLayout);
            // Index 0 is the shared default and indexes 1 to 4 override it; with the shared radius
            // 8dp and only index 2 set to 0, three corners are rounded and the top-right stays
            // square.
            float radius = ta.getDimension(0, 0);
            topLeftRadius = ta.getDimension(1, radius);
            topRightRadius = ta.getDimension(2, radius);
            bottomLeftRadius = ta.getDimension(3, radius);
            bottomRightRadius = ta.getDimension(4, radius);
            ta.recycle();
        }

        maskPaint = new Paint();
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        // DST_OUT clears destination pixels wherever the mask is drawn; only the mask's full alpha
        // matters, not its white color.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The offscreen layer confines the erasing to the children's pixels instead of the whole
        // canvas underneath; restore composites the result back.
        canvas.saveLayer(new RectF(0, 0,
                canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG
        );
        super.dispatchDraw(canvas);
        // Corners are drawn after the children so that the children's own output is what gets cut
        // away.
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        canvas.restore();
    }

    /**
     * The wedge is the area between the square corner and a quarter circle; with radius 10 the
     * path runs (0,10) to (0,0) to (10,0), then arcs on oval (0,0,20,20) from -90° back to 180°,
     * ending at (0,10).
     */
    private void drawTopLeftCorner(Canvas canvas) {
        if (topLeftRadius > 0) {
            Path path = new Path();
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            path.close();
            canvas.drawPath(path, maskPaint);
        }
    }

    /**
     * Mirrored wedge: the arc runs from 0° at (width, r) back to -90° at (width minus r, 0).
     */
    private void drawTopRightCorner(Canvas canvas) {
        if (topRightRadius > 0) {
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, topRightRadius);
            path.arcTo(new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2), 0, -90);
            path.close();
            canvas.drawPath(path, maskPaint);
        }
    }

    /**
     * The arc runs from 90° at (r, height) to 180° at (0, height minus r), closing the bottom-left
     * wedge.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            int height = getHeight();
            Path path = new Path();
            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius, height);
            path.arcTo(new RectF(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height), 90, 90);
            path.close();
            canvas.drawPath(path, maskPaint);
        }

    }

    /**
     * Uses the view's own size, while the layer uses the canvas size; the arc goes from 0° at
     * (width, height minus r) to 90° at (width minus r, height).
     */
    private void drawBottomRightCorner(Canvas canvas) {
        if (bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - bottomRightRadius);
            path.arcTo(new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, maskPaint);
        }
    }
}
