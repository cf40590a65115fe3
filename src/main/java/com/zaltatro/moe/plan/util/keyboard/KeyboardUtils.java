package com.zaltatro.moe.plan.util.keyboard;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    private static int receiverFlag;

    public static void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) AppHolder.getApplication2().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // toggleSoftInput flips the current state, so this hides the keyboard if it is already
        // showing.
        imm.toggleSoftInput(0, 0);
    }

}
