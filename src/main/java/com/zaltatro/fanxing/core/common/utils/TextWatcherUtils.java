package com.zaltatro.fanxing.core.common.utils;

import android.text.Editable;
import android.text.TextWatcher;

/** Text watchers with empty callbacks, so callers override only what they need. */
public class TextWatcherUtils {

    public static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
