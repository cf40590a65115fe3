/*
 * Wraps one AudioTranscode built from an input and an output path: cutAudio sets the start and end
 * times, and transcode then runs the job, passing startSync through unchanged.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.AudioTranscode;

public class AudioTranscodeApi{
	AudioTranscode 		mAudioTranscode;

	@Deprecated
	public AudioTranscodeApi(String input, String output) {
		mAudioTranscode = new AudioTranscode(input, output);
	}
	
	public AudioTranscodeApi(String input, String output, IProcessCallback callback) {
		mAudioTranscode = new AudioTranscode(input, output, callback);
	}

	/**
	 * The deprecated form hands the callback over together with the time range; the newer
	 * constructor takes it up front instead.
	 */
	@Deprecated
	public void cutAudio(float startTime, float endTime, IProcessCallback callback) {
		if (mAudioTranscode != null) {
			mAudioTranscode.setMediaTime(startTime, endTime, callback);
		}
	}
	
	/**
	 * Call this before transcode so the range is set when the job starts.
	 */
	public void cutAudio(float startTime, float endTime) {
		if (mAudioTranscode != null) {
			mAudioTranscode.setMediaTime(startTime, endTime);
		}
	}
	
	public void transcode(boolean startSync){
		mAudioTranscode.transcode(startSync);
	}

}
