/*
 * Holds the sticker materials fetched for a broadcaster group and splits them into pages of ten
 * for a panel. fetchMaterials tracks progress in fetchState and keeps the returned list.
 * refreshPage copies that list into pageMaterials. Paging, lookup and selection all index into
 * pageMaterials as pageIndex * 10 + indexAtPage. Selection keeps only that flat index and the view
 * last passed to setSelected.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.view.View;

import com.sensetime.sensear.SenseArMaterial;
import com.sensetime.sensear.SenseArMaterialService;
import com.zaltatro.fanxing.shortvideo.controller.ArMaterialController;

import java.util.ArrayList;
import java.util.List;

public class MaterialPager implements ArMaterialController {

    // 实际拉取的全部贴纸
    private List<SenseArMaterial> fetchedMaterials;
    // 用于页面展示的贴纸
    private List<SenseArMaterial> pageMaterials = new ArrayList<SenseArMaterial>();

    // 当前选中的view选中状态，-1表示无选中
    private int selectedIndex = -1;
    // 当前选中的view实例
    private View currentView;

    // 当前拉取的贴纸状态
    private int fetchState = 0;
    private View pageView;


    @Override
    public void fetchMaterials(
            String broadCasterId,
            String groupId,
            final SenseArMaterialService.FetchMaterialListener callback) {
        // Set to 1 before the request is sent; the callbacks below change it to 3 on success or 2
        // on failure.
        fetchState = 1;
        SenseArMaterialService.shareInstance().fetchMaterialsFromGroupId(broadCasterId, groupId, new SenseArMaterialService.FetchMaterialListener() {
            @Override
            public void onSuccess(List<SenseArMaterial> list) {
                // The same list object is kept, not a copy, so later changes the caller's callback
                // makes to it also appear in fetchedMaterials. A null or empty result keeps the
                // previous list, but the state still becomes 3.
                if (list != null && !list.isEmpty()) {
                    fetchedMaterials = list;
                }
                fetchState = 3;
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onFailure(int i, String errorMessage) {
                fetchState = 2;
                if (callback != null) {
                    callback.onFailure(i, errorMessage);
                }
            }
        });
    }

    public void refreshPage() {
        pageMaterials.clear();
        if (fetchedMaterials != null) {
            pageMaterials.addAll(fetchedMaterials);
        }
    }

    @Override
    public int getPageCount() {
        // Rounds up: 23 materials give 23 / 10 + 1 = 3 pages, while 20 give exactly 2.
        if (pageMaterials.size() % 10 == 0) {
            return pageMaterials.size() / 10;
        } else {
            return pageMaterials.size() / 10 + 1;
        }
    }

    @Override
    public int getPageSize(int pageIndex) {
        // Every page before the last is full. With 23 materials, page 2 holds 23 % 10 = 3, and a
        // total divisible by ten makes the last page 10.
        if (pageIndex + 1 < getPageCount()) {
            return 10;
        } else {
            return pageMaterials.size() % 10 == 0 ? 10 : pageMaterials.size() % 10;
        }
    }

    @Override
    public View getCurrentView() {
        return currentView;
    }

    @Override
    public View getPageView() {
        return pageView;
    }

    @Override
    public void setPageView(View pageView) {
        this.pageView = pageView;
    }

    @Override
    public void setSelected(int pageIndex, int indexAtPage, View view) {
        // With page 2 and index 3, the stored value is 23.
        selectedIndex = pageIndex * 10 + indexAtPage;
        currentView = view;
    }

    @Override
    public boolean isSelected(int pageIndex, int indexAtPage) {
        return selectedIndex == (pageIndex * 10 + indexAtPage);
    }

    @Override
    public SenseArMaterial getMaterial(int pageIndex, int indexAtPage) {
        return pageMaterials.get(pageIndex * 10 + indexAtPage);
    }

    @Override
    public int getFetchState() {
        return fetchState;
    }
}
