/*
 * Collects the segment list, output path and progress callback for joining clips and hands them to
 * a new VideoUnionApi; each setter returns the builder so calls can be chained.
 */
package com.zaltatro.shortvideoapp.module.digest.builder;

import com.zaltatro.shortvideo.media.base.api.VideoUnionApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

import java.util.List;

/**
 * Builds a {@link VideoUnionApi} that joins the given segments into the output file.
 */
public class VideoUnionBuilder {

	private List<String> segments = null;

	private String outputPath = null;

	private IProcessCallback callback = null;

	public VideoUnionBuilder setSegments(List<String> segments) {
		this.segments = segments;
		return this;
	}

	public VideoUnionBuilder setOutputPath(String outputPath) {
		this.outputPath = outputPath;
		return this;
	}

	public VideoUnionBuilder setCallback(IProcessCallback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Fields that were never set are passed as null; each call makes a new VideoUnionApi from the
	 * same list reference.
	 */
	public VideoUnionApi build() {
		return new VideoUnionApi(segments, outputPath, callback);
	}
}
