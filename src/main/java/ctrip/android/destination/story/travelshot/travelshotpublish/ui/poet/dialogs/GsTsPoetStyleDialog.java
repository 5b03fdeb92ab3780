/*
 * Shows a full-screen carousel of poem texts in which the centered item is the current choice, and
 * passes that text to a StyleActionListener on confirm or save. onCurrentItemChanged records
 * currentIndex and marks the centered item selected, while the scroll-start callback clears the
 * mark on the item being scrolled away. Confirm and save show a loading overlay but leave the
 * dialog open, so closing it or hiding the overlay is left to the caller. Cancel closes the dialog
 * itself.
 */
package ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.dialogs;
import ctrip.android.destination.story.R;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import ctrip.android.destination.story.travelshot.publish.ui.poet.DialogViewHolder;
import ctrip.android.destination.story.travelshot.publish.ui.poet.dialogs.PoetStyleAdapter;
import ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.GsTsBaseFrgDialog;
import ctrip.android.destination.story.travelshot.widget.adapter.StyleViewHolder;
import ctrip.android.destination.story.travelshot.widget.discretescrollview.GsTsDiscreteScrollView;
import ctrip.android.destination.story.travelshot.widget.discretescrollview.transform.ScaleTransformer;
import ctrip.android.destination.view.util.TraceUtil;
import ctrip.base.ui.loadinglayout.CtripLoadingLayout;

import java.util.List;

/**
 * Function: 千社古诗样式弹窗
 */
public class GsTsPoetStyleDialog extends GsTsBaseFrgDialog implements GsTsDiscreteScrollView.ItemChangeListener<RecyclerView.ViewHolder> {


    private GsTsDiscreteScrollView scrollView;
    private PoetStyleAdapter adapter;
    private List<String> poems;
    private StyleActionListener listener;
    /**
     * Index into poems of the centered item; it stays 0 until the first onCurrentItemChanged.
     */
    private int currentIndex;
    private CtripLoadingLayout loadingLayout;

    public GsTsPoetStyleDialog() {
    }

    /**
     * Valid only after onCreateView has assigned loadingLayout; called earlier, it throws
     * NullPointerException.
     */
    public void showLoading(){
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading(){
        loadingLayout.setVisibility(View.GONE);
    }


    @Override
    protected void onCreateView(DialogViewHolder holder) {

        holder.getView(R.id.gs_tsalbum_poet_style_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click writes its trace event before acting.
                TraceUtil.write("c_gs_tripshoot_publishphoto_poem_picstyle_cancel");
                dismiss();
                if (listener != null){
                    listener.onCancel();
                }
            }
        });

        holder.getView(R.id.gs_tsalbum_poet_style_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtil.write("c_gs_tripshoot_publishphoto_poem_picstyle_confirm");
                // The dialog stays open with the overlay visible, and poems.get(currentIndex)
                // requires a non-empty list.
                showLoading();
                if (listener != null){
                    listener.onConfirm(poems.get(currentIndex));
                }
            }
        });

        holder.getView(R.id.gs_tsalbum_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtil.write("c_gs_tripshoot_publishphoto_poem_picstyle_save");
                showLoading();
                if (listener != null){
                    listener.onSave(poems.get(currentIndex));
                }
            }
        });

        loadingLayout = holder.getView(R.id.gs_tsalbum_poet_style_loading);
        // The loading layout's text view is hidden, so the overlay shows without text.
        loadingLayout.findViewById(ctrip.android.view.R.id.loading_text).setVisibility(View.GONE);

        scrollView = holder.getView(R.id.gs_tsalbum_poet_style_recy);
        adapter = new PoetStyleAdapter(getContext(),poems,R.layout.gs_tsalbum_pic_style_content_item);
        scrollView.setCurrentItemChangeListener(this);
        scrollView.setAdapter(adapter);

        scrollView.setItemTransitionTimeMillis(150);
        scrollView.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.8f).build());

        // Clearing the selected state at scroll start and setting it again in onCurrentItemChanged
        // keeps the highlight on the centered item while the carousel is at rest.
        scrollView.setScrollStateChangeListener(new GsTsDiscreteScrollView.ScrollStateListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScrollStart(RecyclerView.ViewHolder holder, int position) {
                if (holder instanceof StyleViewHolder){
                    ((StyleViewHolder)holder).getView(R.id.gs_tsalbum_pic_style_content_img).setSelected(false);
                }
            }

            @Override
            public void onScrollEnd(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public void onScroll(float x) {

            }
        });
    }

    /**
     * poems is stored as passed, and like the listener and the layout id it is a plain field, so a
     * recreated instance lacks all three and is closed by the base class; width and height both
     * match the parent.
     */
    public static GsTsPoetStyleDialog getInstance(StyleActionListener listener, List<String> poems,int layoutId){
        GsTsPoetStyleDialog dialog = new GsTsPoetStyleDialog();
        dialog.listener = listener;
        dialog.poems = poems;
        dialog.mLayoutResId = layoutId;
        dialog.mIsWidthMatchParent = true;
        dialog.mIsHeightMatchParent = true;
        return dialog;
    }


    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        currentIndex = adapterPosition;
        // The instanceof check skips holders of other types, so only StyleViewHolder items are
        // highlighted.
        if (viewHolder instanceof StyleViewHolder){
            ((StyleViewHolder)viewHolder).getView(R.id.gs_tsalbum_pic_style_content_img).setSelected(true);
        }
    }

    /**
     * onConfirm and onSave receive the poem text at currentIndex, and onCancel is called after the
     * dialog has been dismissed.
     */
    public interface StyleActionListener{

        void onCancel();

        void onConfirm(String content);

        void onSave(String content);

    }
}
