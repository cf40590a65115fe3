/*
 * Builds in code a dark translucent rounded box, with a 40 dp spinner above a message line that
 * stays hidden until a non-empty message is set. showWithMessage sets the message and shows in one
 * call. setMessage can also change the text while the dialog is showing.
 */
package com.zaltatro.moe.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.moe.R;

/**
 * Loading dialog with a progress spinner and a message line below it.
 */
public class LoadingDialog extends AppCompatDialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.dialogStyle2);
        // Requested before setContentView, which window features require.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(dp(120));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(8));
        box.setBackground(background);
        // A ProgressBar with the default style is indeterminate, so it spins without any progress
        // updates.
        box.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(40), dp(40)));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        // Half the box padding separates the text from the spinner, e.g. 8 px at density 1 when
        // pad is 16.
        messageView.setPadding(0, pad / 2, 0, 0);
        messageView.setVisibility(View.GONE);
        box.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(box);
        Window window = getWindow();
        if (window != null) {
            // Clears the window background so only the rounded box is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Truncates to whole pixels. For example, 16 dp at density 1.5 gives 24 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    /**
     * An empty message hides the message line.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void showWithMessage(CharSequence message) {
        // The message is set before show(), so the dialog appears with the right text and
        // visibility.
        setMessage(message);
        show();
    }
}
