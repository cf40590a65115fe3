/*
 * Counts down on a TextView: each tick disables it and shows the remaining whole seconds through
 * the format string, and the finish re-enables it and restores the text captured at construction.
 * The view is held weakly, and a tick after it has been collected cancels the timer.
 */
package com.zaltatro.moe.login.helper;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class TextCountDownTimer extends CountDownTimer {

    private String format; //倒计时显示格式,须包含%d占位符
    private CharSequence originalText;
    private Reference<TextView> viewRef;

    public TextCountDownTimer(TextView textView, long millisInFuture, long countDownInterval) {
        this(textView, millisInFuture, countDownInterval, null);
    }

    public TextCountDownTimer(TextView textView, long millisInFuture, long countDownInterval, String format) {
        super(millisInFuture, countDownInterval);

        // A null or empty format falls back to %d秒.
        this.format = TextUtils.isEmpty(format) ? "%d秒" : format;
        // Captured once here, so the view must already show its idle label when the timer is
        // built.
        this.originalText = textView.getText();
        this.viewRef = new WeakReference<TextView>(textView);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates: 59500 ms left shows 59秒.
        int remainTime = (int) (millisUntilFinished / 1000);
        TextView textView = viewRef.get();
        if (textView != null) {
            textView.setEnabled(false);
            textView.setText(String.format(format, remainTime));
        } else {
            cancel();
        }
    }

    @Override
    public void onFinish() {
        // If the view is gone, finishing does nothing.
        TextView textView = viewRef.get();
        if (textView != null) {
            textView.setEnabled(true);
            textView.setText(originalText);
        }
    }
}
