/*
 * Repeats the input clip without end through ffmpeg's -stream_loop -1 and stops the output at
 * mDurationS seconds, copying streams without re-encoding. execute runs the job either on a tagged
 * background thread or on the caller's thread. Either way it ends with onSuccess or onFail when a
 * callback is set.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;

/**
 * Fills a duration with a clip that is shorter than it: the clip is repeated end to end and the
 * result is cut at durationS seconds.
 */
public class VideoConcatAndCutApi {
	private static final String TAG = VideoConcatAndCutApi.class.getSimpleName();
	private final String mInputPath;
	private final float mDurationS;
	private final String mOutputPath;
	private IProcessCallback mCallback;

	public VideoConcatAndCutApi(String inputPath, float durationS, String outputPath) {
		mInputPath = inputPath;
		mDurationS = durationS;
		mOutputPath = outputPath;
	}

	public void setCallBack(IProcessCallback callback) {
		mCallback = callback;
	}

	public void execute(boolean async) {
		if (async) {
			ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
				@Override
				public void run() {
					executeInternal();
				}
			});
		} else {
			executeInternal();
		}
	}

	private void executeInternal() {
		boolean ok = false;
		// A null path or a duration of zero or less skips ffmpeg entirely and is reported as
		// onFail.
		if (mInputPath != null && mOutputPath != null && mDurationS > 0) {
			String cmd = "ffmpeg -stream_loop -1 -i \"" + mInputPath + "\" -t " + mDurationS
					+ " -c copy -y \"" + mOutputPath + "\"";
			ok = FFmpegCmd.executeFfmpegCmd(cmd, null);
		}
		// Reads the field once, so a callback swapped meanwhile can't pass the null check and then
		// be called as null.
		IProcessCallback callback = mCallback;
		if (callback != null) {
			if (ok) {
				callback.onSuccess();
			} else {
				callback.onFail();
			}
		}
	}
}
