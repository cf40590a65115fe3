/*
 * Builds a title-less dialog whose content is a vertical layout holding a message above a
 * horizontal progress bar, both made in code. The bar and the text view are created in the
 * constructor, so setMaxProgress, updateProgress and setMessage work on them even before show;
 * onCreate only places them into the layout.
 */
package com.zaltatro.moe.videoupload.eidtvideo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.moe.videoupload.util.DisplayUtil;

/**
 * A dialog with a message over a progress bar, for long work such as publishing a video.
 */
public class LoadingProgressDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView messageText;

    public LoadingProgressDialog(Context context) {
        super(context);
        // The horizontal style attribute gives a determinate bar that draws setMax and setProgress
        // as a fill rather than a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        messageText = new TextView(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, which is why this comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        int padding = DisplayUtil.dpToPx(16);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(messageText);
        // The bar is a fixed 200dp wide, and its height wraps its content.
        layout.addView(progressBar, new LinearLayout.LayoutParams(DisplayUtil.dpToPx(200),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    public void setMaxProgress(int max) {
        progressBar.setMax(max);
    }

    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }
}
