/*
 * Builds the bubble in code: a bold white label with padding on a rounded pink background, wrapped
 * to its text. showAt measures the label itself, because the popup has not been laid out yet, then
 * places it so its bottom meets the anchor's top. It posts a delayed dismiss on the label. The
 * popup is not focusable and allows outside touches, so the screen beneath keeps getting input
 * while it shows.
 */
package com.zaltatro.moe.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Short-lived bubble that shows an award such as "+10" next to an anchor view and closes itself
 * after a moment.
 */
public class AwardTipPopup extends PopupWindow {

    private static final long SHOW_MS = 1500;

    public static AwardTipPopup make(Context context, String text) {
        // The constructor is private, so every bubble is made through this factory.
        return new AwardTipPopup(context, text);
    }

    private AwardTipPopup(Context context, String text) {
        super(context);
        TextView textView = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Padding scales with density. Example: at density 3 that is 30px on the sides and 12px at
        // the top and bottom.
        int padH = (int) (10 * density);
        int padV = (int) (4 * density);
        textView.setPadding(padH, padV, padH, padV);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.getPaint().setFakeBoldText(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFF5C8D);
        background.setCornerRadius(12 * density);
        textView.setBackground(background);
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent popup background lets only the label's rounded shape show.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(false);
    }

    /**
     * Shows the bubble above the anchor, aligned by gravity (Gravity.START, END or centred
     * otherwise), and dismisses it after SHOW_MS.
     */
    public void showAt(View anchor, int gravity) {
        // An anchor without a window token is not attached to a window, so nothing is shown.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        View content = getContentView();
        // Unspecified specs let the label take its natural size, which the position maths below
        // needs.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x;
        // START and END are resolved to LEFT or RIGHT using the anchor's layout direction, so in
        // right-to-left layouts START aligns to the right edge.
        int horizontal = Gravity.getAbsoluteGravity(gravity, anchor.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            x = location[0];
        } else if (horizontal == Gravity.RIGHT) {
            x = location[0] + anchor.getWidth() - w;
        } else {
            // Centred example: an anchor at x = 100 that is 80px wide, with a 40px bubble, gives x
            // = 100 + (80 - 40) / 2 = 120.
            x = location[0] + (anchor.getWidth() - w) / 2;
        }
        // y is the anchor's top minus the bubble height, so the bubble sits directly above the
        // anchor.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, location[1] - h);
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check skips a bubble that has already been dismissed some other way during
                // the delay.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, SHOW_MS);
    }
}
