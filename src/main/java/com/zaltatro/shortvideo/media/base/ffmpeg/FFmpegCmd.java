package com.zaltatro.shortvideo.media.base.ffmpeg;

import android.os.Bundle;
import android.util.Log;

import com.zaltatro.shortvideo.media.api.utils.JniUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class FFmpegCmd {
    static {
        JniUtils.loadLibrarys();
    }

    public static final String TAG = FFmpegCmd.class.getSimpleName();

    /**
     * lock, only execute one ffmpeg cmd at once
     */
    private static AtomicBoolean sCmdLock = new AtomicBoolean();
    private static IFfmpegCallback mFfmpegCallback;

    public interface OnCompletionListener {
        void onCompletion(boolean hasInfoMsg);
    }

    /**
     * forwards ffmpeg events to the current callback
     */
    public static void onEventCallback(Bundle bundle) {
        if (mFfmpegCallback != null) {
            mFfmpegCallback.onCallback(bundle);
        }
    }

    /**
     * execute ffmpeg cmd,cmd like:<br/>
     * ffmpeg .......... -y <output>
     */
    public static boolean executeFfmpegCmd(String cmd, IFfmpegCallback Ffmpegcallback) {
        SVLog.i(TAG, "ffmpeg cmd:" + cmd);
        boolean cmdOK = false;
        // compareAndSet makes this lock non-blocking: a second caller gets false at once instead
        // of waiting, so callers must treat false as "busy" as well as "failed".
        if (sCmdLock.compareAndSet(false, true)) {
            // The callback is a static field, so every event is forwarded to whichever callback
            // was set last.
            mFfmpegCallback = Ffmpegcallback;
            long timeBegin = System.currentTimeMillis();
            cmdOK = (executeFfmpegCmdNative(cmd) == 0);
            Log.i(TAG, "ffmpeg cmd time:" + (System.currentTimeMillis() - timeBegin));
            sCmdLock.set(false);
        } else {
            Log.e(TAG, "another ffmpeg cmd is running,executeFfmpegCmd:" + cmd);
            cmdOK = false;
        }
        return cmdOK;
    }

    /**
     * Ffprobe does not take sCmdLock, but it still replaces the shared callback.
     */
    public static String executeFfprobeCmd(String cmd, IFfmpegCallback Ffmpegcallback) {
        mFfmpegCallback = Ffmpegcallback;
        return executeFfprobeCmdNative(cmd);

    }

    /**
     * cancel ffmpeg cmd
     */
    public static void cancelFfmpegCmd() {
        synchronized (FFmpegCmd.sCmdLock) {
            // A native cancel is issued only while a command holds the flag; the running command
            // clears it once the native call returns, which lets the next command start.
            if (FFmpegCmd.sCmdLock.get()) {
                cancelFfmpegCmdNative();
            }
        }
    }


    private native static int executeFfmpegCmdNative(String cmd);

    private native static String executeFfprobeCmdNative(String cmd);

    private native static void cancelFfmpegCmdNative();

    public void release() {
    }
}
