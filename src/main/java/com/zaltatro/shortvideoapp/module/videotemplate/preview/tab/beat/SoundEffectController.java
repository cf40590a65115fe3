/*
 * A preview presenter that forwards lifecycle calls to whichever PreviewContract.Presenter was
 * last bound and binds beats to it with a delay. bind stops the previous view's playback at once,
 * then posts showRunnable after 400 ms on the main thread. A new bind or cancelPending removes the
 * pending post, so a quick series of binds only shows the last one. release cancels the pending
 * bind and frees the download manager.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.beat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.shortvideo.audio.RecordMaterialDownloadManager;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.contract.PreviewContract;
import com.zaltatro.video.VideoBeatConfig;

import java.util.LinkedList;
import java.util.List;

public class SoundEffectController implements PreviewContract.PreviewPresenter {
    private final Context context;
    private BeatEntity beat;
    /**
     * Seeded in the constructor with the entries of VideoBeatConfig.beatList.
     */
    private List<BeatEntity> beats = new LinkedList<>();
    private PreviewContract.Presenter view;
    private RecordMaterialDownloadManager downloader;
    private int position;
    /**
     * Bound to the main looper so that the delayed bindBeat runs on the UI thread whichever thread
     * called bind.
     */
    private final Handler handler;

    private VideoTemplateDelegate presenter;

    public SoundEffectController(Context context) {
        this.context = context;
        downloader = new RecordMaterialDownloadManager();
        beats.addAll(VideoBeatConfig.beatList);
        handler = new Handler(Looper.getMainLooper());
    }

    public void release() {
        cancelPending();
        if (downloader != null) {
            downloader.release();
        }
    }

    @Override
    public void onResume() {
        Logger.debug("SvSoundEffectController", "onResume: ");
        if (view != null) {
            view.onResume();
        }
    }

    @Override
    public void onPause() {
        Logger.debug("SvSoundEffectController", "onPause: ");
        if (view != null) {
            view.onPause();
        }
    }

    /**
     * Drops a pending delayed bind and stops the bound view's playback, but keeps the view so that
     * onResume and onPause still reach it.
     */
    public void cancelPending() {
        if (handler != null) {
            handler.removeCallbacks(showRunnable);
        }
        if (view != null) {
            view.stopPlayback();
        }
    }

    @Override
    public void setPresenter(VideoTemplateDelegate presenter) {
        this.presenter = presenter;
    }

    @Override
    public void bind(PreviewContract.Presenter view, BeatEntity beat, int position) {
        this.beat = beat;
        if (this.view != null) {
            this.view.stopPlayback();
        }
        this.view = view;
        this.position = position;
        handler.removeCallbacks(showRunnable);
        // Each bind restarts the 400 ms wait. For example, binds at 0 ms and 300 ms lead to a
        // single bindBeat at 700 ms, for the second beat.
        handler.postDelayed(showRunnable, 400);
    }

    /**
     * Reads the fields when it runs rather than when it is posted, so it uses the latest beat,
     * view and position.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            view.bindBeat(beat, position);
        }
    };
}
