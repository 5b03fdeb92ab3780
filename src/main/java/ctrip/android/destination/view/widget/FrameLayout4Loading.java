/*
 * Lays a loading mask and an exception mask over the frame's own children. init builds both masks
 * in code and hides them. They are attached as the last children after inflation, or lazily by the
 * first show call, so they draw above the content. Each show method hides the other mask and
 * raises its own to the front; hideAllMask hides both.
 */
package ctrip.android.destination.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctrip.android.basebusiness.sotp.models.ResponseModel;

/**
 * A frame over its content with two masks: a loading one (a spinner) and an exception one (the
 * error text and a refresh button). At most one mask shows at a time.
 */
public class FrameLayout4Loading extends FrameLayout {

    private View loadingMask;
    private View exceptionMask;
    private TextView exceptionText;
    private TextView refreshButton;

    public FrameLayout4Loading(Context context) {
        super(context);
        init(context);
    }

    public FrameLayout4Loading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrameLayout4Loading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Both masks are opaque white and clickable, so while one shows, the content beneath is
     * neither seen nor touched.
     */
    private void init(Context context) {
        FrameLayout loading = new FrameLayout(context);
        loading.setBackgroundColor(0xFFFFFFFF);
        loading.setClickable(true);
        loading.addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingMask = loading;

        LinearLayout exception = new LinearLayout(context);
        exception.setOrientation(LinearLayout.VERTICAL);
        exception.setGravity(Gravity.CENTER);
        exception.setBackgroundColor(0xFFFFFFFF);
        exception.setClickable(true);
        exceptionText = new TextView(context);
        exceptionText.setGravity(Gravity.CENTER);
        exception.addView(exceptionText);
        refreshButton = new TextView(context);
        refreshButton.setText("刷新");
        // 12 dp is turned into pixels with this view's own density, e.g. 12 × 2.0 = 24 px on each
        // side.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        refreshButton.setPadding(padding, padding, padding, padding);
        exception.addView(refreshButton);
        exceptionMask = exception;

        loadingMask.setVisibility(GONE);
        exceptionMask.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The masks go above the children that the layout file gave this frame.
        attachMasks();
    }

    /**
     * The parent check makes this run only once, even though onFinishInflate and every show call
     * reach it. A frame built in code, which is never inflated, gets its masks at the first show
     * call.
     */
    private void attachMasks() {
        if (loadingMask.getParent() == null) {
            // MATCH_PARENT makes each mask cover the whole frame. Being added after the existing
            // children puts both above them.
            addView(loadingMask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(exceptionMask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setRefreashClickListener(View.OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }

    public void showLoadingView() {
        attachMasks();
        exceptionMask.setVisibility(GONE);
        loadingMask.setVisibility(VISIBLE);
        // Children added after the masks, for example by later addView calls, would otherwise draw
        // over the mask.
        loadingMask.bringToFront();
    }

    /**
     * Nothing is attached here, so calling this before any show call only changes the visibility
     * of detached views.
     */
    public void hideAllMask() {
        loadingMask.setVisibility(GONE);
        exceptionMask.setVisibility(GONE);
    }

    /**
     * Shows the error of a failed request (its message, or its code when it has none) with the
     * refresh button.
     */
    public void showExceptionView(ResponseModel error) {
        attachMasks();
        String text = "加载失败";
        if (error != null) {
            // An empty error text falls back to the code: errorInfo "" with code 500 shows "加载失败
            // (500)". A null error shows the plain text.
            text = TextUtils.isEmpty(error.getErrorInfo()) ? text + " (" + error.getErrorCode() + ")" : error.getErrorInfo();
        }
        exceptionText.setText(text);
        loadingMask.setVisibility(GONE);
        exceptionMask.setVisibility(VISIBLE);
        exceptionMask.bringToFront();
    }
}
