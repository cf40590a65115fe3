/*
 * Shows a camera zoom tip a limited number of times across app runs, with the count of past
 * showings kept in prefs. scheduleShow waits 2 seconds; then, if enabled, it increments and saves
 * the count, shows the tip with a bouncing animation and hides it 2 seconds later. hide cancels
 * anything pending and hides the tip at once. If the limit is already reached at construction, the
 * tip view is never inflated and no call shows anything.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.allinone.base.log.prefs.PrefsHelper;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideoapp.R;

public class ZoomTipsController {
    private View tipsView;
    private boolean enabled;
    private String tipsKey = "";
    private int shownCount = 0;
    /**
     * Tips stop after three showings; the constructor and scheduleShow both compare against this
     * value.
     */
    private int maxShowCount = 3;

    /**
     * enabled is checked when the delay ends, not when the showing is scheduled, so disabling
     * within the 2 seconds suppresses the showing without counting it.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (enabled) {
                shownCount++;
                // Saved before showing, so the showing counts even if the app ends before the tip
                // hides.
                PrefsHelper.putValue(AppContext.getContext(), tipsKey, shownCount);
                setTipsVisible(true);
                handler.postDelayed(hideRunnable, 2000);
            }
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * Declared after the runnables but only used when they run, by which time it is set.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ZoomTipsController(View root) {
        // A stored value that is not an Integer leaves the count at 0.
        Object count = PrefsHelper.getValue(AppContext.getContext(), tipsKey, 0);
        if (count != null && count instanceof Integer) {
            shownCount = (Integer) count;
        }

        // Example: a stored count of 2 is below 3, so the stub is inflated; at 3 it is not, and
        // tipsView stays null.
        if (shownCount < maxShowCount && tipsView == null) {
            ViewStub viewStub = (ViewStub) root.findViewById(R.id.vs_camera_zoom_tips_layout);
            tipsView = viewStub.inflate();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void scheduleShow() {
        if (shownCount >= maxShowCount) {
            return;
        }
        // Clearing both first makes repeated calls restart the 2 second wait instead of stacking
        // showings.
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(showRunnable, 2000L);
    }

    public void hide() {
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(hideRunnable);
        setTipsVisible(false);
    }

    private void setTipsVisible(boolean isVisible) {
        if (tipsView != null) {
            tipsView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (isVisible) {
                startAnimation();
            } else {
                stopAnimation();
            }
        }
    }

    private void startAnimation() {
        if (tipsView == null) {
            return;
        }
        View tips = tipsView.findViewById(R.id.tv_record_camera_zoom_tips);
        // Moves the text from 20% of its height above its place to 20% below it.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0.2f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(1000L);//动画持续时间，单位是毫秒
        anim.setRepeatMode(Animation.REVERSE);
        // With reverse mode, the text bounces back and forth until stopAnimation clears the
        // animation.
        anim.setRepeatCount(Integer.MAX_VALUE);
        tips.startAnimation(anim);
    }

    private void stopAnimation() {
        if (tipsView == null) {
            return;
        }
        View tips = tipsView.findViewById(R.id.tv_record_camera_zoom_tips);
        tips.clearAnimation();
    }
}
