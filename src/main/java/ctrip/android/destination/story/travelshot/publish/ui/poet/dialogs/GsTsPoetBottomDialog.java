/*
 * Bottom-anchored, full-width dialog that shows a horizontal strip of images and reports the one
 * picked. getInstance puts the layout id and image list into fragment arguments and keeps the
 * listener in a field. onCreate reads the arguments back and sets the width and bottom flags, and
 * onCreateView builds the RecyclerView with a PoetImageAdapter and wires two buttons that call
 * onCancel or onImageSelected before closing. Layout and images come from the arguments, so they
 * survive recreation of the fragment; the listener field does not.
 */
package ctrip.android.destination.story.travelshot.publish.ui.poet.dialogs;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.story.travelshot.publish.ui.poet.DialogViewHolder;
import ctrip.android.destination.story.travelshot.publish.ui.poet.GsTsBaseFrgDialog;
import ctrip.android.destination.story.travelshot.widget.SpaceItemDecoration;
import ctrip.android.destination.story.travelshot.widget.adapter.ItemClickListener;
import ctrip.android.destination.story.video.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * description:
 * 照片选择对话框；从底部弹出，接受一个照片集合，展示照片信息
 */
public class GsTsPoetBottomDialog extends GsTsBaseFrgDialog implements ItemClickListener<GsImageInfo> {

    public static final String KEY_DATA_IMAGE = "key_data_image";
    public static final String KEY_LAYOUT_ID = "key_layout_id";

    private RecyclerView recyclerView;
    private List<GsImageInfo> images = new ArrayList<>();
    private DialogViewHolder holder;
    private PoetImageAdapter adapter;
    private PoetImageAdapter.PoetImageListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so mLayoutResId has already been read from the
        // arguments when the base class checks it for zero.
        this.mIsWidthMatchParent = true;
        this.mIsBottomShow = true;

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mLayoutResId = bundle.getInt(KEY_LAYOUT_ID);
            // Without arguments the list stays empty and mLayoutResId stays 0, so the base class
            // dismisses the dialog instead of inflating a layout.
            images = (ArrayList<GsImageInfo>) bundle.getSerializable(KEY_DATA_IMAGE);
        }
    }

    @Override
    protected void onCreateView(DialogViewHolder viewHolder) {
        holder = viewHolder;
        recyclerView = (RecyclerView) holder.findView(1141506227);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The item spacing is 10 dp, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(getContext(), 10)));
        adapter = new PoetImageAdapter(getContext(), images, 1141047334);
        recyclerView.setAdapter(adapter);

        viewHolder.findView(1141506226).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the listener is called before dismissing, the reverse order of the confirm
                // and error dialogs.
                if (listener != null) {
                    listener.onCancel();
                }
                GsTsPoetBottomDialog.super.dismiss();
            }
        });

        viewHolder.findView(1141506228).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GsImageInfo info = adapter.getSelectedImage();
                if (listener != null) {
                    listener.onImageSelected(info);
                }
                GsTsPoetBottomDialog.super.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(int position, GsImageInfo data) {

    }

    public static GsTsPoetBottomDialog getInstance(int layoutId,
                                                   List<GsImageInfo> images,
                                                   PoetImageAdapter.PoetImageListener listener) {
        GsTsPoetBottomDialog dialog = new GsTsPoetBottomDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LAYOUT_ID, layoutId);
        // The cast requires callers to pass an ArrayList; any other List type throws
        // ClassCastException here.
        bundle.putSerializable(KEY_DATA_IMAGE, (ArrayList<GsImageInfo>) images);
        dialog.setArguments(bundle);
        dialog.listener = listener;
        dialog.mIsWidthMatchParent = true;
        dialog.mIsHeightMatchParent = false;
        return dialog;
    }

}
