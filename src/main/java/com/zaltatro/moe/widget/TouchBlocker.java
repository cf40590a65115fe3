package com.zaltatro.moe.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch on the view it is set on, so touches on a dialog's content do not reach
 * what lies behind it (such as the outside area that closes the dialog).
 */
public class TouchBlocker implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
