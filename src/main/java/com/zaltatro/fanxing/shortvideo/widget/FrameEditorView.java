package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** Seek bar of the multi-show frame editor; it reports its changes to an OnSeekListener. */
public class FrameEditorView extends SeekBar {

    /** Receives the frame editor's seek changes. */
    public interface OnSeekListener extends SeekBar.OnSeekBarChangeListener {
    }

    public FrameEditorView(Context context) {
        super(context);
    }

    public FrameEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
