/*
 * Lets the user pick a time window on a sliding clip bar and then cuts that window out of the
 * media file as audio. attachView wires the views and posts the initial setup. Each scroll of the
 * bar recomputes start and end in milliseconds, writes them into the shared media entity,
 * refreshes the labels and forwards the range to a ClipChangeListener. The start button runs the
 * cut and transcode on an IO thread, with progress reaching the dialog through a main-thread
 * handler. It then either returns the audio to the calling activity (mode 1) or opens recording.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.auth.dialog.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.fanxing.shortvideo.song.dialog.DownloadProgressDialog;
import com.zaltatro.fanxing.shortvideo.widget.SlideClippingView;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.video.utils.AudioFileUtil;

import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AudioClipDelegate extends BaseDelegate implements View.OnClickListener, PlaybackListener {
    private SlideClippingView clipView;
    private TextView durationText;
    private TextView limitText;
    private TextView limitToastText;
    private TextView startButton;


    private DownloadProgressDialog progressDialog;


    private CompositeSubscription subscriptions;
    private SvUgcMediaEntity mediaEntity;
    private int mode;
    private long clipStartMs;
    private long clipEndMs;
    /**
     * Minimum clip length in ms. The 5000 default stays unless mode is 1, in which case the
     * constructor replaces it with the caller's value, whatever that is.
     */
    private long minDurationMs = 5000;
    /**
     * Upper bound in ms, first taken from the launching intent. When that is zero or less,
     * clampMaxDuration fills it from config on first use and keeps the result.
     */
    private long maxDurationMs;
    private SvRecordEntranceHelper callbackHelper;

    /**
     * Runs on the main looper so progress from the transcode worker thread reaches the dialog on
     * the UI thread. Message code 1 carries the percent in arg1; other codes return false and are
     * left unhandled.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (progressDialog != null) {
                        progressDialog.updateProgress(message.arg1);
                    }
                    return true;
            }
            return false;
        }
    });

    private ClipChangeListener clipListener;
    /**
     * While true, the first time the range lands exactly on the min or max only resets the labels,
     * without the limit hint, and then the flag is cleared. It is set just before the initial
     * range is computed.
     */
    private boolean suppressLimitToast = false;
    /**
     * Restores the normal selected-seconds label after the limit hint. onDestroy removes it, so a
     * pending run is dropped at teardown.
     */
    private Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            limitToastText.setVisibility(View.GONE);
            limitText.setVisibility(View.VISIBLE);
        }
    };

    public AudioClipDelegate(Activity context, SvUgcMediaEntity data, int mode, long minDuration) {
        super(context);
        mediaEntity = data;
        subscriptions = new CompositeSubscription();
        this.mode = mode;
        // Read as an int extra with default 0, and 0 makes clampMaxDuration fall back to the
        // config values.
        maxDurationMs = context.getIntent().getIntExtra("cur_record_max_duration", 0);
        if (this.mode == 1) {
            minDurationMs = minDuration;
        }
        callbackHelper = new SvRecordEntranceHelper(mActivity);
    }

    @Override
    public void attachView(View contentView) {
        super.attachView(contentView);
        clipView = contentView.findViewById(R.id.sv_ugc_scv);
        //显示进度条
        clipView.setNeedDrawProgress(true);
        durationText = contentView.findViewById(R.id.sv_ugc_duration_tv);
        limitText = contentView.findViewById(R.id.sv_ugc_limit_tv);
        limitToastText = contentView.findViewById(R.id.sv_ugc_limit_toast_tv);
        startButton = contentView.findViewById(R.id.sv_ugc_start_btn);
        if(mode ==1){
            startButton.setText("裁剪音乐并使用");
        }else{
            startButton.setText("裁剪音乐并开始拍摄");
        }
        startButton.setOnClickListener(this);

        clipView.setOnScrollStateChangedListener(new SlideClippingView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
                Logger.debug("SvUgcAudioClipDelegate", "onScrollStateChanged: " + scrollState);
                onClipScrolled(scrollState.ordinal());
            }
        });
        // Setup is posted, so it runs in a later main-thread message after attachView has
        // returned. It also settles maxDurationMs before the first range calculation reads it.
        postClipSetup(mediaEntity);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending hide task keeps it from touching views after teardown.
        // Unsubscribing also drops the main-thread callbacks of a cut still running.
        uiHandler.removeCallbacks(hideToastTask);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if (callbackHelper != null) {
            callbackHelper.release();
        }
        // Assumes attachView has run, since clipView is only assigned there.
        clipView.setOnScrollStateChangedListener(null);
    }

    /**
     * 当裁剪移动时, 收到回调
     */
    private void onClipScrolled(int scrollState) {
        float clippingDuration = clipView.getClippingDuration();
        Logger.debug("SvUgcAudioClipDelegate", "onScrollStateChanged: mClippedDuration=" + clippingDuration);
        // Always zero, so the start depends only on the bar's start position.
        int startOffset = 0;
        // Pixels become time as scaleDuration seconds per scaleWidth pixels. A start position of
        // 150 px with a 100 px scale of 5 s gives ceil(150*5*1000/100) = 7500 ms. A clipping
        // duration of 15.0 s then gives an end of 7500 + 15000 = 22500 ms.
        clipStartMs = (long) Math.ceil((startOffset + clipView.getStartPosition()) * clipView.getScaleDuration() * 1000f / clipView.getScaleWidth());
        clipEndMs = (long) Math.ceil(clipStartMs + 1000f * clippingDuration);

        updateDurationText(clippingDuration);
        // The range is written into the entity before the listener is told, because startCut reads
        // mClipStart and mClipEnd from the entity.
        updateClipRange(clipStartMs, clipEndMs);
        if (clipListener != null) {
            // scrollState is the ordinal of the bar's ScrollState, or 0 for the initial call from
            // postClipSetup. The duration argument is end minus start.
            clipListener.setRange(clipStartMs, clipEndMs, clipEndMs - clipStartMs, scrollState);
        }
    }

    private void updateDurationText(float clippedDuration) {
        // Integer division drops the fraction before the float conversion, so 5500 ms becomes 5.0
        // and 15000 ms becomes 15.0.
        float minDuration = minDurationMs / 1000 * 1.0f;
        float maxDuration = 1.0f * (maxDurationMs / 1000);
        // 判断是否已到最短或最长时长
        boolean first = Math.abs(clippedDuration - minDuration) <= 1e-06F;
        boolean end = Math.abs(clippedDuration - maxDuration) <= 1e-05F;
        // 更新已选择秒数
        limitText.setText(String.format(Locale.getDefault(), "已选择%.1f秒", clippedDuration));

        if (first || end) {
            if (suppressLimitToast) {
                limitText.setVisibility(View.VISIBLE);
                limitToastText.setVisibility(View.GONE);
                suppressLimitToast = false;
            } else {
                float duration = first ? minDuration : maxDuration;
                String limit = first ? "至少" : "最多";
                limitToastText.setText(String.format(Locale.getDefault(), "%s选择%.0f秒", limit, duration));
                limitText.setVisibility(View.GONE);
                limitToastText.setVisibility(View.VISIBLE);
                // 延时2秒隐藏
                uiHandler.removeCallbacks(hideToastTask);
                uiHandler.postDelayed(hideToastTask, 2_000);
            }
        } else {
            limitText.setVisibility(View.VISIBLE);
            limitToastText.setVisibility(View.GONE);
        }
    }

    private void updateClipRange(long startClip, long endClip) {
        if (mediaEntity != null) {
            // startCut reads these fields as the range to cut. mClipDuration gets the formatted
            // length, e.g. 22500 - 7500 = 15000 ms.
            mediaEntity.mClipStart = startClip;
            mediaEntity.mClipEnd = endClip;
            // 改为裁剪的时长
            mediaEntity.mClipDuration = DateTimeUtil.formatDuration(endClip - startClip, false);
        }

        // 以 x 开始 y 结束 格式显示
        String start = DateTimeUtil.formatDuration(startClip, false);
        String end = DateTimeUtil.formatDuration(endClip, false);
        durationText.setText(String.format(Locale.getDefault(), "%s开始 - %s结束", start, end));
    }

    private void postClipSetup(final SvUgcMediaEntity data) {
        if (data != null) {
            clipView.post(new Runnable() {
                @Override
                public void run() {
                    // 设置最大范围
                    long duration = data.mDuration;
                    // The full media length sets the bar's span. The maximum comes from
                    // clampMaxDuration, which never returns more than that length.
                    clipView.setVideoDuration(duration);
                    // 最小秒数
                    clipView.setMinClippingDuration(minDurationMs);
                    // 最大秒数
                    int maxDuration = (int) clampMaxDuration(duration);
                    clipView.setMaxDuration(maxDuration);

                    Logger.debug("SvUgcAudioClipDelegate", "totalWith: " + clipView.getScaleCounts() * clipView.getScaleWidth());

                    suppressLimitToast = true;
                    // 刚进入界面, 触发移动回调, 设置默认值
                    onClipScrolled(0);
                    // 检查文件是否存在
                    ensureFileExists();
                }
            });
        }
    }

    /**
     * With no positive max from the intent, it reads cutAudioDuration (default 15) and
     * selectAudioDuration (default 300) as seconds and forces the max into 15000..select*1000 ms.
     * It stores the result, so later calls skip config; e.g. 10 gives 15000, and 400 with select
     * 300 gives 300000. The return is the smaller of media length and max, so a 9000 ms file with
     * a 15000 max yields 9000.
     */
    private long clampMaxDuration(long duration) {
        if (maxDurationMs <= 0) {
            int cutDuration = RecordController.getInstance().getInt("cutAudioDuration", 15);
            maxDurationMs = cutDuration * 1000;

            int selectDuration = RecordController.getInstance().getInt("selectAudioDuration", 300);

            if (maxDurationMs < 15_000) {
                maxDurationMs = 15_000;
            } else if (maxDurationMs > selectDuration * 1000) {
                maxDurationMs = selectDuration * 1000;
            }
        }
        if (duration < maxDurationMs) {
            return duration;
        } else {
            return maxDurationMs;
        }
    }

    /**
     * Stops a second tap from starting another cut. startCut sets it, and it is cleared on the
     * worker thread after transcoding or in the error handler.
     */
    private boolean submitting = false;

    public void setClipListener(ClipChangeListener clipListener) {
        this.clipListener = clipListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_ugc_start_btn) {
            StatisticsReporter.onEvent("dk_local_video_cut_start");
            startCut();
        }
    }

    private void startCut() {
        // A missing file shows a toast and returns before the guard is set, so a later tap can try
        // again.
        if (!ensureFileExists()) {
            // 文件不存在
            return;
        }

        if (submitting) {
            return;
        } else {
            submitting = true;
        }

        // 显示进度
        if (progressDialog == null) {
            progressDialog = new DownloadProgressDialog(getActivity());
            progressDialog.setHint(mediaEntity.isAudio() ? "音乐裁剪中…" : "音乐提取中…");
        }
        // A dialog still showing is closed and its progress reset to 0 before it is shown for this
        // run.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.updateProgress(0);
        progressDialog.show();

        // The cut runs on an IO thread and its result arrives on the main thread. The subscription
        // is kept so onDestroy can cancel it.
        Subscription subscribe = Observable.just(mediaEntity)
                .map(new Func1<SvUgcMediaEntity, Boolean>() {
                    @Override
                    public Boolean call(SvUgcMediaEntity data) {
                        // 音频裁剪
                        AudioTranscodeApi retriever = new AudioTranscodeApi(data.mPath, data.getClippedPath());
                        AbstractProcessCallback listener = new AbstractProcessCallback() {
                            @Override
                            public void onProgress(int progress) {
                                Logger.debug("SvUgcAudioClipDelegate", "onProgress: progress=" + progress);
                                if (uiHandler != null) {
                                    // This callback runs off the main thread, so progress goes
                                    // through uiHandler code 1 rather than to the dialog directly.
                                    uiHandler.obtainMessage(1, progress, 0).sendToTarget();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        };
                        // 使用选定的时间段, 进行裁剪
                        retriever.cutAudio(mediaEntity.mClipStart, mediaEntity.mClipEnd, listener);
                        // 转码
                        retriever.transcode(false);
                        submitting = false;
                        // A null or false result from the listener counts as failure.
                        return Boolean.TRUE.equals(listener.getResult());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        // 关闭进度
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Mode 1 returns the audio to the caller as the music extra with RESULT_OK
                        // and closes the activity. Other modes open recording through the entrance
                        // helper.
                        if (success) {
                            // 转成音频对象
                            AudioEntity audioEntity = AudioEntity.from(mediaEntity);
                            if(mode == 1){
                                Intent intent = new Intent();
                                intent.putExtra("music", audioEntity);
                                getActivity().setResult(Activity.RESULT_OK,intent);
                                getActivity().finish();
                            }else{
                                // 开始拍摄
                                if (callbackHelper != null) {
                                    callbackHelper.openRecordWithDefaults();
                                }
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), "提取失败，请重试", 0);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The guard is cleared here as well, because the map step that normally
                        // clears it did not complete.
                        submitting = false;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        new SimpleErrorAction().call(throwable);
                    }
                });

        if (subscriptions != null) {
            subscriptions.add(subscribe);
        }
    }

    @Override
    public void onProgress(float scale) {
        if (clipView != null) {
            // scale feeds the clip bar's progress drawing, which attachView switched on.
            clipView.setProgress(scale);
        }
    }

    private boolean fileExists() {
        // No entity counts as a missing file, so ensureFileExists shows the toast.
        if (mediaEntity != null) {
            return AudioFileUtil.exists(mediaEntity.mPath);
        }
        return false;
    }

    private boolean ensureFileExists() {
        boolean exists = fileExists();
        if (!exists) {
            ToastUtils.showToast(getActivity(), "文件不存在", 0);
        }
        return exists;
    }
}
