/*
 * Shows a small popup with the video cover, a circular progress bar and a status line, driven by
 * DownloadStateListener calls. onDownloadStart resets the views and shows the popup at a fixed
 * offset in the anchor's window, and each progress call updates the percentage. On completion the
 * finish image replaces the progress, and a main-looper Handler message closes the popup one
 * second later. A new start cancels any pending close, and a failure closes the popup at once.
 */
package com.zaltatro.shortvideoapp.module.player.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.shortvideo.widget.RoundProgressBar;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.video.route.module.shortvideo.DownloadItem;

public class DownloadPopup implements DownloadStateListener {
    private PopupWindow popupWindow;
    private View contentView;
    private View anchorView;
    private int gravity;
    private int offsetX = 0;
    private int offsetY = 0;

    // 专辑封面
    private SimpleDraweeView albumView;
    // 进度条
    private RoundProgressBar progressBar;
    // 下载进度
    private TextView percentText;
    // 操作状态
    private TextView stateText;
    // 进度条的父布局
    private View progressContainer;
    // 下载完成的图片
    private View finishView;

    /**
     * The what code of the delayed close message; the callback acts only on this code and returns
     * true for every message.
     */
    private final int dismissMessageId = 0x01;
    private android.os.Handler.Callback dismissCallback = new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == dismissMessageId) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
            return true;
        }
    };

    private Handler handler;

    /**
     * Defaults to top-left gravity with offsets of 5dp across and 25dp down, converted to pixels
     * with the application context.
     */
    public DownloadPopup(View anchorView) {
        this(anchorView, Gravity.TOP | Gravity.LEFT,
                DisplayUtils.dip2px(AppContext.getContext(), 5.0F), DisplayUtils.dip2px(AppContext.getContext(), 25.0F));
    }

    public DownloadPopup(View anchorView, int gravity, int offsetX, int offsetY) {
        // Using the main looper makes the delayed close run on the UI thread whichever thread
        // builds the popup.
        handler = new Handler(Looper.getMainLooper(), dismissCallback);
        setupPopup();
        this.gravity = gravity;
        this.offsetY = offsetY;
        this.offsetX = offsetX;
        this.anchorView = anchorView;
    }

    private void setupPopup() {
        initViews();
        popupWindow = new SafePopupWindow();
        popupWindow.setOutsideTouchable(false);
        popupWindow.setContentView(contentView);
        popupWindow.setTouchable(true);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initViews() {
        // Inflated from the application context with no parent, so the popup's views hold no
        // activity context.
        contentView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.
                dk_video_download_pop_layout, null);
        albumView = (SimpleDraweeView) contentView.findViewById(R.id.
                dk_save_video_album);
        progressBar =(RoundProgressBar) contentView.findViewById(R.id.
                dk_save_video_progress_circle);
        percentText = (TextView) contentView.findViewById(R.id.
                dk_save_video_tv);
        stateText =(TextView) contentView.findViewById(R.id.
                dk_save_video_state_tv);
        progressContainer = contentView.findViewById(R.id.
                dk_save_video_progress_container);
        finishView = contentView.findViewById(R.id.
                dk_save_video_finish);
    }

    @Override
    public void onDownloadStart(DownloadItem downloadItem, OpusInfo opusInfo) {
        // Both are required, since the cover comes from the opus; otherwise the popup is not
        // shown.
        if (downloadItem == null || opusInfo == null) {
            return;
        }
        // Cancels a close still pending from the previous download, so it cannot hide this one a
        // second after it appears.
        handler.removeMessages(dismissMessageId);
        progressContainer.setVisibility(View.VISIBLE);
        finishView.setVisibility(View.INVISIBLE);
        String firstCover = null;
        String cover = opusInfo.getGif();
        // Without a gif the controller gets a null URI; otherwise ImageUrlBuilder turns the gif
        // URL into a 200x200 variant.
        if (!TextUtils.isEmpty(cover)) {
            firstCover = ImageUrlBuilder.build(cover, "200x200");
        }
        // Passing the old controller lets Fresco reuse it instead of building a new one each time.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(firstCover).setOldController(albumView.getController()).build();
        albumView.setController(controller);
        stateText.setText(contentView.getContext().getString(R.string.sv_download_video_runing));
        progressBar.setProgress(0);
        percentText.setText("0%");
        // The anchor supplies the window; gravity and offsets place the popup within that window,
        // not next to the anchor view.
        popupWindow.showAtLocation(anchorView, gravity, offsetX, offsetY);
    }

    @Override
    public void onDownloadProgress(DownloadItem downloadItem) {
        if (downloadItem == null) {
            return;
        }
        // Downloaded over total bytes as a truncated whole percent: 3,500,000 of 7,000,000 gives
        // 50, and 6,999,999 of 7,000,000 gives 99.
        int percent = (int) ((float)downloadItem.getDownloadedSize() / (float)downloadItem.getTotalSize() * 1.0f * 100);
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
    }

    @Override
    public void onDownloadComplete(DownloadItem downloadItem) {
        if (downloadItem == null) {
            return;
        }
        // With file status 2 nothing changes here, and no close message is queued.
        if (downloadItem.getFileStatus() != 2) {
            progressContainer.setVisibility(View.INVISIBLE);
            finishView.setVisibility(View.VISIBLE);
            stateText.setText(contentView.getContext().getString(R.string.sv_download_video_success));
            // The finish view stays visible for one second, then the handler message closes the
            // popup.
            handler.sendEmptyMessageDelayed(dismissMessageId, 1000);
        }
    }

    @Override
    public void onDownloadFail() {
        // Closes at once with no failure state; VideoDownloadManager shows the failure toast after
        // notifying listeners.
        popupWindow.dismiss();
    }
}
