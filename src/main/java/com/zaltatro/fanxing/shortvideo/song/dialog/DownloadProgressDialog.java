/*
 * Modal dialog that shows download progress as a circular bar with a number, and can switch to a
 * retry state in which the whole content area is clickable; each updateProgress call hides the
 * retry icon and removes that click listener.
 */
package com.zaltatro.fanxing.shortvideo.song.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.widget.CircleProgress;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.ThemedDialog;

public class DownloadProgressDialog extends ThemedDialog {
    
    private View contentView;
    private CircleProgress progressBar;
    private TextView progressText;
    private TextView hintText;
    private View retryView;
    
    public DownloadProgressDialog(Context context) {
        super(context, R.style.Fanxing_SV_VideoMenu_Dialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.fx_sv_audio_download_progress_dialog, null);
        progressBar = (CircleProgress) contentView.findViewById(R.id.fx_svdpd_progress_pb);
        progressText = (TextView) contentView.findViewById(R.id.fx_svdpd_progress_tv);
        hintText = (TextView) contentView.findViewById(R.id.fx_svdpd_progress_hint);
        retryView = contentView.findViewById(R.id.fx_retry_iv);
        setContentView(contentView);
        // Starting at 0 also puts the dialog in progress mode, with the retry icon hidden.
        updateProgress(0);
        setCanceledOnTouchOutside(false);
    }
    
    public void updateProgress(int progress) {
        // Sets the numeric text and the bar value, and makes the bar visible.
        if (progressText != null) {
            progressText.setText(progress + "");
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
        }
        // Each progress update leaves retry mode, so tapping the content no longer calls the retry
        // listener.
        retryView.setVisibility(View.GONE);
        contentView.setOnClickListener(null);
    }
    
    public int getProgress() {
        return progressBar.getProgress();
    }
    
    public void showRetry(View.OnClickListener listener) {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        // setHint ignores empty strings, so this call leaves the previous hint text in place.
        setHint("");
        // The listener is bound to the whole content view, so a tap anywhere in the dialog
        // triggers the retry.
        contentView.setOnClickListener(listener);
    }
    
    public void setHint(String hint) {
        if (hintText != null && !TextUtils.isEmpty(hint)) {
            hintText.setText(hint);
        }
    }
}
