/*
 * Copies text to the system clipboard as a plain-text clip labelled "text", and does nothing when
 * the context, the text or the clipboard service is null.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardUtil {

    public static void copyText(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Replaces whatever clip was there before.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
