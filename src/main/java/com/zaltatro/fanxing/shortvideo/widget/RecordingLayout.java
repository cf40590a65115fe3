/*
 * Shows a pulsing frame through a record cycle: start makes it visible, onRecordStart adds an
 * endless fade, onRecordStop ends the fade but leaves it visible, and reset hides it.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/** Shown around the record button while a long-press recording runs; it pulses while running. */
public class RecordingLayout extends FrameLayout {

    public RecordingLayout(Context context) {
        super(context);
    }

    public RecordingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the layout, ready to record. */
    public void start() {
        setVisibility(View.VISIBLE);
    }

    public void onRecordStart() {
        setVisibility(View.VISIBLE);
        // Opacity goes from 1 to 0.4 over 500ms and back again, repeating until clearAnimation.
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.4f);
        pulse.setDuration(500);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        startAnimation(pulse);
    }

    public void onRecordStop() {
        clearAnimation();
    }

    public void reset() {
        clearAnimation();
        // GONE also takes it out of the layout, unlike onRecordStop, which leaves it shown.
        setVisibility(View.GONE);
    }
}
