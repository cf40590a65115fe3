package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.contract;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.BeatListEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;

import java.util.List;

/**
 * The beat list screen (recommended or one catalog) and its presenter.
 */
public interface BeatListContract {

    interface BeatListView {
        Context getContext();

        Activity getHostActivity();

        boolean isHostInvalid();

        void showLoading(boolean isLoading);

        /** 0 shows the list, 1 the no-network view, 2 the no-data view. */
        void showStateView(int state);

        /** Page 0 replaces the list, later pages append. */
        void showBeats(BeatListEntity beatList);

        void showCatalogs(List<CatalogEntity> catalogs);
    }

    interface BeatListPresenter {
        void loadList(int page);

        void destroy();
    }
}
