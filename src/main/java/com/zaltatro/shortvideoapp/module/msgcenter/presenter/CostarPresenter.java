/*
 * Loads pages of costar messages through CostarListProtocol, 30 per request, and can merge a
 * fetched page into the list already shown. loadData stops when tryBeginLoading returns true and
 * creates the protocol on first use. On success it records the page and the server's hasMore flag
 * before handing the data to the view.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.CostarListProtocol;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgCostarEntity;

import java.util.Iterator;
import java.util.List;

public class CostarPresenter extends BaseListPresenter<SVMsgCostarEntity> implements ListContract.Presenter {
    private CostarListProtocol costarProtocol;

    public CostarPresenter(ListContract.ListPageView<SVMsgCostarEntity> view, Bundle savedInstanceState) {
        super(view, savedInstanceState);
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {

    }

    @Override
    public void loadData(final boolean isRefresh) {
        if (tryBeginLoading()) {
            return;
        }
        if (!isViewGone()) {
            view.showLoading(view.isEmpty());
        }
        //请求接口数据
        if (costarProtocol == null) {
            costarProtocol = new CostarListProtocol(view.getContext());
        }
        final int pageIndex = getNextPage(isRefresh);
        costarProtocol.requestCostarList(pageIndex, 30, new FxProtocolClient.HasNextListHandler<SVMsgCostarEntity>() {
            @Override
            public void onSuccess(boolean hasMore, List<SVMsgCostarEntity> data) {
                // Each callback returns at once when the view is gone, so in that case
                // finishLoading and setPageIndex are not called.
                if (isViewGone()) return;
                finishLoading();
                setPageIndex(pageIndex);
                CostarPresenter.this.hasMore = hasMore;
                view.onDataLoaded(isRefresh, data);
            }

            @Override
            public void onNetworkError() {
                if (isViewGone()) return;
                LogUtil.debug("SVMsgCommentPresenter", "onNetworkError");
                // Network errors go through onFail with code 100000 and are reported with the same
                // text.
                onFail(100000, "网络无法连接");
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                if (isViewGone()) return;
                finishLoading();
                view.showLoading(false);
                view.onLoadError(isRefresh, errorCode, "获取合演消息失败");
            }
        });
    }

    @Override
    public boolean isSelf() {
        // Returns true without any id check, unlike CommentPresenter.isSelf.
        return true;
    }

    /**
     * Each incoming item that equals an existing entry is written into that dataList slot and
     * dropped from outList, so the caller gets back only new items. E.g. dataList [A, B] and
     * outList [C, B2], with B2 equal to B, give dataList [A, B2] and return [C]. Equality follows
     * SVMsgCostarEntity.equals, and null items are left in outList.
     */
    public List<SVMsgCostarEntity> mergeEntities(List<SVMsgCostarEntity> dataList, List<SVMsgCostarEntity> outList) {
        //如果有相同的数据，则以后来的数据为准
        if (outList == null || outList.isEmpty()) return outList;
        if (dataList == null || dataList.isEmpty()) return outList;
        //如果有相同的数据，则以后来的数据为准
        for (Iterator<SVMsgCostarEntity> it = outList.iterator(); it.hasNext(); ) {
            SVMsgCostarEntity p2 = it.next();
            if (p2 == null) continue;
            int index = dataList.indexOf(p2);
            if (index >= 0) {
                dataList.set(index, p2);
                it.remove();
            }
        }
        return outList;
    }

}
