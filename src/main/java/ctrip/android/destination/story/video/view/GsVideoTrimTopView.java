/*
 * A top bar for the video trim and edit screen with back, complete and delete buttons. One click
 * handler tells them apart by view id, writes trace events for complete and delete, and forwards
 * each click to a TopViewListener if one is set. Callers can hide the delete button, swap the back
 * button background and supply the parameters sent with the complete trace.
 */
package ctrip.android.destination.story.video.view;
import ctrip.android.destination.story.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ctrip.android.destination.view.util.TraceUtil;

import java.util.Map;

public class GsVideoTrimTopView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private ImageView backButton, deleteButton;
    private TextView completeButton;
    private TopViewListener topViewListener;
    /**
     * Parameters attached to the complete-button trace event; they stay null until seTraceParams
     * is called.
     */
    private Map<String, Object> traceParams;

    public TopViewListener getTopViewListener() {
        return topViewListener;
    }

    public void setTopViewListener(TopViewListener topViewListener) {
        this.topViewListener = topViewListener;
    }

    public GsVideoTrimTopView(Context context) {
        this(context, null);
    }

    public GsVideoTrimTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GsVideoTrimTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.gs_video_trim_top_view, this);
        backButton = view.findViewById(R.id.back_button);
        completeButton = view.findViewById(R.id.complete_button);
        deleteButton = view.findViewById(R.id.delete);
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * GONE removes the delete button from layout rather than just hiding it.
     */
    public void setDeleteVisibility(boolean isShow) {
        if (isShow) {
            deleteButton.setVisibility(VISIBLE);
        } else {
            deleteButton.setVisibility(GONE);
        }
    }

    /**
     * Shared by all three buttons. Clicks with no listener set still record their trace events but
     * do nothing else.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_button) {
            if (topViewListener != null)
                topViewListener.onBackClick();
        } else if (id == R.id.complete_button) {
            // Sends traceParams exactly as last set, which may be null.
            TraceUtil.write("c_gs_tripshoot_editvideo_complete", traceParams);
            if (topViewListener != null)
                topViewListener.onCompleteClick();
        } else if (id == R.id.delete) {
            TraceUtil.write("c_gs_tripshoot_publishvideo_delete");
            if (topViewListener != null)
                topViewListener.onDeleteClick();
        }
    }

    public interface TopViewListener {
        void onBackClick();

        void onCompleteClick();

        void onDeleteClick();
    }

    /**
     * Replaces the back button's background with the gs_travel_back drawable, looked up through
     * the stored context.
     */
    public void setBackImg() {
        backButton.setBackground(ContextCompat.getDrawable(context, R.drawable.gs_travel_back));
    }

    public void seTraceParams(Map<String, Object> traceParam) {
        this.traceParams = traceParam;
    }
}
