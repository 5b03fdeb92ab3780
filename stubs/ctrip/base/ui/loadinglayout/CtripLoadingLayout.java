// Stands in for the host's loading widget: a spinner over a "loading" text (host id R.id.loading_text).
package ctrip.base.ui.loadinglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CtripLoadingLayout extends LinearLayout {
    public CtripLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setId(ctrip.android.view.R.id.loading_text);
        text.setText("加载中...");
        addView(text);
    }
}
