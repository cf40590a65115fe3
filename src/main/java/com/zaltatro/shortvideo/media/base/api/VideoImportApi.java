/*
 * Wraps one VideoImport job for an input and an output path. setParams and setCallback configure
 * it, execute or executeSync runs it, and cancel stops it, with each call forwarding directly.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoImport;

public class VideoImportApi {
	public static String TAG = VideoImportApi.class.getSimpleName();
	VideoImport mVideoImport = null;
	
	public VideoImportApi (String input, String output) {
		mVideoImport = new VideoImport(input, output);
	}
	
	/**
	 * The old three-argument form forwards vbv as 0.
	 */
	@Deprecated
	public void setParams (int mode, float scale, int quick) {
		if (mVideoImport != null) {
			mVideoImport.setParams(mode, scale, quick, 0);
		}
	}

	public void setParams (int mode, float scale, int quick, int vbv) {
		if (mVideoImport != null) {
			mVideoImport.setParams(mode, scale, quick, vbv);
		}
	}

	public void setCallback (IProcessCallback pc) {
		if (mVideoImport != null) {
			mVideoImport.setCallback(pc);
		}
	}
	
	public void execute() {
		if (mVideoImport != null) {
			mVideoImport.execute();
		}
	}
	public void executeSync() {
		if (mVideoImport != null) {
			mVideoImport.executeSync();
		}
	}
	public void cancel() {
		if (mVideoImport != null) {
			mVideoImport.cancel();
		}
	}
}
