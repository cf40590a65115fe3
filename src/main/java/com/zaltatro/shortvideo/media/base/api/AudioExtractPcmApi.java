package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.AudioExtractPcm;

/**
 * Extracts a section of an audio file as PCM: from startMs, durationS seconds long.
 */
public class AudioExtractPcmApi {
	private final AudioExtractPcm mAudioExtractPcm;

	public AudioExtractPcmApi(String inputPath, int startMs, double durationS, String outputPath) {
		mAudioExtractPcm = new AudioExtractPcm(inputPath, startMs, durationS, outputPath);
	}

	public void setCallback(IProcessCallback callback) {
		mAudioExtractPcm.setCallback(callback);
	}

	public void execute(boolean async) {
		mAudioExtractPcm.execute(async);
	}
}
