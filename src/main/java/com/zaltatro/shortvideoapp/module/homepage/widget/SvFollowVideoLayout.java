/*
 * Shows one video item as a FrameLayout that switches between a cover image and a player view,
 * with a loading spinner or a play/stop button on top. onFinishInflate looks up the child views by
 * id and starts in cover mode, with the player fully transparent and the cover visible. showVideo
 * and showCover then swap the two. The loading, icon and marquee methods use those fields without
 * null checks, so they must only be called after inflation has finished.
 */
package com.zaltatro.shortvideoapp.module.homepage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.listplay.VideoItemView;
import com.zaltatro.svplayer.api.SVPlayerView;

public class SvFollowVideoLayout extends FrameLayout implements VideoItemView {

    private SVPlayerView playerView;
    private ImageView coverImage;
    private ProgressBar loadingProgress;
    private ImageView playButton;
    private MarqueeTextView2 musicNameView;
    private boolean lastPlay;

    public SvFollowVideoLayout(Context context) {
        this(context, null);
    }

    public SvFollowVideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvFollowVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.playButton = (ImageView) findViewById(R.id.fx_sv_focus_play_btn);
        this.playerView = findViewById(R.id.play_view);
        this.loadingProgress = (ProgressBar) findViewById(R.id.fx_sv_focus_Loading_view);
        this.musicNameView = (MarqueeTextView2) findViewById(R.id.fx_sv_focus_music_name);
        this.musicNameView.setAlwaysMarquee(false);
        this.coverImage = (ImageView) findViewById(R.id.fx_sv_focus_cover_iv);
        // The player is hidden with alpha rather than visibility, so it stays in the layout while
        // the cover shows; showVideo and showCover toggle this same pair of views.
        playerView.setAlpha(0f);
        coverImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVideo(boolean isLastPlay){
        if(playerView != null) {
            playerView.setAlpha(1f);
        }
        if(coverImage != null) {
            coverImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showCover() {
        if(playerView != null) {
            playerView.setAlpha(0f);
        }
        if(coverImage != null) {
            coverImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public SVPlayerView getVideoView() {
        return playerView;
    }

    @Override
    public void setLastPlay(boolean lastPlay) {
        this.lastPlay = lastPlay;
    }

    @Override
    public void showLoading() {
        // The spinner and the play button exclude each other: while loading, the button is set to
        // GONE so it also leaves the layout.
        loadingProgress.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void showPlayIcon() {
        loadingProgress.setVisibility(View.GONE);
        // Play and stop share one ImageView whose drawable is swapped, and both states hide the
        // spinner first.
        playButton.setImageResource(R.drawable.dk_follow_icon_play_46x46);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showStopIcon() {
        loadingProgress.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.dk_follow_icon_play_stop_46x46);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void startMarquee() {
        musicNameView.startMarquee();
    }

    @Override
    public void stopMarquee() {
        musicNameView.stopMarquee();
    }

    @Override
    public int getContainerHeight() {
        // These report the current laid-out size, which is 0 until the view has been measured and
        // laid out.
        return getHeight();
    }

    @Override
    public int getContainerWidth() {
        return getWidth();
    }
}
