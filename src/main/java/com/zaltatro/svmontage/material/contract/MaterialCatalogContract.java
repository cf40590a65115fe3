package com.zaltatro.svmontage.material.contract;

import com.zaltatro.shortvideo.common.frame.ContextFrame;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.svmontage.material.presenter.MaterialEventListener;

/**
 * 描述: 素材分类页
 */

public interface MaterialCatalogContract {
    /**
     * The presenter pushes the current audio, the catalog id and the paging state into this view.
     */
    interface View2 extends ContextFrame<FrameStateRestorer> {
        void showAudio(AudioEntity audioEntity);

        void showCatalogId(long id);

        void showCatalogPage(int size, int currentPage);

    }

    /**
     * Holds the catalog page state. getCatalogId and isLastPage expose it to callers outside the
     * view.
     */
    interface Presenter extends MaterialEventListener {
        void refresh();

        void selectPage(int position);

        void loadNextPage();

        void release();

        boolean isLastPage();

        long getCatalogId();
    }
}
