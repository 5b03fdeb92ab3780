/*
 * Base class for the poet dialogs: subclasses set the size, position and layout flags, and this
 * class applies them. onCreateView turns off the title, cancel on outside touch and the back key,
 * then inflates mLayoutResId and passes the view to the subclass through
 * onCreateView(DialogViewHolder). onStart then sizes and places the window from the width, height
 * and bottom flags. The flags are read only in these callbacks, so they must be set before the
 * fragment is shown.
 */
package ctrip.android.destination.story.travelshot.publish.ui.poet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * <p>
 * description:
 * 对话框基类：处理窗口尺寸、位置与返回键
 */
public abstract class GsTsBaseFrgDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    //是否需要宽度填充屏幕
    protected boolean mIsWidthMatchParent;
    //是否需要高度填充屏幕
    protected boolean mIsHeightMatchParent;
    //对话框是否在屏幕底部添加
    protected boolean mIsBottomShow;
    //自定义布局
    protected int mLayoutResId;

    /**
     * Builders fill this callback slot; this class never calls it itself.
     */
    protected DialogListener iGsTsFrgDialogListenter;

    @Override
    public void onStart() {
        super.onStart();

        // Runs after onCreateView, so the window and its content already exist. A flag left false
        // gives WRAP_CONTENT: a dialog with only mIsWidthMatchParent set spans the screen width
        // and wraps its height.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        if (mIsWidthMatchParent) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        if (mIsHeightMatchParent) {
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        // Gravity changes only for bottom dialogs; otherwise the window keeps its default
        // position.
        if (mIsBottomShow) {
            params.gravity = Gravity.BOTTOM;
        }

        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A dialog the system recreated (rotation, process restore) has lost its builder's layout,
        // texts and listener, so it is closed instead of inflated.
        if (mLayoutResId == 0) {
            dismiss();
            return null;
        }
        //remove title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //点空白处dialog不消失
        getDialog().setCanceledOnTouchOutside(false);
        //监听返回按钮
        getDialog().setOnKeyListener(this);

        // The layout is inflated without attaching it to the container, and the returned root
        // becomes the dialog's content.
        View view = inflater.inflate(mLayoutResId, container, false);

        //返回一个ViewHolder；提供子类实现点击逻辑
        onCreateView(new DialogViewHolder(view));
        return view;
    }

    public GsTsBaseFrgDialog show(FragmentManager manager) {
        super.show(manager, "gsTsFrgDig");
        return this;
    }

    @Override
    public void dismiss() {
        // Allowing state loss means a click after the activity has saved its state closes the
        // dialog instead of throwing IllegalStateException. The subclasses' Outer.super.dismiss()
        // calls also end up here.
        super.dismissAllowingStateLoss();
    }

    protected abstract void onCreateView(DialogViewHolder viewHolder);

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // mask the back event
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both the down and up back events are consumed. With outside-touch cancel also off,
            // the dialog closes only through dismiss calls such as the subclasses' click handlers.
            return true;
        }
        return false;
    }

}
