/*
 * Base event holding a video id, extended by the capture and share events.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

/**
* 类描述: 视频Id event
*/

public class VideoEvent {

	public String videoId;
    
	public VideoEvent(String videoId)
	{
		this.videoId = videoId;
	}
}
