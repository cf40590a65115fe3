/*
 * Splits the publish page into a view and a presenter. The presenter is the side that holds the
 * RecordSession (getSession) and takes the user's choices through its setters and open methods.
 * The view shows what was chosen: song, topic, title, cover, multi-show videos and mentioned
 * users. Each side gets a reference to the other through setPresenter and bindView.
 */
package com.zaltatro.shortvideoapp.module.preupload.contract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

import java.util.List;

import rx.functions.Action1;

/**
 * The publish page: the view (delegate.PublishView) and its presenter (presenter.PublishPresenter).
 */
public interface PublishContract {

    interface PublishView {
        void setPresenter(PublishPresenterContract presenter);

        Context getContext();

        /**
         * Lets the presenter check whether the page is gone before it calls any show method.
         */
        boolean isDestroyed();

        void close();

        /** Gets the page ready to publish and returns the id of this publish. */
        long preparePublish(boolean reset);

        void showSongName(String song);

        void showTopicTitle(String topic);

        void showVideoTitle(String title);

        void showCover(Uri uri);

        void showTingSource();

        void showMultiShowVideos(List<SVMultiShowVideoEntity> videos);

        void showAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users);

        void onBindComplete();
    }

    interface PublishPresenterContract {
        void loadSession(Bundle bundle);

        RecordSession getSession();

        boolean isViewAlive();

        void setVideoTitle(String videoTitle);

        void setRemoveCache(boolean removeCache);

        void setSyncKg(boolean isSyncKg);

        void openTopicSelect();

        void openCoverEdit();

        void scheduleCoverEdit();

        void openAtUser();

        void saveDraft();

        void recognizeSong();

        void deleteMergeFile();

        void showPreupload();

        /**
         * The page's activity results come in here, so result handling for the picker pages lives
         * in the presenter.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void forwardPreuploadEvent(int requestCode);

        void pausePreupload();

        void bindView();

        int getSourceType();

        boolean isCoverEntranceEnabled();

        void release();

        /**
         * Answers through resultAction with a Boolean instead of a return value, so callers must
         * go on from inside the action.
         */
        void verifyFile(String videoPath, Action1<Boolean> resultAction);
    }
}
