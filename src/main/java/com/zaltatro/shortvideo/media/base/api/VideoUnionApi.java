/*
 * Writes the segment paths into a concat list file next to the output (the output path plus
 * ".txt"), runs ffmpeg with stream copy over it, then deletes the list. executeUnion always runs
 * on a background thread. On success the callback gets onProgress(100) and then onSuccess;
 * otherwise it gets onFail. The comment is read on the worker thread, so set it before
 * executeUnion.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Joins video segments, in order, into one file with ffmpeg's concat demuxer, and writes the
 * given comment into the output's metadata. The callback hears the result on a background thread.
 */
public class VideoUnionApi {
	private static final String TAG = VideoUnionApi.class.getSimpleName();
	private final List<String> mSegments;
	private final String mOutputPath;
	private final IProcessCallback mCallback;
	private String mComment;

	public VideoUnionApi(List<String> segments, String outputPath, IProcessCallback callback) {
		mSegments = segments;
		mOutputPath = outputPath;
		mCallback = callback;
	}

	public void setCommnet(String comment) {
		mComment = comment;
	}

	public void executeUnion() {
		ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = union();
				if (mCallback != null) {
					if (ok) {
						mCallback.onProgress(100);
						mCallback.onSuccess();
					} else {
						mCallback.onFail();
					}
				}
			}
		});
	}

	private boolean union() {
		// An empty or null segment list, or no output path, fails before any file is written.
		if (mSegments == null || mSegments.isEmpty() || mOutputPath == null) {
			return false;
		}
		File listFile = new File(mOutputPath + ".txt");
		try (FileWriter writer = new FileWriter(listFile)) {
			for (String segment : mSegments) {
				// One missing or non-file segment aborts the whole join.
				if (segment == null || !new File(segment).isFile()) {
					SVLog.e(TAG, "segment missing: " + segment);
					return false;
				}
				// Each single quote is written as '\'' so the quoted entry stays one path, e.g.
				// a'b becomes 'a'\''b'.
				writer.write("file '" + segment.replace("'", "'\\''") + "'\n");
			}
		} catch (IOException e) {
			SVLog.e(TAG, "segment list not written: " + e.getMessage());
			return false;
		}
		// -safe 0 lets the list name absolute paths, which the concat demuxer refuses otherwise.
		StringBuilder cmd = new StringBuilder("ffmpeg -f concat -safe 0 ");
		cmd.append("-i \"").append(listFile.getAbsolutePath()).append("\" -c copy ");
		if (mComment != null) {
			cmd.append("-metadata comment=\"").append(mComment.replace("\"", "\\\"")).append("\" ");
		}
		cmd.append("-y \"").append(mOutputPath).append("\"");
		boolean ok = FFmpegCmd.executeFfmpegCmd(cmd.toString(), null);
		listFile.delete();
		return ok;
	}
}
