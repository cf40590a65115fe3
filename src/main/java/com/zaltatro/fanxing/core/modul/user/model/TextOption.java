/*
 * Text entry with an optional index that stays at -1 when only the text is given.
 */
package com.zaltatro.fanxing.core.modul.user.model;

public class TextOption {

    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;

    public TextOption(String text) {
        this.text = text;
    }

    public TextOption(String text, int idx) {
        this.text = text;
        this.index = idx;
    }

    public String text;

    public int index = -1;
}
