/*
 * A VideoEvent that also carries the share URL for a picture share.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

public class PicShareEvent extends VideoEvent {
    public String shareUrl;

	public PicShareEvent(String videoId, String shareUrl)
	{
		super(videoId);
		this.shareUrl = shareUrl;
	}
}
