/*
 * Builds an 80 dp square box holding a spinner half its size, centred, with corners rounded by an
 * eighth of the side. The box is kept in a field so setBackgroundColorRes can replace its
 * background after construction.
 */
package com.zaltatro.moe.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zaltatro.moe.R;

/**
 * Plain loading dialog: a spinning progress bar on a dark rounded square.
 */
public class LoadingDialog2 extends AppCompatDialog {

    private final FrameLayout box;

    public LoadingDialog2(Context context) {
        this(context, R.style.dialogStyle2);
    }

    public LoadingDialog2(Context context, int themeResId) {
        super(context, themeResId);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Side length in pixels, truncated. At density 3 this is 240 px, giving a 120 px spinner
        // and a 30 px corner radius.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
        box = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xAA000000);
        background.setCornerRadius(size / 8f);
        box.setBackground(background);
        ProgressBar progressBar = new ProgressBar(context);
        box.addView(progressBar, new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER));
        // Passing explicit params fixes the content at the square size rather than letting the
        // window decide it.
        setContentView(box, new FrameLayout.LayoutParams(size, size));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Replaces the box colour behind the spinner, e.g. R.color.transparent.
     */
    public void setBackgroundColorRes(int colorRes) {
        // Replaces the rounded GradientDrawable with a plain colour, so the box loses its rounded
        // corners from this call on.
        box.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
