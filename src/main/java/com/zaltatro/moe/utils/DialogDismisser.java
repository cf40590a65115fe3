package com.zaltatro.moe.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Closes a dialog without the crash that dismissing it after its activity is gone would cause.
 */
public class DialogDismisser {

    public static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.dismiss();
    }
}
