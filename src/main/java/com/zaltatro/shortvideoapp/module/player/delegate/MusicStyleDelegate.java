/*
 * Drives a music-style player screen. attachView finds the views and lays them out, updateOpus
 * fills in the author and song and fetches lyrics, and a 200 ms timer then keeps the lyric view in
 * step with the host player's position. The timer needs both lyricReady and an unpaused state, so
 * it starts from whichever comes last, the lyric callback or onResume, and onPause cancels it.
 * attachView must run before updateOpus, which writes to the views it looks up.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.song.player.AccompanyDownloader;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.lyric.entity.DynamicShareLyircEntity;
import com.zaltatro.shortvideoapp.module.lyric.widget.ShortVideoLyricView;
import com.zaltatro.shortvideoapp.module.player.event.OpusStatusEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;

import de.greenrobot.event.EventBus;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

/**
 * 音乐风格的播放器UI
 */
public class MusicStyleDelegate extends HandlerPlayerDelegate implements View.OnClickListener {
    private View exitView;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView songNameView;
    private TextView authorView;
    private ShortVideoLyricView lyricView;
    private SeekBar seekBar;

    private rx.Subscription refreshSubscription;

    /**
     * Set only once lyrics have loaded; startRefreshLyric does nothing while it is false.
     */
    private boolean lyricReady; //歌词是否就绪
    /**
     * Source of the playback position that is added to the song's start offset when timing lyrics.
     */
    private SVVideoDelegate playerHost; //获取当前播放的进度信息
    public MusicStyleDelegate(Activity activity,SVVideoDelegate playerHost) {
        super(activity);
        this.playerHost = playerHost;
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        seekBar = (SeekBar) rootView.findViewById(R.id.sv_music_play_seekbar);
        // The seek bar only displays progress; the user cannot drag it.
        seekBar.setEnabled(false);
        View title = rootView.findViewById(R.id.sv_music_player_title);
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams)title.getLayoutParams();
        // Pushes the title below the status bar so the two do not overlap.
        titleLayoutParams.topMargin = DisplayUtils.getStatusBarHeight(getActivity());
        title.setLayoutParams(titleLayoutParams);

        View topLayout = rootView.findViewById(R.id.sv_music_player_top_layout);
        RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams)topLayout.getLayoutParams();
        topLayoutParams.topMargin = DisplayUtils.getStatusBarHeight(getActivity());
        topLayout.setLayoutParams(topLayoutParams);

        //主布局缩小
        View mainLayout = rootView.findViewById(R.id.sv_music_player_main_layout);
        // The pivot sits at the bottom centre, so scaling to 85% shrinks the layout toward the
        // bottom edge. On a 1080 by 1920 screen the pivot is (540, 1920).
        mainLayout.setPivotX(DisplayUtils.getScreenWidth(getActivity()) / 2);
        mainLayout.setPivotY(DisplayUtils.getScreenHeight(getActivity()));
        mainLayout.setScaleX(0.85f);
        mainLayout.setScaleY(0.85f);

        avatarView = (SimpleDraweeView)rootView.findViewById(R.id.sv_music_player_avatar);
        avatarView.setOnClickListener(this);

        nameView = (TextView)rootView.findViewById(R.id.sv_music_player_name);
        songNameView = (TextView)rootView.findViewById(R.id.sv_music_player_title_song_name);
        authorView = (TextView)rootView.findViewById(R.id.sv_music_player_title_author);
        lyricView = (ShortVideoLyricView) rootView.findViewById(R.id.sv_music_play_lyric_view);
        exitView = rootView.findViewById(R.id.sv_music_player_exit);
        exitView.setOnClickListener(this);
    }

    @Override
    public void updateOpus(OpusInfo opusInfo, boolean justUpdate, boolean isBlack) {
        super.updateOpus(opusInfo,justUpdate,isBlack);
        if(this.opusInfo!=null){
            int defaultAvatarId=mActivity.getResources().getColor(R.color.dk_white);
            int defaultAvatarBorderRadius= DisplayUtils.dip2px(mActivity,1f);
            AvatarLoader.setAvatarWithCrop(avatarView, this.opusInfo.getImg(),
                    R.drawable.dk_pub_label_icon_head3_160x160,
                    R.drawable.dk_pub_label_icon_head3_160x160, defaultAvatarId, defaultAvatarBorderRadius,"85x85");
            nameView.setText(this.opusInfo.getNick_name());
            if (this.opusInfo.listen_play_preview != null) {
                OpusInfo.TingMusicPreview musicPreView = this.opusInfo.listen_play_preview;
                // Placeholder labels (unknown song name, unknown singer) are shown when the
                // preview has no name.
                String song =  TextUtils.isEmpty(musicPreView.songname) ? "未知歌名" : musicPreView.songname;
                String singer = TextUtils.isEmpty(musicPreView.singer) ? "未知歌手" : musicPreView.singer;
                songNameView.setText(song);
                authorView.setText(singer);
                //下载歌曲的歌词
                if (!TextUtils.isEmpty(musicPreView.hash) && musicPreView.start_offset >= 0) {
                    lyricView.setVisibility(View.VISIBLE);
                    AccompanyDownloader.getInstance().loadLyric(mActivity, this.opusInfo.listen_play_preview.hash, "", 0L, new AccompanyDownloader.SongDownloadListener() {
                        @Override
                        public void onLyricSuccess(final String songPath, int progress) {
                            LogUtil.debug("SVVideoDelegate", "download_record_audio_lyric  path = " + songPath);
                            LyricData lyricData = LyricManager.getInstance().loadLyric(songPath).lyricData;
                            DynamicShareLyircEntity lyircEntity = new DynamicShareLyircEntity();
                            lyircEntity.loadLyrics(lyricData);
                            lyricView.setDynamicShareLyircEntity(lyircEntity);

                            //更新歌词UI
                            lyricReady = true;
                            // Lyric time is the song's start offset plus the player's position.
                            // For example, an offset of 30000 and a position of 5000 give 35000.
                            long curPlayPosition=musicPreView.start_offset;
                            curPlayPosition+=playerHost.getPlayPosition();
                            lyricView.setTime(curPlayPosition);
                            // Starts the timer now that lyrics exist, unless the screen is paused.
                            startRefreshLyric();
                        }

                        @Override
                        public void onLyricFail() {

                        }
                    });
                }else{
                    lyricView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void cancelRefresh() {
        // Only a live subscription is unsubscribed and cleared; one that has already finished is
        // left in the field.
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
    }

    private void startRefreshLyric(){
        if (!isPause && lyricReady) {
            // Cancelling first keeps a second call from running two timers side by side.
            cancelRefresh();
            // Ticks every 200 ms on the io scheduler, so the position is read off the main thread
            // and the view update is posted back to it.
            refreshSubscription = rx.Observable.interval(200L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new rx.functions.Action1<Long>() {
                        @Override
                        public void call(Long index) {
                            // Read from opusInfo on each tick, so a later updateOpus changes the
                            // offset used; without a preview the offset is 0.
                            long curPlayPosition=opusInfo!=null&&opusInfo.listen_play_preview!=null ?opusInfo.listen_play_preview.start_offset:0;
                            curPlayPosition+=playerHost.getPlayPosition();
                            Log.d("MusicStyleDelegate", "startRefreshPlayLyric curPlayPosition = " + curPlayPosition);
                            if (lyricView != null) {
                                // Copied to a final local so the posted Runnable can capture it.
                                final long position = curPlayPosition; //歌词刷新位置
                                lyricView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        lyricView.setTime(position);
                                    }
                                });
                            }
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable t) {
                            t.printStackTrace();
                        }
                    });

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the lyric timer while paused; onResume starts it again.
        cancelRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        startRefreshLyric();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag keeps startRefreshLyric from starting after destroy. A timer that is
        // already running is stopped only by cancelRefresh.
        lyricReady=false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId(); if (viewId == R.id.sv_music_player_avatar) {
            // Opening the author's home page needs a passing login check, an opus and a non-zero
            // user id. A click event with the opus id and video info is reported at the same time.
            if (LoginChecker.checkLogin() && opusInfo != null && opusInfo.getUser_id() != 0) {
                ActivityHelper.openMineHome((Context) getActivity(), (long) opusInfo.getKugou_id());
                StatisticsReporter.onEvent("dk_video_play_avator_click", opusInfo.id,"", BeatPointStatistics.buildVideoInfo(opusInfo));
            }

        } else if (viewId == R.id.sv_music_player_exit) {
            // Posts a status event with false and no payload, for EventBus subscribers to act on.
            EventBus.getDefault().post(new OpusStatusEvent(false,null));
        }
    }
}
