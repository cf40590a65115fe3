/*
 * Shows a single reusable popup with a line of text centred just above an anchor view, and
 * dismisses it automatically after a timed delay. The popup is inflated on the first show and
 * kept. The timer is created when a show starts and cleared by the popup's dismiss listener, so
 * each later show builds a new timer with that call's duration. showTip and showText differ only
 * in the text source and the requested timing.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;

/**
 * 界面提示泡泡
 */
public class TipPopup {
    private PopupWindow popup;
    private int popupWidth, popupHeight;
    /**
     * Shared by both show methods and by the dismiss listener that cancels and clears it.
     */
    private CountDownTimer dismissTimer;


    public void showTip(View anchor, int tipResId){
        if(anchor == null) {
            return;
        }
        if (popup == null) {
            initPopup(anchor.getContext());
        }

        TextView tvTip = popup.getContentView().findViewById(R.id.text_tv);
        // The text is updated before the showing check, so a popup that is already visible only
        // changes its text, without moving or restarting its timer.
        tvTip.setText(tipResId);

        if (popup.isShowing()) {
            return;
        }

        View content = popup.getContentView();
        // A measure spec of 0 is UNSPECIFIED, so the content reports its natural size before it is
        // attached.
        content.measure(0, 0);
        popupHeight = content.getMeasuredHeight();
        popupWidth = content.getMeasuredWidth();

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centres the popup on the anchor in window coordinates and sets its bottom at the
        // anchor's top. For example, anchor x 100 and width 200 with a popup width of 120 gives
        // 100 + 100 - 60 = 140.
        int offsetX = (int) (location[0] + anchor.getWidth() / 2 - popupWidth / 2f);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, location[1] - popupHeight);

        // 10秒后自动关闭
        startDismissTimer(10000, 1000);
    }

    public void dismiss(){
        if(popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }


    private void initPopup(Context context){
        if(popup == null) {
            popup = new SafePopupWindow();
            // A transparent background is set alongside outside-touchable so that touches outside
            // the popup can close it.
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            View content = LayoutInflater.from(context).inflate(R.layout.dk_record_same_style_popup_layout, null, false);
            popup.setContentView(content);
            popup.setWidth(LayoutParams.WRAP_CONTENT);
            popup.setHeight(LayoutParams.WRAP_CONTENT);

            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs however the popup is closed, so no stale timer can fire later.
                    if(dismissTimer != null) {
                        dismissTimer.cancel();
                        dismissTimer = null;
                    }
                }
            });
        }
    }

    private void startDismissTimer(long millisInFuture, long countDownInterval) {
        // Durations below 2000 ms are raised to 2000, and intervals below 1000 ms are raised to
        // 1000. For example, showText with 800 and 500 runs for 2000 at 1000.
        long minDuration = 2000; // 最少显示时长
        if (millisInFuture < minDuration) {
            millisInFuture = minDuration;
        }
        long minInterval = 1000;
        if (countDownInterval < minInterval) {
            countDownInterval = minInterval;
        }
        // An existing timer is restarted with the values it was built with. New arguments take
        // effect only when a new timer is created.
        if (dismissTimer == null) {
            dismissTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // Dismissing the popup triggers the listener, which cancels and clears this
                    // timer.
                    dismiss();
                }
            };
        }
        dismissTimer.start();
    }

    public void hide(){
        dismiss();
        if(dismissTimer != null) {
            // Also cancels the timer when the popup was not showing, where the dismiss listener
            // would not run.
            dismissTimer.cancel();
        }
    }

    /**
     * 显示文案
     * @param showMillis 显示时长
     */
    public void showText(View anchor, String content, long showMillis) {
        if (anchor == null) {
            return;
        }
        if (popup == null) {
            initPopup(anchor.getContext());
        }

        TextView tvTip = popup.getContentView().findViewById(R.id.text_tv);
        tvTip.setText(content);

        if (popup.isShowing()) {
            return;
        }

        View popContent = popup.getContentView();
        popContent.measure(0, 0);
        popupHeight = popContent.getMeasuredHeight();
        popupWidth = popContent.getMeasuredWidth();

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int offsetX = (int) (location[0] + anchor.getWidth() / 2 - popupWidth / 2f);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, location[1] - popupHeight);

        // Uses the caller's duration, subject to the 2000 ms floor. The 500 ms interval is raised
        // to 1000.
        startDismissTimer(showMillis, 500);
    }

}
