/*
 * Shows a single-row lyric view timed by its own stopwatch rather than by a player position.
 * startDownloadAndPlay resets and starts the Timer, looks for a cached .krc file named after the
 * url, loads it through LyricManager, and starts a Handler loop. Every 200 ms the loop syncs the
 * lyric to the elapsed time until that time passes the duration. Video pause and resume freeze and
 * restart both the timer and the loop, and onDestroy releases the manager and the view. The cache
 * directory is trimmed once per process on a background thread.
 */
package com.zaltatro.framework.lyric;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtils;
import com.zaltatro.shortvideo.common.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 通过SingleRowLyricView显示单行歌词
 */
public class CommonSingleLyricDelegate extends BaseDelegate {

    private static final int LYRIC_REFRESH_TIME = 200;
    public static final String CACHE_DIR_NAME = "krc";
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes across all cached .krc files.
     */
    private static final int MAX_CACHE_LYRIC_SIZE = 5 * 1024 * 1024;
    private static final String TAG = "CommonSingleLyricDelegate";
    /**
     * Static, so the trim runs at most once per process, across all instances.
     */
    private static boolean isCheckCache = false;
    private Timer mTimer = new Timer();
    private int mDuration;

    /**
     * Stopwatch in milliseconds: accumulated holds time from finished running spans, and
     * lastResume marks the start of the current one. start() works only from idle, resume() only
     * from paused, and pause() does nothing unless the timer is running.
     */
    public static class Timer {
        static final int STATE_IDLE = 0;
        static final int STATE_RESUME = 1;
        static final int STATE_PAUSE = 2;

        int currState = STATE_IDLE;
        long accumulated = 0;
        long lastResume;

        public void start() {
            if (currState != STATE_IDLE)
                throw new IllegalStateException("call start() should in initPlayController state or after reset()");
            lastResume = System.currentTimeMillis();
            currState = STATE_RESUME;
        }

        public void pause() {
            if (currState == STATE_RESUME) {
                accumulated += System.currentTimeMillis() - lastResume;
                currState = STATE_PAUSE;
            }
        }

        public void resume() {
            if (currState != STATE_PAUSE)
                throw new IllegalStateException("call resume() should after pause()");
            lastResume = System.currentTimeMillis();
            currState = STATE_RESUME;
        }

        public void reset() {
            accumulated = 0;
            currState = STATE_IDLE;
        }

        /**
         * @return The accumulated of current time
         */
        public long getCurrentTime() {
            // For example, accumulated 3000 with a resume 500 ms ago returns 3500; while paused it
            // returns 3000.
            return currState == STATE_PAUSE ? accumulated : accumulated + System.currentTimeMillis() - lastResume;
        }

        public boolean isPause() {
            return currState == STATE_PAUSE;
        }
    }

    private Runnable mPlayLyricRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop reschedules itself while elapsed time is at most mDuration; once past it,
            // it hides the view and posts nothing more.
            if (mTimer.getCurrentTime() <= mDuration) {
                updateLyricProgress();
                // Removing before posting keeps at most one pending copy of this runnable.
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, LYRIC_REFRESH_TIME);
            } else {
                if (mView != null) {
                    mView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    protected LyricManager mLyricManager;
    protected Handler mHandler = new Handler();
    private boolean mLyricLoaded;
    protected String mKrcPath;


    public CommonSingleLyricDelegate(Activity activity) {
        super(activity);
        mLyricManager = LyricManager.newInstance();
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        // The attached view must implement ILyricView, or this cast throws.
        mLyricManager.addLyricView((ILyricView) mView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLyricManager != null) {
            mLyricManager.release();
            mLyricManager = null;
        }
        if (mView != null) {
            ((ILyricView) mView).release();
            mView = null;
        }
        // Removing the runnable stops the loop from touching the released view.
        mHandler.removeCallbacks(mPlayLyricRunnable);
    }

    private void updateLyricProgress() {
        updateLyricProgress(false);
    }

    private void updateLyricProgress(boolean reset) {
        // Skips the update while the delegate is paused, before a lyric is loaded, or after the
        // manager is released.
        if (!isPause && mLyricLoaded && mLyricManager != null) {
            if (reset) mLyricManager.resetRowIndex();
            mView.setVisibility(View.VISIBLE);
            mLyricManager.syncLyric(mTimer.getCurrentTime());
            mLyricManager.refreshAll();
        }
    }

    public void startDownloadAndPlay(String url, int duration) {
        startDownloadAndPlay(url, 0, duration);
    }

    /**
     * currentTime in ms seeds the timer so the lyric starts mid-song; for example, 12000 makes the
     * first sync land at 12000 ms.
     */
    public void startDownloadAndPlay(String url, final int currentTime, int duration) {
        mTimer.reset();
        if (currentTime > 0) {
            mTimer.accumulated = currentTime;
        }
        mTimer.start();
        // When a lyric is already loaded, only the loop is restarted; the file is not looked up
        // again.
        if (mLyricLoaded) {
            mHandler.removeCallbacks(mPlayLyricRunnable);
            postDelayPlayLyric(0);
        } else {
            mDuration = duration;
            // Loads only if a non-empty cached file exists and the delegate is still alive.
            if (lyricFileCached(url) && isAlive) {
                resetLyricData();
            }
        }
    }

    private File getCacheKrcDir(Context context) {
        File krcDir = CacheDirUtils.getCacheDir(context, CACHE_DIR_NAME);
        if (!krcDir.exists()) {
            krcDir.mkdirs();
        }
        return krcDir;
    }

    private boolean lyricFileCached(String url) {
        File dir = getCacheKrcDir(mActivity);
        boolean isCached;
        // The url is used verbatim as the file name, with ".krc" appended.
        File cacheFile = new File(dir, url + ".krc");
        if (cacheFile.exists()) {
            // A zero-length file counts as not cached, and mKrcPath is cleared so resetLyricData
            // skips it.
            if (cacheFile.length() > 0) {
                isCached = true;
                mKrcPath = cacheFile.getAbsolutePath();
            } else {
                isCached = false;
                mKrcPath = null;
            }
        } else {
            isCached = false;
            mKrcPath = null;
        }
        shrinkCachedFiles();
        return isCached;
    }

    private void shrinkCachedFiles() {
        if (isCheckCache) return;
        isCheckCache = true;
        // A one-element array lets the anonymous thread update the running total.
        final long[] totalSize = {0};
        new Thread() {
            @Override
            public void run() {
                File[] files = getCacheKrcDir(mActivity).listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".krc");
                    }
                });
                for (File f : files) {
                    if (f.isFile())
                        totalSize[0] += f.length();
                }
                // Once the total exceeds the cap, every .krc file except the one currently in use
                // is deleted, not just enough files to get under the cap.
                final String target = mKrcPath;
                if (totalSize[0] > MAX_CACHE_LYRIC_SIZE) {
                    for (File file : files) {
                        if (file.isFile()) {
                            if (!file.getAbsolutePath().equals(target)) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }.start();
    }

    public void onVideoPause() {
        // Before a lyric is loaded, the timer keeps running through a pause.
        if (mLyricLoaded) {
            mTimer.pause();
            mHandler.removeCallbacks(mPlayLyricRunnable);
        }
    }

    public void onVideoResume() {
        // Timer.resume() throws unless the timer is paused, so this checks isPause() first.
        if (mLyricLoaded && mTimer.isPause()) {
            mTimer.resume();
            postDelayPlayLyric(0);
        }
    }

    private void resetLyricData() {
        if (mLyricManager == null) return;
        // mKrcPath is null when no usable cached file was found.
        if (FileUtils.exists(mKrcPath)) {
            LyricInfo lyricInfo = null;
            try {
                lyricInfo = mLyricManager.loadLyric(mKrcPath);
            } catch (Throwable e) {
                Logger.debug(TAG, Log.getStackTraceString(e));
            }
            if (lyricInfo != null && lyricInfo.lyricData != null) {
                mLyricLoaded = true;
                ((SingleRowLyricView) mView).setLyricData(lyricInfo.lyricData);
                mView.setVisibility(View.VISIBLE);
                Logger.debug(TAG, "start play loop ...");
                postDelayPlayLyric(0);
            }
        }
    }

    private void postDelayPlayLyric(long delay) {
        // Posting does nothing until a lyric is loaded, so pause and resume calls before loading
        // have no effect on the loop.
        if (mLyricLoaded) {
            mHandler.removeCallbacks(mPlayLyricRunnable);
            mHandler.postDelayed(mPlayLyricRunnable, delay);
        }
    }

    public void hideLyricView() {
        if (mView != null) {
            // The loop stops, but a later resume or startDownloadAndPlay restarts it, and
            // updateLyricProgress makes the view visible again.
            mView.setVisibility(View.GONE);
            mHandler.removeCallbacks(mPlayLyricRunnable);
        }
    }
}
