/*
 * An active frame that receives vertical scroll deltas from a RecyclerView and can have scrolling
 * switched on or off.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import android.support.v7.widget.RecyclerView;

import com.zaltatro.shortvideo.common.frame.ActiveFrame;

public interface ScrollFrame extends ActiveFrame {
    void onScrolled(RecyclerView recyclerView, int dy);

    void setScrollEnabled(boolean isEnable);

    boolean isScrollEnabled();
}
