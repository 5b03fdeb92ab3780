/*
 * A horizontal row of tab views with a bar drawn under the selected tab. Children present at
 * inflation get this layout as their click listener. A click marks the clicked child selected and
 * the others unselected, tells the registered listener the child's index, and moves the bar. The
 * bar's left edge comes from the clicked child's position and its width from the selected child's
 * measured width. The layout grows by the bar's height so the bar sits below the children.
 */
package ctrip.android.destination.story.select.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.destination.view.util.GSDeviceHelper;

public class DSTabLayout extends LinearLayout implements View.OnClickListener {

	public interface OnTabClickListener {
		void onTabClick(ViewGroup parent, View view, int index);
	}

	OnTabClickListener onItemClickListener;

	private int itemWidth;
	private int childCount;
	private int indicatorX;
	private int itemHeight;
	private Paint indicatorPaint;
	/**
	 * Bar thickness in pixels; it is also added to the measured height.
	 */
	private int indicatorHeight = 5;
	private int indicatorColor = 0xFFFFFFFF;

	public DSTabLayout(Context context) {
		this(context, null);
	}

	public DSTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DSTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint() {
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setColor(indicatorColor);
	}


	public void setTabLayoutOnClickItemListener(OnTabClickListener listener) {
		this.onItemClickListener = listener;
	}

	@Override
	public void onClick(View view) {
		int[] location = new int[2];
        // childCount is set only in onFinishInflate, so tabs added later in code are not looped
        // over here.
        for (int i = 0; i < childCount; i++) {
			View child = this.getChildAt(i);
			// The check is on the clicked view, not on the child, so a click from a view that is
			// not a TextView changes no selection.
			if (view instanceof TextView) {
				Log.w("devuser", child.getX() + " , " + child.getLeft());
				float x = 0;
				if (child == view) {
					if(onItemClickListener != null){
						onItemClickListener.onTabClick(this, view, i);
					}
					child.setSelected(true);
					int screenx;
					child.getLocationInWindow(location);
					Log.w("devuser", "InWindow: " + location[0] + " , " + location[1]);
					screenx = location[0];
					// The x position comes from getX first. If that is 0 it comes from the window
					// x, and if both are 0 it is a fixed 56dp. Index 0 is then forced to 0. For
					// example, a second tab with getX 0 and window x 0 gets 56dp converted to
					// pixels.
					x = child.getX();
					if (x == 0) {
						x = screenx;
					}
					Log.w("devuser", "x1:" + x);
					if (x == 0) {
						x = GSDeviceHelper.getPixelFromDip(56);
					}
					Log.w("devuser", "x2:" + x);
					child.getLocationOnScreen(location);
					if(i == 0) {
						x = 0;
					}
					Log.w("devuser","OnScreen: " + location[0] + " , " + location[1]);
					updateIndicator(x,i);
				} else {
					child.setSelected(false);
				}
			}
		}
	}

	public void setSelectVideo(){
		// Simulates a tap on the second child, so the layout must hold at least two children. The
		// tap runs onClick and the tab listener just as a real tap would.
		getChildAt(1).performClick();
	}

	private int selectedIndex;
	/**
	 * The index is kept so the next measure, asked for here, takes the bar width from this child.
	 * Redraws happen only when the x position changes.
	 */
	private void updateIndicator(final float x,final int index){
		selectedIndex = index;
		requestLayout();
		if (indicatorX != (int) x) {
			indicatorX = (int) x;
			invalidate();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = this.getChildAt(i);
			child.setOnClickListener(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		itemHeight = getMeasuredHeight();
		if (getChildCount() > 0) {
			// selectedIndex starts at 0, so before any click the bar takes the first child's
			// width.
			itemWidth = getChildAt(selectedIndex).getMeasuredWidth();
		} else {
			itemWidth = 0;
		}
		int heightSize = itemHeight + indicatorHeight;
		setMeasuredDimension(getMeasuredWidth(), heightSize);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The bar runs from indicatorX across itemWidth pixels, in the strip between the
		// children's height and the added indicator height.
		canvas.drawRect(new Rect(indicatorX, itemHeight, indicatorX + itemWidth, itemHeight + indicatorHeight), indicatorPaint);
	}
}
