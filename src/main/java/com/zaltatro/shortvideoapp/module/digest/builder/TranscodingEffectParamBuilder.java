/*
 * Collects effect, filter, lyric, watermark and offset settings plus two lists of animation nodes,
 * then copies them field by field into a new TranscodingEffectParam. The setters chain, except the
 * two node-list setters, which return nothing; both node lists can be read back through getters.
 * All lists are passed by reference, so later changes to them are seen by every param already
 * built.
 */
package com.zaltatro.shortvideoapp.module.digest.builder;

import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 特效参数构建
 */
public class TranscodingEffectParamBuilder {

	private ArrayList<EffectParam> effectList;

	/**
	 * The filter is off by default, with a null style and zero strength.
	 */
	private String filterStyle = null;

	private float filterStrength = 0.0f;

	private String lyricPath;

	/**
	 * Lyric and watermark presence are int flags that default to 0. build copies them without
	 * checking that the matching path is set.
	 */
	private int hasLyric;

	private String waterid;

	private String waterPath;

	private int hasWaterMark;

	private int offset;

	private List<TranslateParamNode> translateParamNodes;

	private List<PictureDynamicParamNode> pictureDynamicParamNodes;

	public TranscodingEffectParamBuilder setEffectList(ArrayList<EffectParam> effectList) {
		this.effectList = effectList;
		return this;
	}

	public TranscodingEffectParamBuilder setLyricPath(String lyricPath) {
		this.lyricPath = lyricPath;
		return this;
	}

	public TranscodingEffectParamBuilder setWaterPath(String waterPath) {
		this.waterPath = waterPath;
		return this;
	}

	public TranscodingEffectParamBuilder setWaterId(String waterid) {
		this.waterid = waterid;
		return this;
	}

	public TranscodingEffectParamBuilder setOffset(int offset) {
		this.offset = offset;
		return this;
	}

	public TranscodingEffectParamBuilder setHasLyric(int hasLyric) {
		this.hasLyric = hasLyric;
		return this;
	}

	public TranscodingEffectParamBuilder setHasWaterMark(int hasWaterMark) {
		this.hasWaterMark = hasWaterMark;
		return this;
	}

	public TranscodingEffectParamBuilder setFilterStyle(String filterStyle) {
		this.filterStyle = filterStyle;
		return this;
	}

	public TranscodingEffectParamBuilder setFilterStrength(float filterStrength) {
		this.filterStrength = filterStrength;
		return this;
	}

	public void setTranslateParamNodes(List<TranslateParamNode> translateParamNodes) {
		this.translateParamNodes = translateParamNodes;
	}

	public void setPictureDynamicParamNodes(List<PictureDynamicParamNode> pictureDynamicParamNodes) {
		this.pictureDynamicParamNodes = pictureDynamicParamNodes;
	}

	/**
	 * Each call builds a fresh param. MediaProcessBuilder later overwrites hasWaterMark on the
	 * result and may clear its filter style and strength.
	 */
	public TranscodingEffectParam build() {
		TranscodingEffectParam param = new TranscodingEffectParam();
		param.effectList = effectList;
		param.filterStrength = filterStrength;
		param.filterStyle = filterStyle;
		param.hasLyric = hasLyric;
		param.hasWaterMark = hasWaterMark;
		param.lyricPath = lyricPath;
		param.offset = offset;
		param.waterid = waterid;
		param.waterPath = waterPath;

		param.translateParamNodeList = translateParamNodes;
		param.pictureDynamicParamNodeList = pictureDynamicParamNodes;
		return param;
	}

	public List<TranslateParamNode> getTranslateParamNodes() {
		return translateParamNodes;
	}

	public List<PictureDynamicParamNode> getPictureDynamicParamNodes() {
		return pictureDynamicParamNodes;
	}
}
