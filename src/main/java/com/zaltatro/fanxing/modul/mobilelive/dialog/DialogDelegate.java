/*
 * Base for player delegates that show one dialog at a time, built from a content view the subclass
 * supplies. showDialog and showDialogWithOptions fill in defaults (bottom gravity, opaque
 * background) and end in showDialogAt. That method replaces any previous dialog, builds a new one
 * through createDialog and forwards its show and dismiss events to the two hooks. The returned
 * dialog is not shown here; the caller must show it. onDestroy dismisses whatever dialog is
 * current.
 */
package com.zaltatro.fanxing.modul.mobilelive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.delegate.BasePlayerDelegate;

public abstract class DialogDelegate extends BasePlayerDelegate {

    protected Dialog dialog;

    public DialogDelegate(Activity activity) {
        super(activity);

    }

    /**
     * 子类应该实现此回调
     */
    protected void onDialogDismiss(DialogInterface dialog) {
    }

    /**
     * 子类应该实现此回调
     */
    protected void onDialogShow(DialogInterface dialog) {
    }

    /**
     * 创建dialog显示的contentView,子类必须实现此函数
     */
    protected abstract View createContentView();

    protected Dialog showDialog(int width, int height, boolean dimBackground) {
        return showDialogWithOptions(width, height, dimBackground, false);
    }

    protected Dialog showDialogWithOptions(int width, int height, boolean dimBackground, boolean transparent) {
        return showDialogAt(width, height, Gravity.BOTTOM, dimBackground, transparent);
    }

    protected Dialog showDialogAt(int width, int height, int gravity, boolean dimBackground, boolean transparent) {
        // The old dialog's listeners are detached before it is dismissed, so replacing a dialog
        // does not fire onDialogDismiss for the one being dropped.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.setOnShowListener(null);
        }
        dismissDialog();
        View content = createContentView();
        // createContentView may return a view still attached to the previous dialog. Android
        // refuses to add a view that already has a parent, so it is detached first.
        if (content.getParent() != null) {
            ViewGroup parent = (ViewGroup) content.getParent();
            parent.removeView(content);
        }
        dialog = createDialog(content, width, height, gravity, dimBackground, transparent);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismiss(dialog);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onDialogShow(dialog);
            }
        });
        return dialog;
    }

    protected Dialog createDialog(View content, int width, int height, int gravity, boolean dimBackground, boolean transparent) {
        Dialog dialog = new ThemedDialog(mActivity, R.style.Fanxing_LiveRoom_Dialog);
        // Touching outside closes the dialog, which reaches onDialogDismiss through the listener
        // set in showDialogAt.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(content);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams wl = win.getAttributes();
        // Only the dim flag is removed; the other window flags from the theme stay as they are.
        if (!dimBackground) {
            wl.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND; //设置背景不变暗
        }
        wl.gravity = gravity;
        // Width and height go straight into the layout params, so constants such as MATCH_PARENT
        // or WRAP_CONTENT work as well as pixel sizes.
        wl.width = width;
        wl.height = height;
        win.setAttributes(wl);
        if (transparent) {
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        // Returns false before the first showDialogAt and after the current dialog is dismissed.
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }


}
