/*
 * Loads pages of at-me messages for a list view and merges newly fetched entities with those
 * already shown. loadData stops when tryBeginLoading returns true; otherwise it shows loading,
 * creates AtMeMessageProtocol on first use and asks for 30 items of the next page. On success the
 * callbacks record the page and the server's hasMore flag before passing the list to the view.
 * Every callback returns at once when the view is gone.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.AtMeMessageProtocol;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgAtmeEntity;

import java.util.Iterator;
import java.util.List;

public class AtMePresenter extends BaseListPresenter<SVMsgAtmeEntity> implements ListContract.Presenter {
    private AtMeMessageProtocol atMeProtocol;

    public AtMePresenter(ListContract.ListPageView<SVMsgAtmeEntity> view, Bundle savedInstanceState) {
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
        if (atMeProtocol == null) {
            atMeProtocol = new AtMeMessageProtocol(view.getContext());
        }
        // setPageIndex runs only in onSuccess, so a failed request does not record pageIndex.
        final int pageIndex = getNextPage(isRefresh);
        atMeProtocol.requestAtMeMessages(pageIndex, 30, new FxProtocolClient.HasNextListHandler<SVMsgAtmeEntity>() {
            @Override
            public void onSuccess(boolean hasMore, List<SVMsgAtmeEntity> list) {
                if (isViewGone()) return;
                finishLoading();
                setPageIndex(pageIndex);
                AtMePresenter.this.hasMore = hasMore;
                view.onDataLoaded(isRefresh, list);
            }

            @Override
            public void onNetworkError() {
                if (isViewGone()) return;
                LogUtil.debug("SVMsgCommentPresenter", "onNetworkError");
                onFail(100000, "网络无法连接");
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                if (isViewGone()) return;
                finishLoading();
                view.showLoading(false);
                view.onLoadError(isRefresh, errorCode, "获取@我消息失败");
            }
        });
    }

    @Override
    public boolean isSelf() {
        return true;
    }

    /**
     * Finds incoming items that equal an existing entry (by equals), writes each into that
     * dataList slot in place and removes it from outList, so only new items come back. E.g.
     * dataList [A, B] and outList [B2, C], with B2 equal to B, leave dataList [A, B2] and return
     * [C]. Null items stay in outList, and a null or empty list on either side returns outList
     * untouched.
     */
    public List<SVMsgAtmeEntity> mergeEntities(List<SVMsgAtmeEntity> dataList, List<SVMsgAtmeEntity> outList) {
        if (outList == null || outList.isEmpty()) return outList;
        if (dataList == null || dataList.isEmpty()) return outList;
        //如果有相同的数据，则以后来的数据为准
        for (Iterator<SVMsgAtmeEntity> it = outList.iterator(); it.hasNext(); ) {
            SVMsgAtmeEntity p2 = it.next();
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
