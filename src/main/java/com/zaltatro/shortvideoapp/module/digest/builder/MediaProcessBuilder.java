/*
 * Gathers transcoding inputs through setters and assembles a MediaProcessApi for one source file.
 * build wraps the source path in a single-entry SourceInfo list and adjusts the effect param for
 * the watermark and filter settings. It then attaches the callback, builds a VideoProcessParam
 * from the target size, the audio flag and the shared videoInfo string, and calls init with the
 * effect, video and audio params. videoInfo is static, so setVideoInfo on any instance changes the
 * comment used by every builder afterwards.
 */
package com.zaltatro.shortvideoapp.module.digest.builder;

import android.os.Build;

import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.MediaProcessApi;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;
import com.zaltatro.shortvideoapp.common.DeviceInfoFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频转码器
 * 
 */
public class MediaProcessBuilder {
	
	private boolean useHardware;

	private String sourcePath;

	private String outputPath;

	private TranscodingEffectParam effectParam;

	private AudioProcessParam audioParam;

	private IProcessCallback callback;

	private int waterMark;
	
	/**
	 * Starts as a tag built from the platform SDK level and is replaced, for all instances,
	 * whenever setVideoInfo is called.
	 */
	public static String videoInfo = "dk_" + Build.VERSION.SDK_INT;

	private boolean filterEnabled;

	private String extraInfo;

	private double filterStrength;

	private boolean needAudio = true;

	/**
	 * Target width and height stay 0 unless set, and buildVideoParam passes them on as they are.
	 */
	private int targetWidth ;

	private int targetHeight;
	
	public void setExtraInfo(String extraInfo){
		this.extraInfo = extraInfo;
	}

	public MediaProcessBuilder setUseHardware(boolean useHardware) {
		this.useHardware = useHardware;
		return this;
	}

	public MediaProcessBuilder setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
		return this;
	}

	public MediaProcessBuilder setOutputPath(String outputPath) {
		this.outputPath = outputPath;
		return this;
	}

	public MediaProcessBuilder setEffectParam(TranscodingEffectParam param) {
		this.effectParam = param;
		return this;
	}

	public MediaProcessBuilder setAudioParam(AudioProcessParam param) {
		this.audioParam = param;
		return this;
	}

	public MediaProcessBuilder setCallback(IProcessCallback callback) {
		this.callback = callback;
		return this;
	}

	public MediaProcessBuilder setWaterMark(int waterMark) {
		this.waterMark = waterMark;
		return this;
	}

	public MediaProcessBuilder setVideoInfo(int width, int height) {
		videoInfo = DeviceInfoFormatter.buildLogHeader(width, height);
		if (LogUtil.DEBUG) {
			LogUtil.debug("SvMediaProcessBuilder", "mVideoInfoStr: " + videoInfo);
		}
		return this;
	}

	public MediaProcessBuilder setFilterEnabled(boolean filterEnabled) {
		this.filterEnabled = filterEnabled;
		return this;
	}

	public void setFilterStrength(double filterStrength) {
		this.filterStrength = filterStrength;
	}

	/**
	 * 构建转码器实例
	 */
	public MediaProcessApi build(){
		List<SourceInfo> sourceInfoList = new ArrayList<SourceInfo>();
		SourceInfo sourceInfo = new SourceInfo();
		sourceInfo.mSourcePath = sourcePath;
		sourceInfoList.add(sourceInfo);

		MediaProcessApi mediaProcessApi = new MediaProcessApi(useHardware, sourceInfoList,outputPath);
		// The caller's effect param is changed in place. Its watermark flag is overwritten with
		// this builder's value. When filters are disabled, its style and strength are also
		// cleared, so the caller's object no longer holds those values after build.
		if (effectParam != null) {
			effectParam.hasWaterMark = waterMark;
			if(!filterEnabled){
				effectParam.filterStyle = null;
				effectParam.filterStrength = 0;
			}
		}
		mediaProcessApi.setCallback(callback);
		VideoProcessParam videoParam = buildVideoParam();
		mediaProcessApi.init(effectParam, videoParam, audioParam);
		return mediaProcessApi;
	}

	/**
	 * Reads the static videoInfo at call time, so a setVideoInfo call made on another builder
	 * before this point changes the comment.
	 */
	public VideoProcessParam buildVideoParam() {
		VideoProcessParam videoParam = new VideoProcessParam();
		videoParam.targetVideoWidth = targetWidth;
		videoParam.targetVideoHeight = targetHeight;
		videoParam.comment = videoInfo;
		videoParam.isNeedAudio = needAudio;
		return videoParam;
	}

	public MediaProcessBuilder setNeedAudio(boolean needAudio) {
		this.needAudio = needAudio;
		return this;
	}

	public MediaProcessBuilder setTargetWidth(int targetWidth) {
		this.targetWidth = targetWidth;
		return this;
	}

	public MediaProcessBuilder setTargetHeight(int targetHeight) {
		this.targetHeight = targetHeight;
		return this;
	}
}
