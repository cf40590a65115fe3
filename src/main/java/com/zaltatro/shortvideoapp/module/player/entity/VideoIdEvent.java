/*
 * A standalone event holding only a video id; it does not extend VideoEvent.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

/**
* 类描述: 视频Id event
*/

public class VideoIdEvent {

	public String videoId;
    
	public VideoIdEvent(String videoId)
	{
		this.videoId = videoId;
	}
}
