/*
 * Thin front for VideoImportToConcat: the constructor builds the job from the clip list and audio
 * section, and setCallBack, execute and cancel pass straight through to it. Since execute blocks
 * the calling thread until the join ends, cancel has to come from another thread.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoImportToConcat;

import java.util.List;

/**
 * Joins clips into one video under a section of an audio file.
 */
public class VideoImportToConcatApi {
	private final VideoImportToConcat mVideoImportToConcat;

	public VideoImportToConcatApi(List<VideoImportToConcat.VideoConcatInfo> videos, String audioPath,
								  int audioStartMs, int audioDurationMs, String outputPath) {
		mVideoImportToConcat = new VideoImportToConcat(videos, audioPath, audioStartMs, audioDurationMs, outputPath);
	}

	public void setCallBack(IProcessCallback callback) {
		mVideoImportToConcat.setCallback(callback);
	}

	public void execute() {
		mVideoImportToConcat.execute();
	}

	public void cancel() {
		mVideoImportToConcat.cancel();
	}
}
