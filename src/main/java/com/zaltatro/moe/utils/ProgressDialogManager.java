/*
 * Keeps at most one LoadingDialog2 per instance: showDialog dismisses any previous dialog and
 * shows a new one, and hideDialog dismisses it only while it is showing. setDismissListener
 * affects only the current dialog, so it must be called after showDialog, and a later showDialog
 * creates a dialog without the listener.
 */
package com.zaltatro.moe.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.zaltatro.moe.widget.dialog.LoadingDialog2;

public class ProgressDialogManager {
    private Context context;
    LoadingDialog2 loadingDialog;
    public ProgressDialogManager(Context context) {
        this.context = context;
    }
    public void showDialog(){
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog2(context);
        loadingDialog.show();
    }

    public void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        if (loadingDialog != null) {
            loadingDialog.setOnDismissListener(listener);
        }
    }
}
