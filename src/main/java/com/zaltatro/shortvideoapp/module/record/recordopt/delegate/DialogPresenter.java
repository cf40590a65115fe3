/*
 * Base for panels shown as a bottom-anchored dialog instead of an inline view. The first show
 * calls initView, which builds a ThemedDialog as wide as the screen with no dimming behind it. It
 * keeps the window in immersive full-screen mode and sets the content from the subclass's
 * createContentView. show and hide then show or dismiss the dialog and swallow any exception,
 * while onShow and onCancel update isHidden and forward to an optional DialogListener. onDestroy
 * dismisses the dialog and drops the system UI listener.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

public abstract class DialogPresenter<T extends FrameStateRestorer> extends BasePresenter<T> implements DialogInterface.OnCancelListener, DialogInterface.OnShowListener {
    protected Dialog dialog;
    private DialogListener listener;


    public DialogPresenter(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        Context ctx = getContext();
        View contentView = createContentView();

        int width = DisplayUtils.getScreenWidth(ctx);

        dialog = new ThemedDialog(ctx,
                R.style.Fx_Sv_Sense_Ar_Dialog);

        Window window = dialog.getWindow();
        if (window != null) {
            final View decor_view = window.getDecorView();
            decor_view.setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams params = window.getAttributes();
            // Clears FLAG_DIM_BEHIND so the content behind the dialog is not darkened.
            params.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            params.gravity = Gravity.BOTTOM;
            params.width = width;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19; older versions get the same
            // layout, fullscreen and hide-navigation flags plus SYSTEM_UI_FLAG_LOW_PROFILE
            // instead.
            int visibility = (Build.VERSION.SDK_INT >= 19) ?
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION :
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;

            decor_view.setSystemUiVisibility(visibility);

            // re-apply the immersive flags whenever the system changes them
            final int uiVisibility = visibility;
            // The value is copied into uiVisibility because the callback's own parameter is also
            // named visibility and would shadow the outer local.
            decor_view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    decor_view.setSystemUiVisibility(uiVisibility);
                }

            });
        }

        if (contentView != null)
            dialog.setContentView(contentView);
        dialog.setOnCancelListener(this);
        dialog.setOnShowListener(this);
        if (contentView != null) {
            dialog.setContentView(contentView);
        }
        // Touching outside cancels the dialog, which goes through onCancel and sets isHidden
        // without calling hide, so mView's visibility is left as it was.
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        super.hide();
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // hide runs first, dismissing the dialog before the base cleanup; the listener is cleared
        // afterwards so later system UI changes stop re-applying the flags.
        hide();
        super.onDestroy();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.getDecorView().setOnSystemUiVisibilityChangeListener(null);
            }
        }
    }


    protected abstract View createContentView();


    @Override
    public void onShow(DialogInterface dialog) {
        // Called once the dialog is actually on screen, so listeners hear about it after showing
        // rather than when show is requested.
        isHidden = false;
        if (listener != null)
            listener.onDialogShow();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        isHidden = true;
        if (listener != null)
            listener.onDialogCancel();
    }


    public void setListener(DialogListener listener) {
        this.listener = listener;
    }


    public interface DialogListener {
        void onDialogShow();

        void onDialogCancel();
    }

}
