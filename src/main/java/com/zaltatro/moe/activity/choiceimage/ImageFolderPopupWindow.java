package com.zaltatro.moe.activity.choiceimage;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The list of image folders that drops down below the picker's title bar.
 */
public class ImageFolderPopupWindow extends PopupWindow {

    private final Activity activity;
    private final View anchor;

    public ImageFolderPopupWindow(Activity activity, View contentView, View anchor) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        this.anchor = anchor;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Shows the list below the anchor; nothing happens once the activity is finishing.
     */
    public void showPopup() {
        if (activity.isFinishing() || isShowing()) {
            return;
        }
        showAsDropDown(anchor);
    }
}
