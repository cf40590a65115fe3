package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.AudioReplace;

/**
 * Replaces the sound track of a video with an audio file, from audioStartMs in the audio on.
 */
public class AudioReplaceApi {

	AudioReplace mAudioReplace = null;

	public AudioReplaceApi(String inputPath, String audioPath, int audioStartMs, String outputPath, boolean isAudioLoop) {
		mAudioReplace = new AudioReplace(inputPath, audioPath, audioStartMs, outputPath, isAudioLoop);
	}

	public void setCallback(IProcessCallback callback) {
		if (mAudioReplace != null) {
			mAudioReplace.setCallback(callback);
		}
	}

	/** async: run on a background thread instead of the calling one. */
	public void execute(boolean async) {
		if (mAudioReplace != null) {
			mAudioReplace.execute(async);
		}
	}
}
