/*
 * Builds the view tree in code: a white rounded column holding a hidden title, the message, a
 * hairline, and a row of two equal-weight buttons split by a divider. Each button's handler
 * dismisses first and then calls its listener if one is set. Listeners are read at click time, so
 * they can be set before or after show(). Title visibility follows its text, and single button
 * mode hides the cancel button together with its divider.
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
import android.widget.TextView;

import com.zaltatro.moe.R;

/**
 * Message dialog with an optional title and a cancel and a confirm button (or the confirm button
 * alone in single button mode). A button click dismisses the dialog and then reports the choice
 * to the listener that was set. Setters return this, so calls can be chained before show().
 */
public class ConfirmDialog extends AppCompatDialog {

    /**
     * Called from the confirm button's handler, after the dialog has been dismissed.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Called only from the cancel button's handler; closing the dialog any other way does not
     * reach it through this class.
     */
    public interface CancelListener {
        void onCancel();
    }

    private final TextView titleView;
    private final TextView messageView;
    private final TextView cancelButton;
    private final TextView confirmButton;
    private final View buttonDivider;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialogStyle2);
        // Must come before setContentView, because window features cannot be requested once
        // content is installed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(10));
        root.setBackground(background);
        // Keeps the dialog at least 270 dp wide even when the message is short.
        root.setMinimumWidth(dp(270));

        titleView = new TextView(context);
        titleView.setTextColor(0xFF222222);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(dp(20), dp(20), dp(20), 0);
        // Hidden until setTitleText receives non-empty text.
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextColor(0xFF444444);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(dp(20), dp(20), dp(20), dp(20));
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(0xFFE5E5E5);
        // The height of 1 is in raw pixels, not dp, so the line stays one pixel thick at every
        // density.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Default labels; setCancelText and setConfirmText replace them.
        cancelButton = createButton(context, "取消", 0xFF888888);
        buttonDivider = new View(context);
        buttonDivider.setBackgroundColor(0xFFE5E5E5);
        confirmButton = createButton(context, "确定", 0xFFFF5C8D);
        // Width 0 with weight 1 splits the row equally between the buttons. When the cancel button
        // is gone, the confirm button takes the whole row.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, dp(48), 1));
        buttons.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before calling the listener means the listener always runs with the
                // dialog already closed.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the rounded white corners show instead of a
            // rectangular window behind them.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    /**
     * Converts dp to whole pixels by truncation. For example, 10 dp at density 2.75 is 27.5 and
     * becomes 27.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    public ConfirmDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    /**
     * Gravity of the message text, e.g. Gravity.START | Gravity.CENTER_VERTICAL (19).
     */
    public ConfirmDialog setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
        return this;
    }

    /**
     * An empty title hides the title line.
     */
    public ConfirmDialog setTitleText(CharSequence title) {
        titleView.setText(title);
        // TextUtils.isEmpty treats null as empty, so null hides the title as well.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public ConfirmDialog setConfirmText(CharSequence text) {
        confirmButton.setText(text);
        return this;
    }

    public ConfirmDialog setCancelText(CharSequence text) {
        cancelButton.setText(text);
        return this;
    }

    /**
     * In single button mode only the confirm button is shown.
     */
    public ConfirmDialog setSingleButton(boolean single) {
        // The cancel button and divider are toggled together, so no lone divider is left beside
        // the confirm button.
        cancelButton.setVisibility(single ? View.GONE : View.VISIBLE);
        buttonDivider.setVisibility(single ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Null is allowed; the confirm button then only dismisses.
     */
    public ConfirmDialog setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
        return this;
    }

    public ConfirmDialog setCancelListener(CancelListener listener) {
        cancelListener = listener;
        return this;
    }
}
