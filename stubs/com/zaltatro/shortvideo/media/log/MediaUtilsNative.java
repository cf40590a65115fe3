// Stand-in for the native media-info library.
package com.zaltatro.shortvideo.media.log;

/**
 * The media-info handle a {@link com.zaltatro.shortvideoapp.module.player.entity.MediaConfig}
 * carries along with its source path. The code only hands it on and calls no member of it.
 */
public class MediaUtilsNative {
}
