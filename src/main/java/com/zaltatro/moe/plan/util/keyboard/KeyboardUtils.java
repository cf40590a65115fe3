/*
 * Shows the soft keyboard through the Application's InputMethodManager. ShowWhenHiddenReceiver is
 * a ResultReceiver that calls showSoftInput again when the input method reports it is hidden.
 */
package com.zaltatro.moe.plan.util.keyboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    private static int receiverFlag;

    public static void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) AppHolder.getApplication().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // toggleSoftInput flips the current state, so if the keyboard is already visible this call
        // hides it.
        imm.toggleSoftInput(0, 0);
    }

    static final class ShowWhenHiddenReceiver extends ResultReceiver {
        @Override
        protected void onReceiveResult(int resultCode, Bundle inputData) {
            if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN
                    || resultCode == InputMethodManager.RESULT_HIDDEN) {
                KeyboardUtils.showSoftInput();
            }
        }

        protected ShowWhenHiddenReceiver() {
            // With a null Handler the result is delivered on whatever thread sends it, not posted
            // to a looper.
            super((Handler) null);
        }
    }

}
