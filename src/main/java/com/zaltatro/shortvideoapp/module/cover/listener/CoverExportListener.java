/*
 * Turns a save event into the session's cover. onEvent reads the frame at the chosen start time
 * from the merged video on the IO executor. showBitmap then runs on the main thread, writes that
 * frame as a JPEG beside the session's first cover, stores its path in the session and finishes
 * the activity. The exporting flag spans the whole round trip, so repeated saves start only one
 * read.
 */
package com.zaltatro.shortvideoapp.module.cover.listener;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.cover.state.CoverState;
import com.zaltatro.shortvideoapp.module.cover.ui.CoverContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the cover when the user saves: the video frame at the start of the chosen window becomes
 * the session's cover, and the screen closes.
 */
public class CoverExportListener extends BasePresenter implements CoverContract.CoverBitmapCallback {

    /** The save button of the top bar. */
    private static final int EVENT_SAVE = 5;

    private final CoverState state;
    /**
     * True from a save until its frame is posted back; it is cleared in the main-thread post.
     */
    private boolean exporting;

    public CoverExportListener(ComponentHost host) {
        super(host);
        state = host.getService(CoverState.class);
    }

    @Override
    public void onEvent(int type, Bundle data) {
        if (type == EVENT_SAVE && !exporting && state.getSession() != null) {
            exporting = true;
            final String videoPath = state.getSession().getMergePath();
            // The state keeps ms and MediaMetadataRetriever takes µs: a 2500 ms start becomes
            // 2,500,000.
            final long timeUs = state.getStartTime() * 1000;
            ThreadExecutor.IO.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap frame = readFrame(videoPath, timeUs);
                    AppContext.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            exporting = false;
                            showBitmap(frame);
                        }
                    });
                }
            });
        }
    }

    private static Bitmap readFrame(String videoPath, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // OPTION_CLOSEST_SYNC returns the sync frame nearest that time, so the cover can sit
            // slightly off the chosen start; a failing source yields null instead of an exception.
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    /** Stores the frame as the session's cover and closes the screen; without a frame it stays. */
    @Override
    public void showBitmap(Bitmap bitmap) {
        Activity activity = host.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RecordSession session = state.getSession();
        // The file goes in the first cover's folder and is named from the start time, so 2500 ms
        // gives cover_2500.jpg and a later save at the same time overwrites it.
        File coverFile = new File(new File(session.getFirstCover()).getParentFile(),
                "cover_" + state.getStartTime() + ".jpg");
        // A missing frame or a failed write shows a toast and keeps the screen open, leaving the
        // session's cover unchanged.
        if (bitmap == null || !writeJpeg(bitmap, coverFile)) {
            ToastUtils.showToast(activity, "封面生成失败");
            return;
        }
        session.setVideoCover(coverFile.getAbsolutePath());
        activity.finish();
    }

    private static boolean writeJpeg(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90; compress returning false counts as a failure, just as an
            // IOException does.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
