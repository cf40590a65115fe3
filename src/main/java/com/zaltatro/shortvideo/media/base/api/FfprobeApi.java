/*
 * Reads media info through Ffprobe and decides whether a file must be transcoded. The static block
 * loads the native libraries before any probe can run. isNeedTranscode checks size, bit rate,
 * frame rate, video codec and audio codec. isVideoNeedTranscode runs the same checks without the
 * audio one, and isAudioNeedTranscode checks only the audio codec. Each returns false when no
 * media info is available.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.process.Ffprobe;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.api.utils.JniUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

public class FfprobeApi {

	/**
	 * Every limit is compared with a strict greater-than, so exactly 720x1280, a bit rate of
	 * 4500000 or a frame rate of 40 still passes without transcoding.
	 */
	static final int BIT_RATE_THRESHOLD = 4500000;
	static final int FRAME_RATE_THRESHOLD = 40;
	static final int VIDEO_WIDTH_THRESHOLD = 720;
	static final int VIDEO_HEIGHT_THRESHOLD = 1280;
	static final String VIDEO_CODEC_264 = "h264";
	static final String AUDIO_CODEC_AAC = "aac";

	static {
		JniUtils.loadLibrarys();
	}

	public static final String TAG = FfprobeApi.class.getSimpleName();

	public static MediaInfo getMediaInfo(String filePath) {
		return Ffprobe.getMediaInfo(filePath);
	}

	public static boolean isNeedTranscode(String filePath) {
		MediaInfo mediaInfo = getMediaInfo(filePath);
		// With no media info, the method asks for no transcode.
		if (mediaInfo == null) {
			SVLog.e(TAG, "isNeedTranscode filePath is null");
			return false;
		}
		// rotate 角度过滤下吧
		int width = mediaInfo.width;
		int height = mediaInfo.height;
		SVLog.i(TAG, "mediaInfo path: "+filePath+" width: " + mediaInfo.width
				+ " height: " + mediaInfo.height);
		double rotate = mediaInfo.v_rotate;
		// A 90 or 270 rotation swaps the axes before the size check. A 1280x720 stream rotated 90
		// is checked as 720x1280 and passes; unrotated, it needs a transcode because 1280 > 720.
		if (rotate == 90 || rotate==270) {
			width = mediaInfo.height;
			height = mediaInfo.width;
		}

		//长款超出阈值，需要转码
		if(width > VIDEO_WIDTH_THRESHOLD || height > VIDEO_HEIGHT_THRESHOLD){
			return true;
		}
		
		// 码率大于阈值，需要转码
		if (mediaInfo.bit_rate > BIT_RATE_THRESHOLD) {
			return true;
		}
		// 帧率大于阈值，需要转码
		if (mediaInfo.frame_rate > FRAME_RATE_THRESHOLD) {
			return true;
		}
		// 视频格式非h264，需要转码
		if (mediaInfo.v_codec_name != null && !mediaInfo.v_codec_name.equals(VIDEO_CODEC_264)) {
			return true;
		}

		// 音频格式非aac，需要转码
		if (mediaInfo.audio_codec_name != null
				&& !mediaInfo.audio_codec_name.equals(AUDIO_CODEC_AAC)) {
			return true;
		}
		return false;
	}
	
	public static boolean isVideoNeedTranscode(String filePath) {
		MediaInfo mediaInfo = getMediaInfo(filePath);
		if (mediaInfo == null) {
			SVLog.e(TAG, "isVideoNeedTranscode filePath is null");
			return false;
		}
		int width = mediaInfo.width;
		int height = mediaInfo.height;

		double rotate = mediaInfo.v_rotate;
		if (rotate == 90 || rotate==270) {
			width = mediaInfo.height;
			height = mediaInfo.width;
		}
		
		//长款超出阈值，需要转码
		if(width > VIDEO_WIDTH_THRESHOLD || height > VIDEO_HEIGHT_THRESHOLD){
			return true;
		}
		
		// 码率大于阈值，需要转码
		if (mediaInfo.bit_rate > BIT_RATE_THRESHOLD) {
			return true;
		}
		// 帧率大于阈值，需要转码
		if (mediaInfo.frame_rate > FRAME_RATE_THRESHOLD) {
			return true;
		}
		// 视频格式非h264，需要转码
		if (mediaInfo.v_codec_name != null && !mediaInfo.v_codec_name.equals(VIDEO_CODEC_264)) {
			return true;
		}

		return false;
	}
	
	public static boolean isAudioNeedTranscode(String filePath) {
		MediaInfo mediaInfo = getMediaInfo(filePath);
		if (mediaInfo == null) {
			SVLog.e(TAG, "isAudioNeedTranscode filePath is null");
			return false;
		}
		// 音频格式非aac，需要转码
		if (mediaInfo.audio_codec_name != null
				&& !mediaInfo.audio_codec_name.equals(AUDIO_CODEC_AAC)) {
			return true;
		}
		return false;
	}

}
