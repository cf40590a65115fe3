/*
 * Builds one TextView on first use, adds it centred to the activity's android.R.id.content frame,
 * and reuses it for every later change. Each onEffectChanged sets the name, shows the view and
 * re-posts a single hide runnable, so only the last change's timer counts. onHiddenChanged(true)
 * hides the view at once, and onDestroy cancels the pending hide.
 */
package com.zaltatro.shortvideoapp.module.soundeffect.delegate;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordFilterControl;

/**
 * Record-screen sticker: when the filter changes, the new filter's name shows in the middle of
 * the screen for a moment. Nothing shows while the record controls are hidden.
 */
public class SoundEffectConstants extends BaseDelegate {
    /**
     * Milliseconds the name stays up after the latest change.
     */
    private static final long SHOW_MS = 1500;

    private final RecordFilterControl control;
    private TextView sticker;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (sticker != null) {
                sticker.setVisibility(View.GONE);
            }
        }
    };

    public SoundEffectConstants(Activity activity, RecordFilterControl control) {
        super(activity);
        this.control = control;
    }

    /** index is the filter the recorder switched to. */
    public void onEffectChanged(int index) {
        FilterController filterController = control.getFilterController();
        // Drops the change while hidden, without a controller, or for an index outside
        // 0..getCount()-1, for example -1 or getCount() itself.
        if (isHidden || filterController == null || index < 0 || index >= filterController.getCount()) {
            return;
        }
        TextView view = obtainSticker();
        if (view == null) {
            return;
        }
        view.setText(filterController.getName(index));
        view.setVisibility(View.VISIBLE);
        // Cancelling first keeps just one pending hide: a switch at 0 ms and another at 1000 ms
        // keep the name up until 2500 ms.
        view.removeCallbacks(hideRunnable);
        view.postDelayed(hideRunnable, SHOW_MS);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hides the view directly; a hide already posted stays queued and later only sets GONE
            // again.
            hideRunnable.run();
        }
    }

    @Override
    public void onDestroy() {
        if (sticker != null) {
            sticker.removeCallbacks(hideRunnable);
        }
        super.onDestroy();
    }

    private TextView obtainSticker() {
        // When the activity or its content frame is missing, null is returned and nothing is
        // cached, so the next change tries again.
        if (sticker == null) {
            Activity activity = getActivity();
            if (activity == null) {
                return null;
            }
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content == null) {
                return null;
            }
            sticker = new TextView(activity);
            sticker.setTextColor(Color.WHITE);
            sticker.setTextSize(24);
            sticker.setShadowLayer(4, 0, 0, Color.BLACK);
            sticker.setVisibility(View.GONE);
            content.addView(sticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return sticker;
    }
}
