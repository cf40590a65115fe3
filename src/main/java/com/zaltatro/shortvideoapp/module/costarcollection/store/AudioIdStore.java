/*
 * Holds the single current video id that the co-performance screen's components set and read.
 */
package com.zaltatro.shortvideoapp.module.costarcollection.store;

public class AudioIdStore implements AudioIdHolder {
	private String audioId;

	@Override
	public String getAudioId() {
		return audioId;
	}

	@Override
	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}
}
