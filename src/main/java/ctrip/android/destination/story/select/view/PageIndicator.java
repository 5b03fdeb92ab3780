/*
 * Row of page dots for a ViewPager, with a separate highlight drawable that slides over the dots
 * as pages scroll. The setters for page count, dot drawable, highlight drawable and spacing each
 * request a new layout. Measuring sizes the view exactly to fit every dot, plus any extra width of
 * a wider highlight. Drawing centres the dots within that extra width. onPageScrolled moves the
 * highlight by one dot width plus one space per page.
 */
package ctrip.android.destination.story.select.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class PageIndicator extends View implements ViewPager.OnPageChangeListener {
    private int pageCount;
    int space;

    Drawable normalDrawable, flowDrawable;
    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        if(drawable != null) {
            int itemWidth = drawable.getIntrinsicWidth();
            int itemHeight = drawable.getIntrinsicHeight();
            // Once a dot drawable is set, the highlight drawable must also be set, because it is
            // read here without a null check.
            int flowWidth = flowDrawable.getIntrinsicWidth();
            int flowHeight = flowDrawable.getIntrinsicHeight();
            extraWidth = 0;
            if(flowWidth > itemWidth){
                extraWidth = flowWidth - itemWidth;
            }
            // For example, dots 10px wide, 3 pages and space 20 give 30 + 40 = 70. A 16px
            // highlight adds 6, for 76.
            int width = itemWidth * pageCount + (pageCount-1)*space;
            width += extraWidth;
            int height = Math.max(itemHeight,flowHeight);
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    public void setPageCount(int count) {
        this.pageCount = count;
        requestLayout();
    }


    public void setDrawable(Drawable drawable) {
        this.normalDrawable = drawable;
        // Bounds are set to the intrinsic size, so draw paints the dot at the canvas origin, and
        // onDraw moves that origin with translate.
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        requestLayout();
    }

    public Drawable getDrawable(){
        return normalDrawable;
    }

    public void setFlowDrawable(Drawable drawable){
        this.flowDrawable = drawable;
        flowDrawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        requestLayout();
    }

    public void setSpace(int space){
        this.space = space;
        requestLayout();
    }
    int extraWidth;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if(drawable != null) {
            canvas.save();
            // Shifting by half the extra width centres the dots under a wider highlight. For
            // example, an extra width of 6 moves them 3px right.
            canvas.translate(extraWidth/2,0);
            for(int i = 0; i < pageCount;i++){
                if(i>0){
                    // Each dot after the first is drawn one dot width plus one space to the right
                    // of the previous one.
                    canvas.translate(drawable.getIntrinsicWidth(),0);
                    canvas.translate(space,0);
                }
                drawable.draw(canvas);
            }
            canvas.restore();
            if(flowDrawable != null){
                canvas.save();
                // The highlight is drawn after the dots so it sits on top, at offsetX from the
                // view's left edge, without the half-extra shift.
                canvas.translate(offsetX,0);
                flowDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }
    int offsetX;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d("12345","position:"+position+",positionOffset:"+positionOffset);
        // Needs the dot drawable to be set, because getDrawable is used here without a null check.
        int width = getDrawable().getIntrinsicWidth();
        float _position = (width+space)*position;
        // offsetX is (width + space) times (position + offset). With width 10, space 20, page 1
        // and offset 0.5, it is 30 × 1.5 = 45.
        offsetX = (int) ((width+space)*positionOffset+_position);
        invalidate();
    }
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
