/*
 * Follows the same flow as ShootSendDefaultClickListener, but reports a gift click and opens
 * ShootSendActivity passing 1.
 */
package com.zaltatro.moe.promise_shoot.click;

import android.view.View;

import com.zaltatro.moe.analytics.HomeTracker;
import com.zaltatro.moe.promise_shoot.ui.ShootSendActivity;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

public class ShootSendPromiseClickListener extends DebouncedClickListener {
    @Override
    public void onDebouncedClick(View v) {
        // The tag set by ShootCoserTopAdapter must hold an Integer, or the unboxing cast throws.
        int userID = (Integer) v.getTag();
        HomeTracker.reportHomeGiftClick();
        ShootSendActivity.toStartActivity(v.getContext(), 1, userID);
    }
}
