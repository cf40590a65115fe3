/*
 * Click listener that forwards a click to onDebouncedClick only when more than intervalMillis, 800
 * by default, have passed since the last forwarded click.
 */
package com.zaltatro.moe.widget.listener;

import android.view.View;

/**
 * description:  防抖点击事件
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private final String TAG = "OnClickEvent";

    // two clicks interval
    private int intervalMillis = 800;

    public DebouncedClickListener() {

    }

    public DebouncedClickListener(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }


    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Dropped clicks leave lastClickTime unchanged: at 800 ms, clicks at 1000, 1700 and 1900
        // forward only the first and third.
        if (Math.abs(currentTime - lastClickTime) <= intervalMillis) {
            return;
        }
        lastClickTime = currentTime;
        onDebouncedClick(v);
    }

    /**
     * 防抖的点击事件
     */
    public abstract void onDebouncedClick(View v);


}
