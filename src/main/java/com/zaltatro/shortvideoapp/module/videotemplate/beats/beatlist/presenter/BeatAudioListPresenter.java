/*
 * Loads a paged audio list for one catalog and pushes it to the list view. loadList checks the
 * network first, then sets isLoading so that calls made while a request is running are dropped.
 * Every callback clears the flag before checking whether the view is still valid, so a closed view
 * cannot leave it set. Pages hold 20 items and start at 0.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.presenter;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.contract.BeatListContract;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.BeatListEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.protocol.CatalogAudiosProtocol;

/**
 * 节奏列表 （分类列表）
 */
public class BeatAudioListPresenter extends BaseCommonPresenter<BeatListContract.BeatListView> implements BeatListContract.BeatListPresenter {

    private boolean isLoading = false;
    /**
     * Sent to CatalogAudiosProtocol as the catalog id of every request.
     */
    private int listType;

    public BeatAudioListPresenter(BeatListContract.BeatListView view, int listType) {
        super(view);
        this.listType = listType;
    }

    @Override
    public void loadList(int page) {
        // This check runs before the isLoading guard, so an offline call shows state 1 even while
        // a request is pending.
        if (!AppContext.isNetworkAvailable()) {
            // 无网络
            getView().showStateView(1);
            return;
        }
        if (isLoading) return;
        isLoading = true;
        getView().showLoading(true);
        new CatalogAudiosProtocol(getView().getContext()).requestAudios(listType, page, 20, new FxProtocolClient.TypedObjectHandler<BeatListEntity>() {
            @Override
            public void onNetworkError() {
                isLoading = false;
                // The toast uses the application context, so it appears even when the view is
                // gone.
                ToastUtils.showToast(AppContext.getContext(), R.string.no_network_tip_toast);
                if (getView() != null && !getView().isHostInvalid()) {
                    getView().showLoading(false);
                }
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
                isLoading = false;
                if (getView() != null && !getView().isHostInvalid()) {
                    getView().showLoading(false);
                    // In this presenter the first page is numbered 0.
                    if (page == 0) {
                        // 首页失败
                        getView().showStateView(2);
                    }
                }
            }

            @Override
            public void onSuccess(BeatListEntity object) {
                isLoading = false;
                if (getView() != null && !getView().isHostInvalid()) {
                    getView().showLoading(false);
                    if (object.list.isEmpty()) {
                        // An empty page clears hasNext before the entity reaches the view.
                        object.hasNext = false;
                    }
                    // Only an empty first page shows state 2. Empty later pages still reach
                    // showBeats.
                    if (object.list.isEmpty() && page == 0) {
                        // 首页无数据
                        getView().showStateView(2);
                    } else {
                        getView().showBeats(object);
                        // State 0 follows every non-empty page and every empty page after the
                        // first.
                        getView().showStateView(0);
                    }
                }
            }
        });
    }
}
