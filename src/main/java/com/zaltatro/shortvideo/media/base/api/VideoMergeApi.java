/*
 * Builds one VideoMerge from the input, the output and the progress callback at construction;
 * merge starts it.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoMerge;

public class VideoMergeApi {
	
	VideoMerge mVideoMerge = null;
	
	public VideoMergeApi(String input, String output, IProcessCallback pc) {
		mVideoMerge = new VideoMerge(input, output, pc);
	}
	
	public void merge() {
		if (mVideoMerge != null) {
			mVideoMerge.merge();
		}
	}
	
}
