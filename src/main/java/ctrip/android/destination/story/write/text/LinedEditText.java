/*
 * EditText that draws a dashed horizontal rule under each line of text and keeps ruling down to
 * the bottom of the view, then draws the text on top. Each rule sits lineOffset pixels below its
 * baseline, drawn with one reused Rect and a stroke Paint set up in the constructor.
 */
package ctrip.android.destination.story.write.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText with lines...
 */

public class LinedEditText extends EditText {

    private Rect lineBounds;
    private Paint linePaint;
    private final int lineOffset = 7;

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // we need this constructor for LayoutInflater
        lineBounds = new Rect();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1f);
        linePaint.setColor(0x80505050);

        // Dashes are 2 px on and 1 px off, with the pattern shifted by 1.
        PathEffect effects = new DashPathEffect(new float[]{2, 1}, 1);
        linePaint.setPathEffect(effects);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineCount = getLineCount();
        Rect r = lineBounds;
        Paint paint = linePaint;

        // baseline carries over from the last text line so the extra rules keep line-height
        // spacing; with no text lines it starts at 0 and r keeps its previous bounds.
        int baseline = 0;
        for (int i = 0; i < lineCount; i++) {

            baseline = getLineBounds(i, r);
            Path path = new Path();
            path.moveTo(r.left, baseline + lineOffset);
            path.lineTo(r.right, baseline + lineOffset);

            canvas.drawPath(path, paint);
        }

        // fill the remaining height with lines below the last text line
        int maxLine = 1 + getHeight() / getLineHeight();
        // maxLine is the number of line heights that fit in the view, plus one. For example,
        // height 400 and line height 40 give 11, so with 3 text lines, 8 more rules are drawn at
        // 40 px steps below the last baseline.
        for (int i = lineCount; i < maxLine; i++) {
            baseline += getLineHeight();

            Path path = new Path();
            path.moveTo(r.left, baseline + lineOffset);
            path.lineTo(r.right, baseline + lineOffset);

            canvas.drawPath(path, paint);
        }

        // The text is drawn after the rules so it appears over them.
        super.onDraw(canvas);
    }

}
