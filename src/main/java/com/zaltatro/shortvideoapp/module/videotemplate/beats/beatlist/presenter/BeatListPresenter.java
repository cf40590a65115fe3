/*
 * Loads the recommended beat list page by page, and loads the catalog tabs along with the first
 * page. loadList uses the same isLoading guard and 20-item pages as BeatAudioListPresenter. It
 * hands the constructor's catalogId to RecommendProtocol as the protocol type, so only 1 selects
 * the general address. Catalog loading runs beside the list request and never touches isLoading or
 * the loading indicator.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.presenter;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.contract.BeatListContract;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.BeatListEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.protocol.BeatCatalogsProtocol;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.protocol.RecommendProtocol;

import java.util.List;

/**
 * 节奏列表（推荐和分类）
 */
public class BeatListPresenter extends BaseCommonPresenter<BeatListContract.BeatListView> implements BeatListContract.BeatListPresenter {

    private boolean isLoading = false;
    private String bannerUrl = "https://tpc.googlesyndication.com/simgad/2267810362956640009?sqp=4sqPyQQ7QjkqNxABHQAAtEIgASgBMAk4A0DwkwlYAWBfcAKAAQGIAQGdAQAAgD-oAQGwAYCt4gS4AV_FAS2ynT4&rs=AOga4qn7mAcd2fT5GMJ4CtJAM2cMRU4bpg.jpg";
    /**
     * Used only as the RecommendProtocol type. The list request goes through the overload that
     * sends catalog id 0.
     */
    private final int catalogId;

    public BeatListPresenter(BeatListContract.BeatListView view, int catalogId) {
        super(view);
        this.catalogId = catalogId;
    }

    @Override
    public void loadList(int page) {
        if (!AppContext.isNetworkAvailable()) {
            // 无网络
            getView().showStateView(1);
            return;
        }
        if (isLoading) return;
        isLoading = true;
        getView().showLoading(true);
        // Catalogs are fetched only with page 0, so restarting from the first page reloads the
        // tabs, and later pages do not.
        if (page == 0) {
            loadCatalogs(false);
        }
        // With catalog id 0, type 1 sends offset, size and is_tab 0; other types send offset and
        // size without type.
        new RecommendProtocol(getView().getContext(), catalogId).requestRecommend(page, 20, new FxProtocolClient.TypedObjectHandler<BeatListEntity>() {
            @Override
            public void onNetworkError() {
                isLoading = false;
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
                    // A missing entity or list shows state 2 on page 0; on later pages it only
                    // hides the loading indicator.
                    if (object == null || object.list == null) {
                        if (page == 0) {
                            getView().showStateView(2);
                        }
                        return;
                    }
                    if (object.list.isEmpty()) {
                        object.hasNext = false;
                    }
                    // Only an empty first page shows state 2. Empty later pages still go to
                    // showBeats so hasNext reaches the view.
                    if (object.list.isEmpty() && page == 0) {
                        // 首页无数据
                        getView().showStateView(2);
                    } else {
                        getView().showBeats(object);
                        getView().showStateView(0);
                    }
                }
            }
        });
    }

    /**
     * isCache false reaches requestInBackground as true. When a response reports isFromCache, this
     * method calls itself with isCache true, which arrives there as false. The cached list is
     * passed to showCatalogs right away, and the second response calls showCatalogs again.
     */
    private void loadCatalogs(boolean isCache) {
        new BeatCatalogsProtocol(getView().getContext()).requestCatalogs(isCache, BeatCatalogsProtocol.IModule.kadian_store, new FxProtocolClient.ListHandler<CatalogEntity>() {
            @Override
            public void onSuccess(List<CatalogEntity> object) {
                if (getView() != null && !getView().isHostInvalid()) {
                    // 缓存结果后再请求一次
                    if (isFromCache()) loadCatalogs(true);
                    getView().showCatalogs(object);
                }
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
                if (getView() != null && !getView().isHostInvalid()) {
                    // A failed response that came from the cache also starts the second request
                    // with isCache true.
                    if (isFromCache()) loadCatalogs(true);
                }
            }

            @Override
            public void onNetworkError() {

            }
        });
    }
}
