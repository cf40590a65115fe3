/*
 * Splits preview playback into two sides: PlayView, which extends BasePresenter.EditView and
 * drives the main player, a loop player, translate previews and per-effect param lists, and
 * PlayCallback, which extends FrameStateRestorer, reports playing state, progress, seeks and the
 * fragment index, and exposes the view's state and volume setters. Positions are ints on the view
 * side, while play time and seek targets are longs on the callback side.
 */
package com.zaltatro.shortvideoapp.module.videoedit.contract;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.BasePresenter;

import java.util.List;

/**
 * The preview players (main and loop) and the presenter that relays their state.
 */
public interface PlayContract {
    interface PlayView extends BasePresenter.EditView {
        void prepareMainPlayer(int initSeek, int position, boolean autoPlay);

        void setPlayButtonVisibility(int visibility);

        void setBackgroundAudioVolume(String audioId, int volume);

        void setVolume(int volume);

        void seekLoopPlayer(int position);

        boolean isLoopPlaying();

        boolean isPlaying();

        void startPlayback();

        void pausePlayback();

        void togglePlayPause();

        void seekMainPlayer(int position);

        void setFilter(String name, float value);

        /**
         * startLoop takes int times, while startLoopRange takes long times and a paramDuration
         * flag; both take a param index first.
         */
        void startLoop(int paramIndex, int startTime, int endTime, boolean reuseSource, boolean needDuration);

        int getPreviewWidth();

        void setLoopEnabled(boolean enabled);

        void pauseLoop();

        void stopLoop();

        void seekToSelected();

        void startLoopRange(int paramIndex, long startTime, long endTime, boolean paramDuration);

        void stopAllPlayers();

        void seekToPosition(int position);

        void changeVideoCanvas(VideoCanvasEntity entity, int index);

        void setRepeatPlay(boolean repeat);

        void startTranslatePreview(int index, int offset, long duration);

        /**
         * Each of these setters takes a list of nodes for one effect kind: translate, picture
         * dynamic or split screen.
         */
        void setTranslateParams(List<TranslateParamNode> list);

        void setPictureDynamicParams(List<PictureDynamicParamNode> list);

        void setSplitScreenParams(List<SplitScreenParamNode> list);

        boolean isTranslatePreviewing();

        void setClickToPlay(boolean enabled);

        boolean isEndReached();

        /** Whether the main player's surface is ready to show frames. */
        boolean isReady();
    }

    interface PlayCallback extends FrameStateRestorer {
        void sendPlayingState(boolean playing);

        void sendPlayProgress(long playTime);

        void sendSeekProgress(long seekTo);

        void sendFragIndex(int index);

        /**
         * These getters let the presenter read the view's state: playing, ready, split screen,
         * current index and loop enabled.
         */
        boolean isViewPlaying();

        boolean isViewReady();

        boolean isViewSplitScreen();

        int getViewIndex();

        /**
         * The filter here is given by a path and an int strength, while PlayView.setFilter takes a
         * name and a float value.
         */
        void applyFilter(String path, int strength);

        void setViewIndex(int index);

        boolean isViewLoopEnabled();

        /** The volume of the recorded voice track, as the player takes it. */
        void setVoiceVolume(int volume);

        /** The volume of the background music with that path, as the player takes it. */
        void setMusicVolume(String audioPath, int volume);
    }
}
