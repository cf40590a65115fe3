package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player.BasePlayer;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player.VideoPlayer;
import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * Plays one local material between its start and end time, over and over, for the preview page.
 */
public class SimplePlayerView extends FrameLayout implements BasePlayer.PlayerListener {

    private final SVPlayerView playerView;
    private final VideoPlayer player;
    private long duration;
    private int startMs;
    private int endMs;

    public SimplePlayerView(Context context) {
        super(context);
        playerView = new SVPlayerView(context);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        player = new VideoPlayer(playerView);
        player.setPlayerListener(this);
    }

    /** The material's full length in ms; the clip end when the source gives none. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setVideoSize(int rotate, int width, int height) {
        playerView.setContainerDimen(rotate, width, height);
    }

    /** The file and the clip to play; an end at or before the start plays to the material's end. */
    public void setSource(String path, int startMs, int endMs) {
        this.startMs = Math.max(0, startMs);
        this.endMs = endMs > this.startMs ? endMs : (int) duration;
        player.setData(path);
    }

    public void start() {
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    @Override
    public boolean onStateChange(int state) {
        switch (state) {
            case 3:
                // Prepared: the clip starts at its own start time.
                if (startMs > 0) {
                    player.seekTo(startMs);
                }
                break;
            case 7:
                // Completed: the clip plays again from its start.
                player.seekTo(startMs);
                player.play();
                break;
            default:
                if (endMs > startMs && player.isPlaying() && player.getPlayTime() >= endMs) {
                    player.seekTo(startMs);
                }
                break;
        }
        return false;
    }
}
