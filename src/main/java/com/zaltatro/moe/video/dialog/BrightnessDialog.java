/*
 * A centered dialog that shows a brightness percentage both as text and as a progress bar. The
 * content view is inflated in the constructor, so setBrightness can update its views right away.
 * Each setBrightness call shows the dialog if it is hidden, clamps the value to 0–100, and writes
 * the value to both views.
 */
package com.zaltatro.moe.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;

/**
 * Brightness dialog.
 */

public class BrightnessDialog extends Dialog {

    protected TextView tipText;
    protected ProgressBar progressBar;

    public BrightnessDialog(Context context) {
        super(context, R.style.dialogStyle);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // 155 by 120 dp is converted to pixels for the current screen density.
        localLayoutParams.width = DimenUtils.dpToPx(getContext(),155); // 宽度
        localLayoutParams.height = DimenUtils.dpToPx(getContext(),120);  // 高
        window.setAttributes(params);
    }

    private void initViews() {
        setContentView(R.layout.jz_dialog_brightness);
        tipText = (TextView) findViewById(R.id.jz_tv_brightness);
        progressBar = (ProgressBar) findViewById(R.id.jz_brightness_progressbar);
    }

    public void setBrightness(int brightness) {
        // The first show runs onCreate, which centers the window and sizes it.
        if (!isShowing()) {
            show();
        }

        // Example: 130 becomes 100 and -5 becomes 0, so the text and the bar always stay within
        // 0–100.
        if(brightness>100) {
            brightness = 100;
        }else if(brightness<0) {
            brightness = 0;
        }

        tipText.setText(brightness + "%");
        progressBar.setProgress(brightness);
    }
}
