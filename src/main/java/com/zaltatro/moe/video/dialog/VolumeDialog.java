/*
 * A centered dialog that shows a volume percentage as text and a progress bar, with an icon that
 * switches between muted and non-muted images. The views are bound in the constructor, so
 * setVolume can use them immediately. Each setVolume call shows the dialog if it is hidden, picks
 * the icon, clamps the percentage to 0–100, and updates the text and the bar.
 */
package com.zaltatro.moe.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;

/**
 * Volume dialog.
 */

public class VolumeDialog extends Dialog {

    protected TextView tipText;
    protected ProgressBar progressBar;
    protected ImageView tipImage;

    public VolumeDialog(Context context) {
        super(context, R.style.dialogStyle);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.jz_dialog_volume);
        tipImage = (ImageView) findViewById(R.id.jz_volume_image_tip);
        tipText = (TextView) findViewById(R.id.jz_tv_volume);
        progressBar = (ProgressBar) findViewById(R.id.jz_volume_progressbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // 155 by 120 dp is converted to pixels for the current density before the attributes are
        // applied.
        localLayoutParams.width = DimenUtils.dpToPx(getContext(),155); // 宽度
        localLayoutParams.height = DimenUtils.dpToPx(getContext(),120);  // 高
        window.setAttributes(params);
    }

    public void setVolume(float volumeProgress, int volumePercentage) {
        // Showing the dialog for the first time runs onCreate, which applies the centered size.
        if (!isShowing()) {
            show();
        }

        // The icon is chosen from the unclamped percentage. Any value at or below zero gets
        // jz_close_volume, and any value above zero gets jz_add_volume.
        if (volumePercentage <= 0) {
            tipImage.setBackgroundResource(R.drawable.jz_close_volume);
        } else {
            tipImage.setBackgroundResource(R.drawable.jz_add_volume);
        }
        // Example: 120 is displayed as 100%, and -10 is displayed as 0% with the close-volume
        // icon.
        if(volumePercentage>100) {
            volumePercentage=100;
        }else if(volumePercentage<0) {
            volumePercentage = 0;
        }

        tipText.setText(volumePercentage + "%");
        progressBar.setProgress(volumePercentage);
    }
}
