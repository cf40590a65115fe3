/*
 * Shows a preview of an audio item above the clip bar. It inflates its panel from a view stub,
 * fills in title and artist, styles the top bar and plays the file with a plain MediaPlayer
 * through the base player delegate. Playback starts by itself once the base class reports the
 * player prepared. The play button toggles playback, and its icon follows the play state.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.shortvideo.common.utils.DrawableUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.ugc.delegate.BasePlayerDelegate;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;

import java.io.IOException;

public class AudioPreviewDelegate extends BasePlayerDelegate<SvUgcMediaEntity> implements View.OnClickListener {
    private TextView titleText;
    private TextView artistText;
    private ImageView playButton;
    private CustomTopBar topBar;

    public AudioPreviewDelegate(Activity context, SvUgcMediaEntity data) {
        super(context, data);
    }

    @Override
    protected MediaPlayer createMediaPlayer() {
        return new MediaPlayer();
    }

    @Override
    public void attachView(View contentView) {
        // mView becomes the inflated panel. The play button is looked up in the outer content
        // view, the other views inside the panel.
        ViewStub viewStub = contentView.findViewById(R.id.sv_ugc_audio_vs);
        mView = viewStub.inflate();

        Drawable drawable = mView.getBackground();
        // Tints the panel background with the fx_black_50 color in SRC_ATOP mode.
        drawable = DrawableUtil.tintDrawable(drawable, R.color.fx_black_50, PorterDuff.Mode.SRC_ATOP);
        mView.setBackground(drawable);

        playButton = contentView.findViewById(R.id.sv_ugc_player_iv);
        titleText = mView.findViewById(R.id.sv_audio_title);
        artistText = mView.findViewById(R.id.sv_audio_singer);
        topBar = mView.findViewById(R.id.top_bar_layout);

        playButton.setOnClickListener(this);
        SvUgcMediaEntity mediaEntity = getData();
        bindEntity(mediaEntity);
    }

    private void bindEntity(SvUgcMediaEntity entity) {
        if (entity != null) {
            titleText.setText(entity.mName);
            artistText.setText(entity.mAuthor);
            loadAudio(entity);
            // 设置标题栏
            topBar.post(new Runnable() {
                @Override
                public void run() {
                    TextView textView = topBar.getTitleTextView();
                    textView.setText("裁剪音乐");
                    textView.setTextColor(Color.WHITE);
                    ImageView backImage = topBar.getTopLeftImage();
                    backImage.setImageResource(R.drawable.dk_pub_topbat_icon_return_white_40x40);
                }
            });
        }
    }

    private void loadAudio(SvUgcMediaEntity entity) {
        if (entity == null) {
            return;
        }
        try {
            // An IOException is only printed, and attachView carries on.
            prepare(entity.mPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        // Playback begins as soon as preparation completes, after the base class's own handling.
        startPlayback();
    }

    @Override
    protected void onPlayStateChanged() {
        playButton.setImageResource(isPlaying() ? R.drawable.dk_cut_music_icon_stop_50x50 :
                R.drawable.dk_cut_music_icon_play_50x50);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_ugc_player_iv) {
            togglePlayback();
        }
    }
}
