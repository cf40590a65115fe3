/*
 * A Scroller whose two startScroll overloads both hand the platform Scroller the duration field,
 * so every scroll started through it lasts that many milliseconds. The field is 1500 by default
 * and can be changed through setDuration or directly, and the change applies to scrolls started
 * afterwards.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** Always scrolls with the configured duration, ignoring the requested one. */
public class FixedDurationScroller extends Scroller {

    public int duration = 1500;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration parameter is dropped in favour of this.duration, and the four-argument
        // overload routes here too.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
