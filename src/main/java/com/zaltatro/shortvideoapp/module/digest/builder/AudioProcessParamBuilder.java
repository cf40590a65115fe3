/*
 * Collects audio mixing settings through chained setters and turns them into an AudioProcessParam.
 * build copies four of the stored settings into the result: the accompaniment path, both volumes
 * and the effect list. Each setter returns the builder, so settings can be chained before the
 * single build call.
 */
package com.zaltatro.shortvideoapp.module.digest.builder;

import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.record.entity.SVDJMaterailMessage;
import com.zaltatro.shortvideo.media.record.entity.SVDJMusicInfoEntity;

import java.util.ArrayList;

/**
 * 音频处理参数器
 * 
 */
public class AudioProcessParamBuilder {

	private boolean enabled = false;

	private SVDJMusicInfoEntity musicInfo = null;

	private SVDJMaterailMessage materialMessage = null;

	private SVDJMaterailMessage extraMaterialMessage = null;

	private long timeOffset = 0;

	private String accompanyPath = null;

	private ArrayList<EffectParam> effectList = null;

	/**
	 * Both volumes default to 0 when never set, and build passes them through with no range check.
	 */
	private int recordVolume = 0;

	private int accVolume = 0;

	public AudioProcessParamBuilder setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public AudioProcessParamBuilder setMusicInfo(SVDJMusicInfoEntity musicInfo) {
		this.musicInfo = musicInfo;
		return this;
	}

	public AudioProcessParamBuilder setMaterialMessage(SVDJMaterailMessage materialMessage) {
		this.materialMessage = materialMessage;
		return this;
	}

	public AudioProcessParamBuilder setExtraMaterialMessage(SVDJMaterailMessage extraMaterialMessage) {
		this.extraMaterialMessage = extraMaterialMessage;
		return this;
	}

	public AudioProcessParamBuilder setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
		return this;
	}

	public AudioProcessParamBuilder setAccompanyPath(String accompanyPath) {
		this.accompanyPath = accompanyPath;
		return this;
	}

	public AudioProcessParamBuilder setEffectList(ArrayList<EffectParam> effectList) {
		this.effectList = effectList;
		return this;
	}

	public AudioProcessParamBuilder setRecordVolume(int recordVolume) {
		this.recordVolume = recordVolume;
		return this;
	}

	public AudioProcessParamBuilder setAccVolume(int accVolume) {
		this.accVolume = accVolume;
		return this;
	}

	/**
	 * Each call creates a new param, so one builder can produce several. The effect list is
	 * assigned by reference, so later edits to that list show up in every param built from it.
	 */
	public AudioProcessParam build() {
		AudioProcessParam param = new AudioProcessParam();
		param.accompanyPCMPath = accompanyPath;
		param.accVolume = accVolume;
		param.effectList = effectList;
		param.recordVolume = recordVolume;
		if (LogUtil.DEBUG) {
			LogUtil.debug("SvAEParamBuilder", "build param: recordVolume=" + recordVolume + ",accVolume="+accVolume);
		}
		return param;
	}
}
