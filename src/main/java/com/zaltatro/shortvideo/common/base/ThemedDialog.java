package com.zaltatro.shortvideo.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * A dialog with a given theme that does not show or dismiss while its activity is finishing or
 * gone, so a late call from a callback does not crash with a leaked or dead window.
 */
public class ThemedDialog extends Dialog {

    public ThemedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private boolean isHostAlive() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    @Override
    public void show() {
        if (isHostAlive()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // the window was already removed along with its activity
        }
    }
}
