/*
 * Shows a bottom sheet with a horizontal list of images and cancel and confirm buttons, reporting
 * the choice to a PoetImageAdapter.PoetImageListener. getInstance puts the layout id and the image
 * list in the arguments Bundle. onCreate reads them back and sets the full-width, bottom-aligned
 * flags, then the base class inflates the layout and onCreateView wires the list and buttons. The
 * listener is a plain field, so unlike the arguments it is not restored when the fragment is
 * recreated.
 */
package ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.dialogs;
import ctrip.android.destination.story.R;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.story.travelshot.publish.ui.poet.DialogViewHolder;
import ctrip.android.destination.story.travelshot.publish.ui.poet.dialogs.PoetImageAdapter;
import ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet.GsTsBaseFrgDialog;
import ctrip.android.destination.story.travelshot.widget.SpaceItemDecoration;
import ctrip.android.destination.story.travelshot.widget.adapter.ItemClickListener;
import ctrip.android.destination.story.video.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 底部弹窗
 */
public class GsTsPoetBottomDialog extends GsTsBaseFrgDialog implements ItemClickListener<GsImageInfo> {

    public static final String KEY_LAYOUT_ID = "key_layout_id";
    public static final String KEY_DATA_IMAGE = "key_data_image";

    /**
     * Starts empty so the adapter gets a list even when no arguments were set; the list from the
     * arguments replaces it in onCreate.
     */
    private List<GsImageInfo> imageList = new ArrayList<>();
    private RecyclerView recyclerView;
    private PoetImageAdapter.PoetImageListener listener;
    private PoetImageAdapter adapter;
    private DialogViewHolder viewHolder;

    public GsTsPoetBottomDialog() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsWidthMatchParent = true;
        mIsBottomShow = true;
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // A missing key reads as 0, which makes the base onCreateView dismiss the dialog
            // instead of inflating it.
            mLayoutResId = bundle.getInt(KEY_LAYOUT_ID);
            imageList = (ArrayList<GsImageInfo>) bundle.getSerializable(KEY_DATA_IMAGE);
        }
    }

    @Override
    protected void onCreateView(DialogViewHolder holder) {
        viewHolder = holder;
        recyclerView = viewHolder.getView(R.id.gs_tsalbum_pic_style_recy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // A spacing of 10dp, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(getContext(),10)));
        adapter = new PoetImageAdapter(getContext(), imageList,R.layout.gs_tsalbum_pic_style_img_item);
        recyclerView.setAdapter(adapter);

        holder.getView(R.id.gs_tsalbum_pic_style_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other dialogs, this one tells the listener before dismiss runs.
                if (listener != null){
                    listener.onCancel();
                }
                dismiss();
            }
        });

        holder.getView(R.id.gs_tsalbum_pic_style_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read from the adapter at click time and passed on as returned,
                // then the dialog closes.
                GsImageInfo imageInfo = adapter.getSelectedImage();
                if (listener != null){
                    listener.onImageSelected(imageInfo);
                }
                dismiss();
            }
        });
    }

    public static GsTsPoetBottomDialog getInstance(int layoutId, List<GsImageInfo> imageInfos,PoetImageAdapter.PoetImageListener listener){
        GsTsPoetBottomDialog dialog = new GsTsPoetBottomDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LAYOUT_ID,layoutId);
        // The cast requires callers to pass an ArrayList; any other List type throws
        // ClassCastException here.
        bundle.putSerializable(KEY_DATA_IMAGE, (ArrayList<GsImageInfo>)imageInfos);
        dialog.setArguments(bundle);
        dialog.listener = listener;
        dialog.mIsWidthMatchParent = true;
        dialog.mIsHeightMatchParent = false;
        return dialog;
    }



    @Override
    public void onItemClick(int position, GsImageInfo data) {

    }
}
