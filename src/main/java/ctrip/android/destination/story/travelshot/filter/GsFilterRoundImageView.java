/*
 * Image view that clips its drawable to a circle or a rounded rectangle. When a draw finds no live
 * cached result, it scales the drawable onto an offscreen bitmap the size of the view. It then
 * paints a black shape mask over that bitmap with DST_IN, so only pixels under the shape remain,
 * and keeps the result behind a weak reference. invalidate drops the cache and recycles the mask,
 * so the next draw rebuilds both; in circle mode onMeasure also forces a square size.
 */
package ctrip.android.destination.story.travelshot.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 圆角和圆形图片
 *
 */
@SuppressLint("AppCompatCustomView")
public class GsFilterRoundImageView extends ImageView {

    /**
     * DST_IN keeps the already drawn image only where the mask is opaque, so the transparent
     * corners of the mask become transparent in the output.
     */
    private Xfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private Paint paint;

    private int cornerRadius;

    private Bitmap maskBitmap;

    /**
     * Held weakly so the garbage collector may reclaim the composed bitmap; onDraw then rebuilds
     * it from the drawable.
     */
    private WeakReference<Bitmap> cachedBitmap;

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private int shapeType;

    public GsFilterRoundImageView(Context context) {
        this(context, null);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public GsFilterRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        cornerRadius = 30;
        shapeType = TYPE_CIRCLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //如果是绘制圆形，则强制宽度等于高度
        if (shapeType == TYPE_CIRCLE) {
            // For example, a measured 300 by 200 view becomes 200 by 200, which lets the circle
            // mask use the width alone.
            int minSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(minSize, minSize);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = cachedBitmap == null ? null : cachedBitmap.get();
        if (bitmap == null || bitmap.isRecycled()) {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                return;
            }
            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas drawCanvas = new Canvas(bitmap);

            float scale;
            if (shapeType == TYPE_ROUND) {
                // Cover scaling: a 200 by 100 view with a 400 by 400 drawable gives max(0.5, 0.25)
                // = 0.5, so the drawable spans 200 by 200 and its lower half falls outside the
                // bitmap.
                scale = Math.max(getWidth() * 1.0f / dw, getHeight() * 1.0f / dh);
            } else {
                // The shorter drawable side is fitted to the width: a 100 wide view and a 300 by
                // 200 drawable give 100 / 200 = 0.5, so the bounds are 150 by 100.
                scale = getWidth() * 1.0f / Math.min(dw, dh);
            }
            drawable.setBounds(0, 0, (int) (scale * dw), (int) (scale * dh));
            drawable.draw(drawCanvas);

            // 自定义遮罩效果，大家可以使用其他的Xfermode
            if (maskBitmap == null || maskBitmap.isRecycled()) {
                maskBitmap = getBitmap();
            }
            paint.reset();
            paint.setFilterBitmap(false);
            paint.setXfermode(maskXfermode);
            drawCanvas.drawBitmap(maskBitmap, 0, 0, paint);

            paint.setXfermode(null);
            canvas.drawBitmap(bitmap, 0, 0, null);
            cachedBitmap = new WeakReference<>(bitmap);
        }

        if (bitmap != null) {
            paint.setXfermode(null);
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    /**
     * 获取圆角或圆形遮罩bitmap
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF000000);

        if (shapeType == TYPE_ROUND) {
            RectF rectF = new RectF(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        } else {
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2, paint);
        }
        return bitmap;
    }

    @Override
    public void invalidate() {
        // Dropping both cached bitmaps here means any invalidate, such as the one after
        // setImageDrawable, rebuilds the clipped image at the current size.
        cachedBitmap = null;
        if (null != maskBitmap)
        {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        super.invalidate();
    }
}
