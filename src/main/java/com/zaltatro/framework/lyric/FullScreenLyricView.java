package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-screen lyric: the rows around the sung one fill the view, long rows wrapping.
 */
public class FullScreenLyricView extends LyricView {

    public FullScreenLyricView(Context context) {
        this(context, null);
    }

    public FullScreenLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreenLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLyricSplited(true);
    }
}
