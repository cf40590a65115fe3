/*
 * TextSwitcher that rotates through a list of TextProviders, showing each item's text as HTML.
 * SwitchHandler keeps one pending message 1: each one shows the next text and posts another after
 * intervalMs, until stopSwitch or detaching removes it. The handler holds the switcher weakly, so
 * a collected switcher ends the chain.
 */
package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextSwitcher;

import com.zaltatro.shortvideo.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SvTxtSwitcher extends TextSwitcher {
    public interface TextProvider {
        String getText();
    }

    private static class SwitchHandler extends Handler {
        private int intervalMs = 1000;

        private WeakReference<SvTxtSwitcher> switcherRef;

        public SwitchHandler(SvTxtSwitcher switcher) {
            switcherRef = new WeakReference<>(switcher);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                switchText();
            }
        }

        private void switchText() {
            SvTxtSwitcher svTxtSwitcher = switcherRef.get();
            if (svTxtSwitcher == null) return;
            svTxtSwitcher.showNextText();
            scheduleNext();
        }

        /**
         * Removing the pending message first keeps at most one tick queued, so calling startSwitch
         * again does not speed up the rotation.
         */
        private void scheduleNext() {
            removeMessages(1);
            sendEmptyMessageDelayed(1, intervalMs);
        }

        private void cancelNext() {
            removeMessages(1);
        }

        /**
         * Clamps to 1000..10000 ms, so 500 becomes 1000 and 20000 becomes 10000, and returns the
         * value kept; a tick already queued keeps its old delay.
         */
        public int setIntervalMs(int intervalMs) {

            if (intervalMs < 1000) {
                intervalMs = 1000;
            }
            if (intervalMs > 10000) {
                intervalMs = 10000;
            }

            if (this.intervalMs != intervalMs) {
                this.intervalMs = intervalMs;
            }

            return this.intervalMs;
        }
    }

    private SwitchHandler switchHandler;
    private CopyOnWriteArrayList<SvTxtSwitcher.TextProvider> items;
    /**
     * Never reset, not even by setSvTxts, so a new list continues from the old count: a count of 5
     * with three items shows index 2.
     */
    private int currentIndex;
    private String placeholderText;

    public SvTxtSwitcher(Context context) {
        super(context);
        initView(context);
    }

    public SvTxtSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopSwitch();
    }

    private void initView(Context context) {
        switchHandler = new SwitchHandler(this);
        items = new CopyOnWriteArrayList<>();
        placeholderText = "";
        setScheduleMs(2000);
        // Any failure setting the animations is ignored.
        try {
            setInAnimation(context, R.anim.sv_vertical_tv_fade_in);
            setOutAnimation(context, R.anim.sv_vertical_tv_fade_out);
        } catch (Throwable e) {
            //never mind.
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<? extends TextProvider> getSvTxts() {
        return items;
    }

    public void setSvTxts(List<? extends TextProvider> items) {
        // Null or empty input keeps the current items and timer.
        if (items == null || items.isEmpty()) return;
        stopSwitch();
        this.items.clear();
        this.items.addAll(items);
        startSwitch();
    }

    public void setScheduleMs(int scheduleMs) {
        switchHandler.setIntervalMs(scheduleMs);
    }

    private void showNextText() {
        if (items.isEmpty()) {
            setText(placeholderText);
            return;
        }
        int index = (currentIndex++) % items.size();
        TextProvider textProvider = items.get(index);
        // A null provider shows nothing new, though the index still advances; a null text shows as
        // empty.
        if (textProvider != null) {
            String txt = textProvider.getText();
            if (txt == null) txt = "";
            setText(Html.fromHtml(txt));
        }
    }

    public void stopSwitch() {
        if (switchHandler != null) {
            switchHandler.cancelNext();
        }
    }

    public void startSwitch() {
        if (switchHandler != null && !items.isEmpty()) {
            // Shows the first text at once rather than after one interval.
            switchHandler.switchText();
        }
    }
}
