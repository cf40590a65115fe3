package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.contract;

import android.app.Activity;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.List;

/**
 * The beat tab (a pager of beat previews with a beat strip) and its presenter.
 */
public interface BeatTabContract {

    interface BeatTabView {
        Activity getActivity();

        void showLoading(boolean show);

        void showError(String message);

        void onTitleChanged(String title);

        void onBeatsLoaded(List<BeatEntity> beats);

        /** 0 loaded, 1 failed, 2 empty. */
        void onLoadState(int state);
    }

    interface Presenter {
        void loadBeats();

        void onBeatClicked(BeatEntity beat);

        void destroy();
    }
}
