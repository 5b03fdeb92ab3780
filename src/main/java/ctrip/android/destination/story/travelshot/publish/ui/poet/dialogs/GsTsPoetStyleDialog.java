/*
 * Full-screen dialog for choosing one entry from a list of style strings shown in a discrete
 * scroll view. getInstance stores the listener, the list and the layout id in fields, and
 * onCreateView wires the cancel, confirm and save buttons and the scroll view. The scroll view's
 * item-change callback keeps selectedIndex and the selection marker in step with the current item.
 * Confirm and save show the loading layout and pass styles.get(selectedIndex) to the listener
 * without closing, so the caller decides when to call hideLoading or dismiss.
 */
package ctrip.android.destination.story.travelshot.publish.ui.poet.dialogs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.destination.story.travelshot.publish.ui.poet.DialogViewHolder;
import ctrip.android.destination.story.travelshot.publish.ui.poet.GsTsBaseFrgDialog;
import ctrip.android.destination.story.travelshot.widget.adapter.StyleViewHolder;
import ctrip.android.destination.story.travelshot.widget.discretescrollview.GsTsDiscreteScrollView;
import ctrip.android.destination.story.travelshot.widget.discretescrollview.transform.ScaleTransformer;
import ctrip.android.destination.view.util.TraceUtil;
import ctrip.base.ui.loadinglayout.CtripLoadingLayout;

import java.util.List;

/**
 * <p>
 * description:
 *
 * 诗词风格对话框
 */
public class GsTsPoetStyleDialog extends GsTsBaseFrgDialog
        implements GsTsDiscreteScrollView.ItemChangeListener<RecyclerView.ViewHolder> {

    private PoetStyleAdapter adapter;
    private GsTsDiscreteScrollView scrollView;
    private CtripLoadingLayout loadingLayout;
    private StyleActionListener listener;

    private List<String> styles;

    /**
     * Stays 0 until onCurrentItemChanged reports another position, so a confirm before any item
     * change sends styles.get(0).
     */
    private int selectedIndex;

    public interface StyleActionListener {
        void onCancel();

        void onConfirm(String url);

        void onSave(String url);
    }

    /**
     * loadingLayout is assigned only in onCreateView, so showLoading and hideLoading need the view
     * to exist first.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreateView(DialogViewHolder viewHolder) {

        viewHolder.findView(1141506239).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel records its trace key, closes the dialog, then tells the listener; unlike
                // confirm and save it shows no loading.
                TraceUtil.write("c_gs_tripshoot_publishphoto_poem_picstyle_cancel");
                GsTsPoetStyleDialog.super.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        viewHolder.findView(1141506242).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtil.write("c_gs_tripshoot_publishphoto_poem_picstyle_confirm");
                showLoading();
                if (listener != null) {
                    listener.onConfirm(styles.get(selectedIndex));
                }
            }
        });

        viewHolder.findView(1141506243).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtil.write("c_gs_tripshoot_publishphoto_poem_picstyle_save");
                showLoading();
                if (listener != null) {
                    listener.onSave(styles.get(selectedIndex));
                }
            }
        });

        loadingLayout = (CtripLoadingLayout) viewHolder.findView(1141506244);
        loadingLayout.findViewById(2131296487).setVisibility(View.GONE);

        scrollView = (GsTsDiscreteScrollView) viewHolder.findView(1141506241);

        adapter = new PoetStyleAdapter(getContext(), styles, 1141047336);
        scrollView.setCurrentItemChangeListener(this);
        scrollView.setAdapter(adapter);
        // Items animate between positions over 150 ms, and ScaleTransformer is given a minimum
        // scale of 0.8.
        scrollView.setItemTransitionTimeMillis(150);

        scrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());

        scrollView.setScrollStateChangeListener(new GsTsDiscreteScrollView.ScrollStateListener<RecyclerView.ViewHolder>() {

            // The marker is cleared on the current holder when a scroll starts and set again in
            // onCurrentItemChanged, so it follows the item the scroll view reports as current;
            // onScroll and onScrollEnd need no work for this.
            @Override
            public void onScrollStart(RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                //隐藏"选中"
                if (currentItemHolder instanceof StyleViewHolder) {
                    StyleViewHolder viewHolder = (StyleViewHolder) currentItemHolder;
                    viewHolder.getView(1141506238).setSelected(false);
                }
            }

            @Override
            public void onScroll(float factor) {

            }

            @Override
            public void onScrollEnd(RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {

            }
        });
    }

    public static GsTsPoetStyleDialog getInstance(StyleActionListener listener,
                                                  List<String> styles,
                                                  int layoutId) {
        GsTsPoetStyleDialog dialog = new GsTsPoetStyleDialog();
        dialog.listener = listener;
        dialog.styles = styles;
        dialog.mLayoutResId = layoutId;
        // Both flags are set, so onStart stretches the window to the whole screen; mIsBottomShow
        // stays false, so gravity is left unchanged.
        dialog.mIsWidthMatchParent = true;
        dialog.mIsHeightMatchParent = true;
        return dialog;
    }

    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        // The index is recorded here, so the confirm and save buttons send the entry the scroll
        // view now reports as current.
        selectedIndex = adapterPosition;

        if (viewHolder instanceof StyleViewHolder) {
            StyleViewHolder styleViewHolder = (StyleViewHolder) viewHolder;
            styleViewHolder.getView(1141506238).setSelected(true);
        }
    }
}
