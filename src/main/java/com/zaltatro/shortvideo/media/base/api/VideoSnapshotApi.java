package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;

/**
 * Saves the frame of a video at a given time as a JPEG file.
 */
public class VideoSnapshotApi {
	private final VideoSnapshot mVideoSnapshot;
	private final long mTimeMs;

	public VideoSnapshotApi(String inputPath, String outputPath, long timeMs) {
		mVideoSnapshot = new VideoSnapshot(inputPath, outputPath);
		mTimeMs = timeMs;
	}

	/** Writes the frame nearest the given time to the output path before returning. */
	public void snapshot() {
		mVideoSnapshot.setMediaTime(mTimeMs * 1000);
	}
}
