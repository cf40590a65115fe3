/*
 * Wraps one SinglePictureToVideo built for a picture path and an output path: set the params and
 * callback first, then execute starts the conversion.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.SinglePictureToVideo;

public class SinglePictureToVideoApi {
	SinglePictureToVideo mSinglePictureToVideo = null;

	public SinglePictureToVideoApi (String path, String output) {
		mSinglePictureToVideo = new SinglePictureToVideo(path, output);
	}

	/**
	 * The null checks always pass because the constructor assigns the field.
	 */
	public void setParams (TranscodeParams params) {
		if (mSinglePictureToVideo != null) {
			mSinglePictureToVideo.setParams(params);
		}
	}

	public void setCallBack(IProcessCallback pc) {
		if (mSinglePictureToVideo != null) {
			mSinglePictureToVideo.setCallBack(pc);
		}
	}

	public void execute() {
		if (mSinglePictureToVideo != null) {
			mSinglePictureToVideo.execute();
		}
	}
}
