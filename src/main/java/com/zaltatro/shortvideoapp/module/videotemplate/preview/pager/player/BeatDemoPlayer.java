/*
 * Plays a template's muted video on a TextureView in step with a separate AudioPlayer that plays
 * the song from its beat start offset. replay starts a chain in which prepareAudio and
 * downloadAudio wait for the audio file and startPlay waits for the video to be cached through the
 * MediaDownload proxy. prepareMediaPlayer follows, and once the video is prepared
 * startAudioPlayback wires the audio, whose own prepared callback calls play to start both. During
 * playback the audio's progress drives the video: each time the audio passes the end of the
 * current beat interval, the video seeks to the next segment, and when segments run out both loop
 * and state 7 is sent. A missing surface sets pendingStart, which defers the start until a surface
 * appears or play is called.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.audio.AudioDownloadCallback;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.PlaybackListener;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatTimings;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.videocache.DownLoadProgressListener;
import com.zaltatro.video.route.VideoRouter;
import com.zaltatro.video.route.module.shortvideo.ShortVideoBeatLoader;
import com.zaltatro.video.utils.AudioFileUtil;

import java.util.List;

public class BeatDemoPlayer extends BasePlayer<BeatEntity, TextureView> {
    private static final String TAG = "SeekDemoPlayer";

    private MediaPlayer mediaPlayer;
    /**
     * True only after the video MediaPlayer's onPrepared; play also needs audioReady and
     * foreground.
     */
    private boolean prepared;
    private BeatEntity beat;
    private String videoUrl;

    /**
     * Set when the surface is missing or destroyed, and cleared by startPlay and replay.
     */
    private boolean pendingStart;

    /**
     * Video cache download percent, forced to 100 when the URL is already cached.
     */
    private int progress;
    private DownLoadProgressListener progressListener;

    private boolean audioReady;
    private AudioDownloadCallback audioListener;

    private ShortVideoBeatLoader shortVideoRoute = VideoRouter.getInstance().downloader.createBeatLoader();

    private AudioPlayer audioPlayer;

    private Surface surface;
    /**
     * Milliseconds of audio played past the start offset, written by the audio progress listener
     * and returned by getPlayTime.
     */
    int playTime = 0;

    public BeatDemoPlayer(TextureView textureView) {
        super(textureView);

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                surface = new Surface(surfaceTexture);
                // Resumes a start that was deferred for lack of a surface.
                if (pendingStart) {
                    startPlay(videoUrl);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Marks a restart as pending, sends state 1 so the controller shows the cover, and
                // stops both players; returning true lets the TextureView release the
                // SurfaceTexture.
                pendingStart = true;
                try {
                    notifyState(1);
                    stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
    }

    private void startPlay(String url) {
        // While disabled nothing starts, so a listener firing after release cannot restart
        // playback.
        if (!enabled) {
            return;
        }
        pendingStart = false;
        boolean cached = MediaDownload.getProxy().isCached(url);
        // A cached video is prepared at once; offline without a cache it fails with state 4;
        // otherwise it downloads and reports buffering (state 2) until complete.
        if (cached) {
            progress = 100;
            prepareMediaPlayer();
        } else {
            if (!DeviceUtil.isNetworkAvailable(AppContext.getContext())) {
                notifyState(4);
            } else {
                MediaDownload.preDownload(url, -1);
                // Built once and reused for later downloads of this player.
                if (progressListener == null) {
                    progressListener = new DownLoadProgressListener() {
                        @Override
                        public void onProgress(String url, int progressi, float downloadSpeed) {
                            progress = progressi;
                            LogUtil.debug("MediaDownload =  " + progress);
                            // At 100 percent the player is prepared and the listener unregisters
                            // itself, so it fires no more.
                            if (progress >= 100) {
                                //重新开始播放
                                prepareMediaPlayer();
                                //下载完成后移除回调
                                MediaDownload.getProxy().unregisterProgressListener(this);
                            }
                        }
                    };
                }
                notifyState(2);
                MediaDownload.getProxy().registerProgressListener(progressListener, url);
            }
        }

    }

    /**
     * Rebuilds the MediaPlayer from the proxy URL; volume is 0 because sound comes from the
     * AudioPlayer.
     */
    private void prepareMediaPlayer() {
        prepared = false;
        try {
            releaseMediaPlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(MediaDownload.getProxy().getProxyUrl(videoUrl));
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });
            // Returns before prepareAsync, so prepared stays false until the surface appears or
            // play triggers replay.
            if (surface == null) {
                pendingStart = true;
                return;
            }
            try {
                mediaPlayer.setSurface(surface);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    LogUtil.debug(TAG, " mDemoPlayer onPrepared");
                    prepared = true;
                    // Audio is wired only after the video is ready, and audio readiness then
                    // triggers play.
                    startAudioPlayback();
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            // 这个指的是视频开始渲染
                            notifyState(5);
                            break;
                    }
                    return false;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any setup failure is reported as a playback failure.
            notifyState(4);
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void play() {
        try {
            // Both media must be prepared and the host in the foreground; a pending start does a
            // full restart instead of starting stale players.
            if (audioReady && prepared && foreground) {
                if (pendingStart) {
                    replay();
                } else if (audioPlayer != null) {
                    if (mediaPlayer != null) {
                        audioPlayer.start();
                        mediaPlayer.start();
                        notifyState(10);
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            releaseMediaPlayer();
            releaseAudio();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseAudio() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            // Clearing the prepared listener first keeps a pending prepare from running
            // startAudioPlayback on a released player; stop may throw when the player never
            // started, which is caught.
            mediaPlayer.setOnPreparedListener(null);
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void release() {
        // Clears all data and disables the player, so replay and startPlay do nothing until it is
        // enabled and given data again.
        audioReady = false;
        prepared = false;
        beat = null;
        videoUrl = null;
        enabled = false;
        if (progressListener != null) {
            MediaDownload.getProxy().unregisterProgressListener(progressListener);
            progressListener = null;
        }
        stop();
        if (shortVideoRoute != null) {
            shortVideoRoute.stopDownloads();
        }
    }

    @Override
    public void seekTo(int msec) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(msec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void replay() {
        if (!enabled) {
            return;
        }
        pendingStart = false;
        notifyState(1);
        prepareAudio(beat);
    }

    @Override
    public boolean isPlaying() {
        if (!enabled) {
            return false;
        }
        try {
            // Exceptions, including a null player, are caught and reported as not playing.
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public long getPlayTime() {
        return playTime;
    }

    @Override
    public void setData(BeatEntity beatEntity) {
        beat = beatEntity;
        // State 0 makes the controller reset its loop count to 1.
        videoUrl = beat.conf.video;
        notifyState(0);
    }

    private void prepareAudio(BeatEntity beatEntity) {
        // The AudioPlayer is created once and reused; it is released before each new download.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        releaseAudio();
        AudioEntity audioEntity = beatEntity.audio;
        downloadAudio(audioEntity);
    }

    private void downloadAudio(AudioEntity audioEntity) {
        // With no audio the chain stops here and the last state sent stays at 1.
        if (audioEntity == null) {
            return;
        }

        if (shortVideoRoute != null) {
            LogUtil.debug(TAG, "downloadAudioEntity name" + audioEntity.audio_name);
            notifyState(2);
            // audioEntity is beat.audio here, so an existing local file skips the audio download.
            if (AudioFileUtil.exists(beat.audio.path)) {
                startPlay(videoUrl);
            } else {
                listenAudioDownload(audioEntity);
            }
        }

    }

    private void listenAudioDownload(AudioEntity audioEntity) {
        audioListener = new AudioDownloadCallback() {
            @Override
            public void onProgress(AudioEntity audioEntityBack, int state, int errorCode) {
                // Each call installs a new callback, so the identity check drops callbacks from
                // earlier downloads.
                if (audioEntityBack == null || audioListener != this || audioPlayer == null) {
                    return;
                }
                if (beat != null && beat.audio != null && beat.audio.hash != null && beat.audio.hash.equals(audioEntityBack.hash)) {
                    beat.audio.is_part = audioEntityBack.is_part;
                    beat.audio.is_replace = audioEntityBack.is_replace;
                    beat.audio.path = audioEntityBack.path;
                } else {
                    return;
                }
                // State 1 means the download finished; any other state fails with 4.
                if (state == 1) {
                    //下载完成开始播放
                    startPlay(videoUrl);
                } else {
                    notifyState(4);
                }

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(int error) {

            }

        };
        shortVideoRoute.downloadPlayAudio(audioEntity, audioListener);
    }

    private void startAudioPlayback() {
        MediaPlayer.OnPreparedListener durationPrepareListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                LogUtil.debug(TAG, "mDemoPlayer audio onPrepared");
                audioReady = true;
                notifyState(3);
                play();
            }
        };
        audioPlayer.setOnPreparedListener(durationPrepareListener);
        audioPlayer.setPlayerListener(new AudioPlayer.AudioPlayerListener() {
            @Override
            public void onError() {
                stop();
                notifyState(4);
            }
        });
        PlaybackListener listener;
        final AudioEntity audioEntity = beat.audio;
        // Songs marked partial or replaced are not played. State 6 makes the controller switch off
        // the loading views.
        if (!audioEntity.is_part && !audioEntity.is_replace) {
            LogUtil.debug(TAG, "downloadAudioEntity onDownloadComplete name" + audioEntity.audio_name);
            // The offset is in seconds; for example 1.25 becomes 1250 ms.
            int startMs = (int) (audioEntity.getBeatStartOffset() * 1000);
            audioPlayer.setDataSource(audioEntity.path, startMs, -1);
            final List<Float> intervals = BeatTimings.beatIntervals(beat);
            // With no intervals no progress listener is set, so the video never seeks by beat.
            if (intervals == null) {
                return;
            }
            final float segmentDuration = beat.conf.segment_duration;

            listener = new PlaybackListener() {
                // indexDuration is the running end time in ms of the current beat interval, and
                // index is the current segment.
                int indexDuration;
                int index = 0;

                @Override
                public void onProgress(float time) {
                    playTime = (int) (time - audioPlayer.getStartOffset());
                    LogUtil.debug(TAG, " playTime =" + playTime+", indexDuration ="+indexDuration+" , index = "+index);
                    // Once the running end passes 15000 ms, both loop as soon as playback comes
                    // within 40 ms of it.
                    if (indexDuration > 15000) {
                        if (playTime >= indexDuration - 40) {
                            finishSegments();
                        }
                    }

                    // The first call only loads interval 0; later crossings advance a segment.
                    // Example: intervals 0.5 each and segment_duration 2; at playTime 461 (> 500 -
                    // 40) index becomes 1, the video seeks to 1000 * 1 * 2 + 100 = 2100 ms, and
                    // indexDuration grows to 1000.
                    if (playTime > indexDuration - 40) {
                        if(indexDuration !=0){
                            index++;
                            int position = (int) (1000 * index * segmentDuration) + 100;
                            // A target past the video's end loops both instead of seeking.
                            if(position >= beat.conf.video_duration*1000){
                                finishSegments();
                            }else{
                                seekTo(position);
                            }
                        }
                        if(index < intervals.size()){
                            indexDuration += (int) (1000 * intervals.get(index));
                        }

                    }
                }

                private void finishSegments() {
                    // State 7 makes the controller count a loop; counters reset, audio rewinds and
                    // the video returns to 0.
                    notifyState(7);
                    indexDuration = 0;
                    index = 0;
                    audioPlayer.rewind();
                    seekTo(0);
                }
            };
            audioPlayer.setPlaybackListener(listener);
        } else {
            ToastUtils.showToast(AppContext.getContext(), "版权所限，暂不能使用此歌曲制作卡点");
            notifyState(6);
        }
    }
}
