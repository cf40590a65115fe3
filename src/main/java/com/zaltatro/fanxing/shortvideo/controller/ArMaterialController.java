package com.zaltatro.fanxing.shortvideo.controller;

import android.view.View;

import com.sensetime.sensear.SenseArMaterial;
import com.sensetime.sensear.SenseArMaterialService;

/**
 * Fetches the AR stickers and lays them out in pages, keeping the selected one.
 */
public interface ArMaterialController {

    /** Item taps and download taps of one sticker grid. */
    interface ArMaterialListener {
        void onItemClick(View view, int pageIndex, int indexAtPage);

        void onItemDownload(View view, int pageIndex, int indexAtPage);
    }

    void fetchMaterials(String broadCasterId, String groupId, SenseArMaterialService.FetchMaterialListener callback);

    int getPageCount();

    int getPageSize(int pageIndex);

    /** The view of the selected sticker. */
    View getCurrentView();

    /** The view of the default entry (page 0, index 0). */
    View getPageView();

    void setPageView(View pageView);

    void setSelected(int pageIndex, int indexAtPage, View view);

    boolean isSelected(int pageIndex, int indexAtPage);

    SenseArMaterial getMaterial(int pageIndex, int indexAtPage);

    /** 0 before any fetch, 1 while fetching, 2 after a failure, 3 after a success. */
    int getFetchState();
}
