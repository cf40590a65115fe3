package com.zaltatro.moe.widget.textview;

import android.text.Spannable;
import android.text.util.Linkify;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Link patterns of the app's texts.
 */
public class LinkPatterns {

    /** Web addresses (http, https or a bare domain). */
    public static final Pattern pattern = Patterns.WEB_URL;

    /**
     * Turns the links of the kinds in mask (Linkify flags, 1 = web addresses) into clickable
     * spans. Returns whether any link was found.
     */
    public static boolean addLinks(Spannable text, int mask) {
        return Linkify.addLinks(text, mask);
    }
}
