package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The karaoke lyric of the singing screens: an EventLyricView as it is.
 */
public class KtvBaseLyricView extends EventLyricView {

    public KtvBaseLyricView(Context context) {
        this(context, null);
    }

    public KtvBaseLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KtvBaseLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
