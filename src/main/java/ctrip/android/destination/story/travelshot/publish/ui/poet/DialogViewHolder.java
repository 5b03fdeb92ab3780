package ctrip.android.destination.story.travelshot.publish.ui.poet;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The inflated view of a poet dialog, with its child views looked up by id once and kept.
 */
public class DialogViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public DialogViewHolder(View view) {
        this.convertView = view;
    }

    public View getConvertView() {
        return convertView;
    }

    public View findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * The child view of that id, as the type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        return (T) findView(viewId);
    }

    public void setText(int viewId, String text) {
        ((TextView) findView(viewId)).setText(text);
    }

    public void setTextColor(int viewId, int color) {
        ((TextView) findView(viewId)).setTextColor(color);
    }

    public void setVisibility(int viewId, int visibility) {
        findView(viewId).setVisibility(visibility);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) findView(viewId)).setImageResource(resId);
    }
}
