package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** A one-line text that scrolls sideways when it is too long to fit. */
public class MarqueeTextView extends TextView {
    private boolean marquee = true;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setMarqueeRepeatLimit(-1);
        setEnableMarquee(true);
    }

    /** Scrolls the text when true; cuts it with an ellipsis when false. */
    public void setEnableMarquee(boolean enable) {
        marquee = enable;
        setEllipsize(enable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        setSelected(enable);
    }

    /** The marquee runs only in a focused (or selected) view: report focus while it is on. */
    @Override
    public boolean isFocused() {
        return marquee || super.isFocused();
    }
}
