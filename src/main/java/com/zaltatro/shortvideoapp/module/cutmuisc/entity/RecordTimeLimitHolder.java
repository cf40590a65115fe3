/*
 * Wraps one SvRecordTimeLimit in a public mutable field so it can be passed around as a single
 * object.
 */
package com.zaltatro.shortvideoapp.module.cutmuisc.entity;

import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;

/**
 * 简单的数据类
 * 
 */
public class RecordTimeLimitHolder {

	public SvRecordTimeLimit timeLimit;

	public RecordTimeLimitHolder(SvRecordTimeLimit timeLimit) {
		this.timeLimit = timeLimit;
	}

}
