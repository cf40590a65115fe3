package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Desktop lyric: two lines, the sung row on one and the next row on the other, or the sung row
 * alone in single-line mode.
 */
public class DeskLyricView extends LyricView {

    public DeskLyricView(Context context) {
        this(context, null);
    }

    public DeskLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeskLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLineMode(2);
    }

    public void setSingleLine(boolean singleLine) {
        setLineMode(singleLine ? 1 : 2);
        setMaxRows(singleLine ? 1 : 0);
    }
}
