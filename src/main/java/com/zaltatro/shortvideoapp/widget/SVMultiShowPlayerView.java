package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * The player of a multi-show item: plays the creator's part beside the participant's camera.
 */
public class SVMultiShowPlayerView extends SVPlayerView {

    public SVMultiShowPlayerView(Context context) {
        super(context);
    }

    public SVMultiShowPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVMultiShowPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
