package com.zaltatro.shortvideo.widget;

import android.media.MediaPlayer;

/**
 * The platform player that {@link SMPlayerView} plays its montage video with.
 */
public class SMMediaPlayer extends MediaPlayer {
}
