/*
 * Re-encodes a video clip to H.264, optionally trimmed, rotated and capped at 30 fps, with the
 * output sized by compute to fit 720x1280 in portrait or 1280x720 in landscape. executeInternal
 * probes the input with Ffprobe and derives the shown orientation and output size. It then builds
 * the ffmpeg command and runs it with mFfmpegCallback attached for progress. setParams and
 * setCallback belong before execute, which uses a background executor, or executeSync, which uses
 * the caller's thread. Missing paths, failed probes and ffmpeg results all end in onSuccess or
 * onFail when a callback is set.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IFfmpegCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoImport {
    private static final String TAG = VideoImport.class.getSimpleName();
    /**
     * -1 means no seek; 0 or more becomes an -ss start time.
     */
    private int mStartTimeMSec = -1;
    /**
     * -1 means no trim, so the whole clip is encoded and no progress is reported, since progress
     * divides by this value.
     */
    private float mTotalTimeSec = -1;
    private int mRotate = 0;
    private int mGopSize = 0;
    private String mOutputPath = null;
    private String mInputPath = null;
    private IFfmpegCallback mFfmpegCallback = null;
    private IProcessCallback mProcessCallback = null;
    private int mCount = 0; // 进度计数
    private int mProcessCount = 0; // 进度百分比

    private int mDestWidth = 720;
    private int mDestHeight = 1280;
    private boolean mIsCancel = false;

    public VideoImport(String inputPath, String outputPath) {
        mInputPath = inputPath;
        mOutputPath = outputPath;

        // Turns each frame_pts into a percentage of mTotalTimeSec, e.g. 4.5 s of a 10 s clip gives
        // 45. Only 0 to 99 counts; the highest seen is kept and sent on every tenth counted frame,
        // so reported progress never drops and the listener is not called per frame.
        mFfmpegCallback = new IFfmpegCallback() {
            @Override
            public void onCallback(Bundle bundle) {
                if (bundle == null) {
                    return;
                }
                if (mTotalTimeSec <= 0) {
                    return;
                }
                double time = bundle.getDouble("frame_pts");
                int percentage = (int) (100 * (time / mTotalTimeSec));
                if(mProcessCallback != null && percentage >= 0 && percentage < 100) {
                    mCount++;
                    if(percentage > mProcessCount){
                        mProcessCount = percentage;
                    }
                    if (mCount % 10 == 0) {
                        mProcessCallback.onProgress(mProcessCount);
                    }
                }
            }
        };
    }

    /**
     * 设置转码的参数
     *
     * @param startTimeMS 单位ms
     * @param totalTime 单位sec
     * @param rotate 自定义视频的旋转角度
     * @param gopSize 设置gop
     */
    public void setParams(int startTimeMS, float totalTime, int rotate, int gopSize) {
        SVLog.i(TAG, "mStartTimeMS=" + startTimeMS + " mTotalTime=" + totalTime + " rotate=" + rotate);
        mStartTimeMSec = startTimeMS;
        mTotalTimeSec = totalTime;
        // Resetting the counters lets a reused instance start its progress from zero.
        mProcessCount = 0;
        mCount = 0;
        mRotate = rotate;
        mGopSize = gopSize;
    }

    public void setCallback(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    private void executeInternal() {
        if (mInputPath == null || mOutputPath == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            return;
        }
        MediaInfo mediaInfo = Ffprobe.getMediaInfo(mInputPath);
        if (mediaInfo == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            return;
        }

        double duration = mediaInfo.duration;
        int destWidth = mediaInfo.width;
        int destHeight = mediaInfo.height;
        int rotate = (int) mediaInfo.v_rotate;
        float frameRate = mediaInfo.frame_rate;
        // A 90 or 270 rotation tag means the stored frame is turned on display, so the sides are
        // swapped to the shown orientation; a requested 90 or 270 rotation swaps them again.
        if (rotate == 90 || rotate == 270) {
            int temp = destWidth;
            destWidth = destHeight;
            destHeight = temp;
        }
        if (mRotate == 90 || mRotate == 270) {
            int temp = destWidth;
            destWidth = destHeight;
            destHeight = temp;
        }
        // compute gets the short side first; a landscape result is swapped back, e.g. 1920x1080
        // calls compute(1080, 1920), giving 720x1280, stored as 1280x720.
        if (destWidth < destHeight) {
            compute(destWidth, destHeight);
        } else {
            compute(destHeight, destWidth);

            int temp = mDestWidth;
            mDestWidth = mDestHeight;
            mDestHeight = temp;
        }
        /**
         * 拼接ffmpeg命令行
         */
        StringBuilder cmd = new StringBuilder();
        cmd.append("ffmpeg ");

        // Sources without audio get a silent lavfi input limited to the trim length or probed
        // duration, so the output still has an audio track.
        if (mediaInfo.audio_codec_name == null) {
            if (mTotalTimeSec > 0) {
                cmd.append("-t " + mTotalTimeSec);
            } else {
                cmd.append("-t " + duration);
            }
            cmd.append(" -f lavfi -i \"aevalsrc=0|0\" ");
        }
        cmd.append("-accurate_seek ");
        String strStartTime = null;
        if (mStartTimeMSec >= 0) {
            // The formatter prints in the default time zone, so subtracting its raw offset makes
            // it print the elapsed time, e.g. 83000 gives "00:01:23.000".
            double timeMsec = mStartTimeMSec - TimeZone.getDefault().getRawOffset();
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
            strStartTime = formatter.format(timeMsec);
        }
        if (strStartTime != null) {
            cmd.append("-ss ");
            cmd.append("\"" + strStartTime + "\" ");
        }
        cmd.append("-i \"" + mInputPath + "\" ");
        // This -t follows the input, so it limits output length counted from the seek point.
        if (mTotalTimeSec > 0) {
            cmd.append("-t ");
            cmd.append(mTotalTimeSec + " ");
        }

        // 设置帧率为30FPS
        if (frameRate > 30.f) {
            // Sources at 30 fps or below keep their own rate.
            cmd.append("-r 30 ");
        }

        cmd.append("-profile:v ");
        cmd.append("high ");
        cmd.append("-filter_complex \"");
        // 采用 transpose 做旋转
        switch (mRotate) {
            case 0:
                break;
            case 90:
                cmd.append("transpose=1,");
                break;
            case 180:
                cmd.append("transpose=1,transpose=1,");
                break;
            case 270:
                cmd.append("transpose=2,");
                break;
            default:
                break;
        }
        cmd.append("scale=" + mDestWidth + ":" + mDestHeight + "\" ");
        cmd.append("-c:a ");
        cmd.append("libfdk_aac ");
        cmd.append("-vcodec ");
        cmd.append("libx264 ");
        cmd.append("-preset ");
        cmd.append("ultrafast ");
        cmd.append("-crf ");
        cmd.append("5 ");
        cmd.append("-g ");
        // Zero or negative falls back to 0.
        if (mGopSize > 0) {
            cmd.append(mGopSize + " ");
        } else {
            cmd.append("0 ");
        }
        cmd.append("-y ");
        cmd.append("\"" + mOutputPath + "\"");
        SVLog.i(TAG, "cmd: " + cmd.toString());
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd.toString(), mFfmpegCallback);
        if (mProcessCallback != null && isSuccessed) {
            SVLog.i(TAG, "VideoImport isSuccessed:" + isSuccessed);
            mProcessCallback.onSuccess();
        } else if (mProcessCallback != null) {
            SVLog.i(TAG, "VideoImport isFailed:" + isSuccessed);
            mProcessCallback.onFail();
        }
    }

    public void execute() {
        // Returns at once; onSuccess or onFail then arrives on the executor's thread.
        ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
            @Override
            public void run() {
                executeInternal();
            }
        });
    }

    public void executeSync() {
        executeInternal();
    }

    /**
     * A size is shrunk when either side exceeds 720x1280, using the larger ratio. For example,
     * 1440x2000 gives ratios 2.0 and 1.5625, so the result is 720x1000. Odd sides are then reduced
     * by one, e.g. 721 becomes 720, since 4:2:0 encoders such as libx264 need even sizes.
     */
    public void compute(int width, int height) {
        if (width > 720 || height > 1280) {
            float rateW = (float) width / 720;
            float rateH = (float) height / 1280;
            if (rateW >= rateH) {
                mDestWidth = 720;
                mDestHeight = (int) (height / rateW);
            } else {
                mDestHeight = 1280;
                mDestWidth = (int) (width / rateH);
            }
        } else {
            mDestWidth = width;
            mDestHeight = height;
        }

        if (mDestWidth % 2 != 0) {
            mDestWidth -= 1;
        }
        if (mDestHeight % 2 != 0) {
            mDestHeight -= 1;
        }
    }

    /**
     * Stops the running command through FFmpegCmd; if executeFfmpegCmd then returns false, the
     * listener gets onFail.
     */
    public void cancel() {
        FFmpegCmd.cancelFfmpegCmd();
        mIsCancel = true;
    }
}
