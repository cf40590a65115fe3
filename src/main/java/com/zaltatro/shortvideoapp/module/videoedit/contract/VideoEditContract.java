package com.zaltatro.shortvideoapp.module.videoedit.contract;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;
import com.zaltatro.shortvideoapp.module.videoedit.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

/**
 * The main edit panel (clip strip, functions, beats) and its presenter.
 */
public interface VideoEditContract {
    interface EditCallback extends BasePresenter.EditView {
        void setPlayIcon(boolean isPlay);

        void updateProgress(long currentPosition);

        void selectItem(int curIndex);

        void hideViews();

        void showRevokeView();

        void showPanelViews();

        void refreshOptionList();

        void refreshEditState();

        boolean deleteSelectedItem();

        int getLastFilterType();

        void notifyOptionChanged();

        void updateBeatList(BeatEntity beatList, int selectedType);

        void setLoadMoreEnabled(boolean enable);

        void reportStatistics();
    }

    interface EditPresenter extends FrameStateRestorer {
        void setPanelVisible(boolean visible);

        void startPlayback();

        void pausePlayback();

        void seekTo(int position);

        boolean canEditAudio();

        boolean canEditVideo();

        void handleFunctionClick(VideoFunEntity fun);

        void refreshTimeline();

        boolean isPreviewing();

        void setPreviewing(boolean previewing);

        void resetEditState();

        void previewTranslate(int position, boolean isAdd);

        void applyTranslate();

        void previewSegment(int index);

        void stopPreview();

        boolean canEditTrack();

        void seekToClip(VideoEditPlayParam item);

        int getPlayPosition();

        void finishEditing();

        void openPanel();

        void setTrackVolume(int trackType, int volume, boolean needChangeFlag);

        int getTrackVolume(int trackType);

        /** Opens the material picker and appends the chosen materials. */
        void addMaterials();

        boolean isPlaying();

        /** Whether the last reported play position is the end of the video. */
        boolean isPlayEnd();

        void togglePlay();

        /** Set while the user drags the material list, so playback does not auto-scroll it. */
        void setUserScrolling(boolean scrolling);

        boolean isUserScrolling();

        /** Drops the unconfirmed transitions and gives the player the committed ones again. */
        void cancelTranslate();
    }
}
