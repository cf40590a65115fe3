/*
 * Declares the preview-and-edit page's two sides, and PreuploadGuard is the view side. It builds
 * the page in initView and hands its EditPlayerView to the presenter through bindPlayerView. After
 * that it forwards every button, swipe and lifecycle event to the Presenter. The presenter calls
 * back into the view to enable or dim buttons, label filters, show lyrics, music info, loading and
 * toasts.
 */
package com.zaltatro.shortvideoapp.module.preupload.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.framework.lyric.ILyricView;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.beauty.panel.contract.IBeautyPanelView;

/**
 * The preview-and-edit page before publishing: its view (SvPreviewEditView) and presenter
 * (presenter.SvPreviewEditPresenter).
 */
public interface SvPreviewEditContract {

    interface SvPreviewEditView {
        void setPresenter(Presenter presenter);

        Context getContext();

        /**
         * PreuploadGuard returns a handler bound to the main looper and empties it on destroy, so
         * work posted here runs on the UI thread and stops with the page.
         */
        Handler getHandler();

        void initView();

        boolean isViewDestroyed();

        void onSessionMissing();

        void setAudioMixEnabled(boolean enabled);

        void setSoundEnabled(boolean enabled);

        void setMusicChangeEnabled(boolean enabled);

        void setPureUgcMode(boolean pureUgc);

        void updateFilterSelection(int filterCount);

        void updateFilterScroll(int filterCount);

        /**
         * PreuploadGuard acts only on what 1, reading the video length in ms from arg1, and
         * ignores every other message.
         */
        void onPresenterMessage(Message message);

        void setLyricVisible(boolean visible);

        void onLyricLoaded(boolean found);

        ILyricView getLyricView();

        /**
         * Must set the DJ box without the change travelling back into setDjEffect.
         */
        void setDjChecked(boolean checked);

        void showToast(String text, int gravity);

        void showErrorToast(int resId);

        void showLoading(boolean show);

        void showRecognizedSong(String song);

        void showMusicInfo(String title, String imageUrl, boolean displayInfo);

        void hidePanels();

        void onHiddenChanged(boolean hidden);

        void refreshPage();
    }

    interface Presenter {
        void refreshUi();

        void selectFilter(int filterIndex);

        void scrollToFilter(int filterIndex);

        void onFilterScrolled(int position, float positionOffset, int positionOffsetPixels, int dragEffect);

        /**
         * PreuploadGuard reads getSelectedFilterIndex() from this controller as the number of
         * filters a swipe wraps around.
         */
        FilterController getFilterController();

        boolean isFilterAvailable();

        /**
         * Zero-based, because the view shows this value plus one.
         */
        int getFilterIndex();

        void postMessage(int functionType, Message message);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void selectMusic();

        void addSoundEffect();

        void editVideo();

        /**
         * PreuploadGuard passes needToast true only when the user ticks the DJ box.
         */
        void setDjEffect(boolean select, boolean needToast);

        void setLyricShown(boolean show);

        /**
         * Once true, PreuploadGuard stops forwarding onResume and onPause.
         */
        boolean isDestroyed();

        void loadArguments(Bundle bundle);

        RecordSession getSession();

        /**
         * Called at most once per view, the first time the player's texture becomes available
         * while the page is alive.
         */
        void onSurfaceViewCreated();

        void onDestroy();

        void onResume();

        void onPause();

        void toggleMute();

        boolean isMuted();

        void replaceBgm(AudioEntity audio, boolean useOrigPcm);

        /**
         * The back action in PreuploadGuard always passes false.
         */
        void goBack(boolean saveSession);

        int getTrackVolume(int type);

        void setTrackVolume(int type, int value, boolean isChanged);

        void onProgressChanged(int progress);

        int getMaxVolume();

        void onMusicTabSelected();

        void restoreOriginalAudio();

        void switchToAccompanyAudio();

        void onPageShown();

        void onPageRefresh();

        /**
         * Called in initView before the surface listener is added, so the presenter has the player
         * view before onSurfaceViewCreated can arrive.
         */
        void bindPlayerView(EditPlayerView playerView);

        void setPlayerListener(IBeautyPanelView listener);
    }
}
