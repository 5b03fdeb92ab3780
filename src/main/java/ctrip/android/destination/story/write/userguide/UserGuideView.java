/*
 * Draws a full-screen guide overlay. A translucent mask covers the screen except four fixed areas:
 * three tip areas and a white button with a centred label, with white tip captions beside the tip
 * areas. Every rectangle is computed once, at field initialisation, from the screen width and
 * fixed dip offsets, so the layout assumes the view starts at the screen origin and spans the
 * whole screen. initPaints measures each string once, and onDraw reuses those bounds to centre the
 * text horizontally. Touches are handled only after setListener registers the view as its own
 * touch listener. A tap counts only when both down and up fall inside the button, and then the
 * listener's onConfirm runs.
 */
package ctrip.android.destination.story.write.userguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ctrip.android.destination.view.util.GSDeviceHelper;

public class UserGuideView extends View implements View.OnTouchListener
{
    public static final String I_KNOW = "朕知道了";
    public static final String TIP_1 = "添加地点和标签，让其他小伙伴更容易找到";
    public static final String TIP_2 = "点击右侧箭头，可上下移动整段内容";
    public static final String TIP_3 = "点击可添加新的文字/图片/视频";
    private Paint maskPaint;
    private Paint buttonTextPaint;
    private Paint buttonBackgroundPaint;
    private Paint tipTextPaint;
    private OnGuideConfirmListener listener;
    /**
     * Read once when the view is built; the rectangles below and the full-width mask strips in
     * onDraw use these values.
     */
    private int screenWidth = GSDeviceHelper.getScreenWidth();
    private int screenHeight = GSDeviceHelper.getScreenHeight();
    /**
     * Each area is inset by the same dip from both edges, so it is horizontally centred; on a
     * 360dp-wide screen tip3Rect spans 160dp to 200dp. Vertically the areas run tip1, tip2, tip3,
     * then button, an order the mask strips in onDraw depend on.
     */
    private RectF tip1Rect = new RectF(GSDeviceHelper.getPixelFromDip(30), GSDeviceHelper.getPixelFromDip(150), screenWidth - GSDeviceHelper.getPixelFromDip(30), GSDeviceHelper.getPixelFromDip(195));
    private RectF tip2Rect = new RectF(GSDeviceHelper.getPixelFromDip(15), GSDeviceHelper.getPixelFromDip(258), screenWidth - GSDeviceHelper.getPixelFromDip(15), GSDeviceHelper.getPixelFromDip(358));
    private RectF tip3Rect = new RectF(GSDeviceHelper.getPixelFromDip(160), GSDeviceHelper.getPixelFromDip(375), screenWidth - GSDeviceHelper.getPixelFromDip(160), GSDeviceHelper.getPixelFromDip(409));
    private RectF buttonRect = new RectF(GSDeviceHelper.getPixelFromDip(15), GSDeviceHelper.getPixelFromDip(480), screenWidth - GSDeviceHelper.getPixelFromDip(15), GSDeviceHelper.getPixelFromDip(520));
    private Rect buttonTextBounds = new Rect();
    private Rect tip1TextBounds = new Rect();
    private Rect tip2TextBounds = new Rect();
    private Rect tip3TextBounds = new Rect();

    public UserGuideView(Context context)
    {
        super(context);
        initPaints();
    }

    public UserGuideView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }

    private void initPaints()
    {
        maskPaint = new Paint(Color.parseColor("#000000"));
        // An alpha of 150 out of 255 keeps the mask partly see-through.
        maskPaint.setAlpha(150);

        buttonTextPaint = new Paint();
        buttonTextPaint.setColor(Color.parseColor("#099FDE"));
        buttonTextPaint.setTextSize(GSDeviceHelper.getPixelFromDip(16));
        buttonTextPaint.setTextAlign(Paint.Align.LEFT);
        buttonTextPaint.setStrokeWidth(3);
        buttonTextPaint.setAntiAlias(true);
        // Measured once here so onDraw can centre the label without measuring on every frame.
        buttonTextPaint.getTextBounds(I_KNOW, 0, I_KNOW.length(), buttonTextBounds);

        tipTextPaint = new Paint();
        tipTextPaint.setColor(Color.parseColor("#FFFFFF"));
        tipTextPaint.setTextSize(GSDeviceHelper.getPixelFromDip(16));
        tipTextPaint.setTextAlign(Paint.Align.LEFT);
        tipTextPaint.setStrokeWidth(3);
        tipTextPaint.setAntiAlias(true);
        // All three tips share this paint, so their bounds are measured with it.
        tipTextPaint.getTextBounds(TIP_1, 0, TIP_1.length(), tip1TextBounds);
        tipTextPaint.getTextBounds(TIP_2, 0, TIP_2.length(), tip2TextBounds);
        tipTextPaint.getTextBounds(TIP_3, 0, TIP_3.length(), tip3TextBounds);

        buttonBackgroundPaint = new Paint();
        buttonBackgroundPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Mask everything except the highlighted areas
        canvas.drawRect(0, 0, screenWidth, tip1Rect.top, maskPaint);
        // The strips run top to bottom: a full-width band above each area, then left and right
        // pieces at that area's height. The last band runs from the button's bottom to the screen
        // height, which only works while each area lies below the previous one.
        canvas.drawRect(0, tip1Rect.top, tip1Rect.left, tip1Rect.bottom, maskPaint);
        canvas.drawRect(tip1Rect.right, tip1Rect.top, screenWidth, tip1Rect.bottom, maskPaint);
        canvas.drawRect(0, tip1Rect.bottom, screenWidth, tip2Rect.top, maskPaint);
        canvas.drawRect(0, tip2Rect.top, tip2Rect.left, tip2Rect.bottom, maskPaint);
        canvas.drawRect(tip2Rect.right, tip2Rect.top, screenWidth, tip2Rect.bottom, maskPaint);
        canvas.drawRect(0, tip2Rect.bottom, screenWidth, tip3Rect.top, maskPaint);
        canvas.drawRect(0, tip3Rect.top, tip3Rect.left, tip3Rect.bottom, maskPaint);
        canvas.drawRect(tip3Rect.right, tip3Rect.top, screenWidth, tip3Rect.bottom, maskPaint);
        canvas.drawRect(0, tip3Rect.bottom, screenWidth, buttonRect.top, maskPaint);
        canvas.drawRect(0, buttonRect.top, buttonRect.left, buttonRect.bottom, maskPaint);
        canvas.drawRect(buttonRect.right, buttonRect.top, screenWidth, buttonRect.bottom, maskPaint);
        canvas.drawRect(0, buttonRect.bottom, screenWidth, screenHeight, maskPaint);

        canvas.drawRect(buttonRect, buttonBackgroundPaint);

        // x is half the screen minus half the text width; for a 1080px screen and 200px text, x =
        // 440. The baseline sits 28dp below the button's top, inside its 40dp height.
        canvas.drawText(I_KNOW, screenWidth / 2 - buttonTextBounds.width() / 2, (int) (buttonRect.top + GSDeviceHelper.getPixelFromDip(28)), buttonTextPaint);
        // The tip 1 and tip 2 captions sit 10dp above their areas, and the tip 3 caption sits 23dp
        // below its area's bottom.
        canvas.drawText(TIP_1, screenWidth / 2 - tip1TextBounds.width() / 2, tip1Rect.top - GSDeviceHelper.getPixelFromDip(10), tipTextPaint);
        canvas.drawText(TIP_2, screenWidth / 2 - tip2TextBounds.width() / 2, tip2Rect.top - GSDeviceHelper.getPixelFromDip(10), tipTextPaint);
        canvas.drawText(TIP_3, screenWidth / 2 - tip3TextBounds.width() / 2, tip3Rect.bottom + GSDeviceHelper.getPixelFromDip(23), tipTextPaint);
    }

    /**
     * Touch handling is attached here, not in the constructors, so onTouch never runs until this
     * is called.
     */
    public void setListener(OnGuideConfirmListener l)
    {
        this.setOnTouchListener(this);
        this.listener = l;
    }

    /**
     * Records whether the current gesture began inside the button.
     */
    boolean pressed = false;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Other actions, such as ACTION_MOVE, leave pressed unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            pressed = isInsideRect(event, buttonRect);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // A tap that starts outside and ends inside, or the reverse, does not confirm.
            if (pressed && isInsideRect(event, buttonRect))
            {
                if (listener != null)
                {
                    listener.onConfirm();
                }
            }
            // Cleared after every release so the next gesture starts fresh.
            pressed = false;
        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            pressed = false;
        }
        // Returning true consumes every event, including touches outside the button.
        return true;
    }

    private boolean isInsideRect(MotionEvent event, RectF rect)
    {
        // The comparisons are strict, so a touch exactly on an edge counts as outside.
        return event.getX() < rect.right && event.getX() > rect.left && event.getY() > rect.top && event.getY() < rect.bottom;
    }


    /**
     * Called once for each tap that both starts and ends inside the button.
     */
    public interface OnGuideConfirmListener
    {
        public void onConfirm();
    }
}
