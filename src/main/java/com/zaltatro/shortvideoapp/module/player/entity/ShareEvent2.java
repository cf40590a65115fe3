package com.zaltatro.shortvideoapp.module.player.entity;

/**
 * A video id event with a share URL. PicShareMenuItem only posts it when both are non-empty.
 */
public class ShareEvent2 extends VideoEvent {
    public String shareUrl;

	public ShareEvent2(String videoId, String shareUrl)
	{
		super(videoId);
		this.shareUrl = shareUrl;
	}
}
