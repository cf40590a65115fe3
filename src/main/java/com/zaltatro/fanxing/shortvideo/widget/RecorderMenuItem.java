package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A menu entry of the recorder (icon and label); disabled entries are dimmed and take no clicks. */
public class RecorderMenuItem extends LinearLayout {

    public RecorderMenuItem(Context context) {
        super(context);
    }

    public RecorderMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnable(boolean enable) {
        setEnabled(enable);
        setAlpha(enable ? 1f : 0.4f);
    }
}
