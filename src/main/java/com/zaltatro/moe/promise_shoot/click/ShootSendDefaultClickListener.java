/*
 * On a debounced click, reads the target user id from the clicked view's tag, reports a home event
 * click and opens ShootSendActivity for that user, passing 0.
 */
package com.zaltatro.moe.promise_shoot.click;

import android.view.View;

import com.zaltatro.moe.analytics.HomeTracker;
import com.zaltatro.moe.promise_shoot.ui.ShootSendActivity;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

public class ShootSendDefaultClickListener extends DebouncedClickListener {
    @Override
    public void onDebouncedClick(View v) {
        // The tag must hold an Integer: a missing tag fails on unboxing and any other type fails
        // the cast.
        int userID = (Integer) v.getTag();
        HomeTracker.reportHomeEventClick();
        ShootSendActivity.toStartActivity(v.getContext(), 0, userID);
    }
}
