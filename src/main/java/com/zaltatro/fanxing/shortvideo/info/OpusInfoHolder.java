/*
 * Wraps one OpusInfo in a public mutable field, which the no-argument constructor leaves null.
 */
package com.zaltatro.fanxing.shortvideo.info;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class OpusInfoHolder {
	public OpusInfo opusInfo;
	
	public OpusInfoHolder(OpusInfo opusInfo){
		this.opusInfo=opusInfo;
	}
	
	public OpusInfoHolder(){
		
	}
}
