package com.zaltatro.moe.plan.util.keyboard;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

final class KeyboardUtils$1 extends ResultReceiver {
    @Override
    protected void onReceiveResult(int resultCode, Bundle inputData) {
        // Shows the keyboard again only when the result says it is hidden or stayed hidden.
        if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN
                || resultCode == InputMethodManager.RESULT_HIDDEN) {
            KeyboardUtils.showSoftInput();
        }
    }

    protected KeyboardUtils$1() {
        // No handler, so onReceiveResult runs on whichever thread delivers the result.
        super((Handler) null);
    }
}
