/*
 * Controls the session's audio in the material catalog. It downloads the track through a beat
 * loader, plays it on the shared AudioPlayer, and reports states to the view as codes: 1 after
 * play or resume, 2 after a pause or when playback is not started, and 3 when a download starts or
 * fails. togglePlay chooses between pause, resume, first play and download, based on the player
 * state and on whether a download item exists for the audio hash. After a download, the callback
 * starts playback itself. The duration is probed from the file once and cached on the entity.
 */
package com.zaltatro.svmontage.material.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.shortvideo.audio.AudioDownloadCallback;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.svmontage.material.contract.MaterialCatalogContract;
import com.zaltatro.svmontage.material.contract.SegmentSelectionModel;
import com.zaltatro.video.route.VideoRouter;
import com.zaltatro.video.route.module.shortvideo.AudioPlayer;
import com.zaltatro.video.route.module.shortvideo.DownloadItem;
import com.zaltatro.video.route.module.shortvideo.ShortVideoBeatLoader;

/**
 * Drives download and playback of the session's audio and reports each state to audioView through
 * showPlayState codes.
 */
public class AudioMaterialPresenter extends BasePresenter implements MaterialCatalogContract.Presenter, AudioPlayer.PlaybackListener {
    private MaterialCatalogContract.MaterialCatalogView audioView;
    private ShortVideoBeatLoader downloader;
    private AudioPlayer player;
    private final AudioEntity audio;

    public AudioMaterialPresenter(MaterialCatalogContract.MaterialCatalogView view,
                                  SegmentSelectionModel selectionModel,
                                  PresenterRegistry manager) {
        super(view, selectionModel, manager);
        // The audio entity is read once here, and every later toggle, probe and download acts on
        // this same object.
        audio = selectionModel.getAudioEntity();
        audioView = view;
        audioView.setPresenter(this);
        // The beat loader is created for this presenter. The player is the one held by the
        // VideoRouter singleton, and it gets this presenter as its playback listener.
        downloader = VideoRouter.getInstance().downloader.createBeatLoader();
        player = VideoRouter.getInstance().audioPlayer;
        player.setPlaybackListener(this);
    }

    @Override
    public void onEvent(int what, Bundle extras) {

    }

    @Override
    public void releaseAudio() {
        if (downloader != null) {
            downloader.stopDownloads();
            player.release();
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null &&
                player.isPlaying();
    }

    @Override
    public long getPlayDuration() {
        if (audio != null) {
            // Returns 0 when there is no audio. A stored 0 triggers an ffprobe of audio.path, and
            // the seconds become milliseconds truncated to int, so 12.3456 s caches 12345. If the
            // probe yields null, the value stays 0 and the probe runs again on the next call.
            if (audio.playDurationMs == 0) {
                FfprobeApi api = new FfprobeApi();
                MediaInfo info = api.getMediaInfo(audio.path);
                if (info != null) {
                    audio.playDurationMs = (int) (info.audio_duration * 1000);
                }
            }
            return audio.playDurationMs;
        }
        return 0;
    }

    @Override
    public void togglePlay() {

        // Clears highPointCriclePlay on every toggle, whichever branch runs.
        audio.highPointCriclePlay = false;
        String key = audio.hash;
        // With a download item for this hash, the player is toggled. Without one, the track is
        // downloaded and starting playback is left to the download callback.
        DownloadItem item = downloader.getDownloadItem(key);
        if (item != null) {
            if (player.isPlaying()) {
                player.pause();
                audioView.showPlayState(2,
                        0);

            } else if (player.isPaused()) {
                player.resume();
                // Resume reports the player's current position instead of 0, so the view continues
                // from where playback stopped.
                audioView.showPlayState(1,
                        player.getCurrentPosition());
            } else {


                // Neither playing nor paused: the entity is pointed at the downloaded file, then
                // played from the start.
                audio.path = item.getFilePath();
                player.play(audio, true);
                audioView.showPlayState(1,
                        0);
            }
        } else {
            download(this.audio);
        }
    }

    @Override
    public void seekAudio(int position) {
        player.seekTo(position);
    }

    @Override
    public void onProgress(long playPoint) {
        if (!audioView.isAlive()) {
            audioView.showPlayPosition(playPoint);
        }
    }

    /**
     * Callbacks touch audioView only when it is non-null and the isAlive check passes.
     */
    public void download(final AudioEntity audio) {
        // onStart and onError both map to view state 3. onError passes the error type as the
        // second argument, where other calls pass a position.
        downloader.downloadPlayAudio(audio,
                new AudioDownloadCallback() {
                    @Override
                    public void onStart() {
                        if (audioView != null &&
                                !audioView.isAlive()) {
                            audioView.showPlayState(3, 0);

                        }
                    }

                    @Override
                    public void onError(int errorType) {
                        if (audioView != null &&
                                !audioView.isAlive()) {
                            audioView.showPlayState(3, errorType);
                        }
                    }

                    @Override
                    public void onProgress(AudioEntity audio, int state, int errorCode) {
                        if (audioView != null &&
                                !audioView.isAlive()) {
                            // State 1 starts playback only if audioView's context is the top context,
                            // else shows state 2. State 4 shows state 2; other states go to
                            // handleDownloadState.
                            if (state == 1) {
                                if (audioView.getContext() == AppContext.getTopActivity()) {
                                    audioView.showPlayState(1, 0);
                                    // 播放音乐
                                    player.play(audio, true);

                                } else {
                                    audioView.showPlayState(2, 0);
                                }

                            } else if (state == 4) {
                                audioView.showPlayState(2, 0);
                            } else if (downloader != null) {
                                downloader.showPlayError(audioView.getContext(), state, errorCode);
                            }
                        }
                    }
                });
    }


    @Override
    public void showAudio() {
        if (audio != null &&
                !audioView.isAlive()) {
            audioView.showAudio(audio);
        }
    }
}
