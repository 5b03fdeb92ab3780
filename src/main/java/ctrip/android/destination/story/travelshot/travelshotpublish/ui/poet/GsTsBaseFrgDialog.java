/*
 * Provides the shared setup for the publish flow's dialogs. Subclasses fill mLayoutResId and the
 * size and placement flags before the dialog is shown. onCreateView inflates that layout and hands
 * it to the subclass's onCreateView(DialogViewHolder) for binding, and onStart then applies the
 * flags to the dialog window. Back key presses and outside touches are both ignored, so the dialog
 * closes through dismiss calls from the code, and dismiss tolerates being called after state has
 * been saved.
 */
package ctrip.android.destination.story.travelshot.travelshotpublish.ui.poet;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import ctrip.android.destination.story.travelshot.publish.ui.poet.DialogViewHolder;

/**
 * Function: 封装DialogFragment基类
 */
public abstract class GsTsBaseFrgDialog extends DialogFragment implements DialogInterface.OnKeyListener {


    protected GsTsFrgDialogListener iGsTsFrgDialogListenter;
    protected int mLayoutResId;

    protected boolean mIsBottomShow;
    protected boolean mIsHeightMatchParent;
    protected boolean mIsWidthMatchParent;

    /**
     * Runs each time the dialog starts, after onCreateView, so the flags must be set before
     * showing. Without mIsBottomShow the gravity is left as the window has it, and the transparent
     * background leaves only the inflated layout's own background visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (mIsWidthMatchParent){
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (mIsHeightMatchParent){
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        if (mIsBottomShow){//底部展示
            params.gravity = Gravity.BOTTOM;
        }
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
        // The title feature must be requested before the inflated view becomes the dialog's
        // content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(this);
        View v = inflater.inflate(mLayoutResId, container, false);
        onCreateView(new DialogViewHolder(v));
        return v;
    }

    protected abstract void onCreateView(DialogViewHolder viewHolder);

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes both the down and the up event of the back key, so back never cancels the
        // dialog; other keys fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    public  GsTsBaseFrgDialog show(FragmentManager fragmentManager) {
        super.show(fragmentManager, "gsTsFrgDig");
        return this;
    }

    @Override
    public void dismiss() {
        // Allowing state loss keeps a click or callback that arrives after onSaveInstanceState
        // from throwing.
        super.dismissAllowingStateLoss();
    }
}
