package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Lock-screen lyric: the sung row and the ones after it, long rows wrapping.
 */
public class LockScreenLyricView extends LyricView {

    public LockScreenLyricView(Context context) {
        this(context, null);
    }

    public LockScreenLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreenLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLyricSplited(true);
        setMaxRows(3);
    }
}
