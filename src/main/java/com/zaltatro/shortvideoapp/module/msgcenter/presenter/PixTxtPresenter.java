/*
 * Loads pages of assistant messages, the SVMsgPixTxtEntity rows MsgPicTxtAdapter renders, through
 * AssistantMessageProtocol, 30 per request. Fetched pages can be merged into the shown list with
 * mergeEntities. The server's hasMore flag is stored on success and read back through isHasMore.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.AssistantMessageProtocol;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgPixTxtEntity;

import java.util.Iterator;
import java.util.List;

public class PixTxtPresenter extends BaseListPresenter<SVMsgPixTxtEntity> implements ListContract.Presenter {
    private AssistantMessageProtocol pixTxtProtocol;

    public PixTxtPresenter(ListContract.ListPageView<SVMsgPixTxtEntity> view, Bundle savedInstanceState) {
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
        if (pixTxtProtocol == null) {
            pixTxtProtocol = new AssistantMessageProtocol(view.getContext());
        }
        final int pageIndex = getNextPage(isRefresh);
        pixTxtProtocol.requestAssistantMessages(pageIndex, 30, new FxProtocolClient.HasNextListHandler<SVMsgPixTxtEntity>() {
            @Override
            public void onSuccess(boolean hasMore, List<SVMsgPixTxtEntity> list) {
                if (isViewGone()) return;
                finishLoading();
                setPageIndex(pageIndex);
                PixTxtPresenter.this.hasMore = hasMore;
                view.onDataLoaded(isRefresh, list);
            }

            @Override
            public void onNetworkError() {
                // Network errors pass code -1 here, not 100000. This callback does not check for a
                // gone view itself, but onFail does.
                onFail(-1, "网络无法连接");
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                if (isViewGone()) return;
                // A failure records no page index, so pageIndex keeps its earlier value.
                finishLoading();
                view.onLoadError(isRefresh, errorCode, "获取助手消息失败");
            }
        });
    }

    /**
     * Reports the hasMore value last stored by onSuccess.
     */
    @Override
    public boolean isHasMore() {
        return hasMore;
    }

    @Override
    public boolean isSelf() {
        return true;
    }

    /**
     * Same merge rule as the other presenters: an equal incoming item replaces its dataList slot
     * in place and leaves outList. E.g. dataList [A] and outList [A2, B] give dataList [A2] and
     * return [B].
     */
    public List<SVMsgPixTxtEntity> mergeEntities(List<SVMsgPixTxtEntity> dataList, List<SVMsgPixTxtEntity> outList) {
        if (outList == null || outList.isEmpty()) return outList;
        if (dataList == null || dataList.isEmpty()) return outList;
        //如果有相同的数据，则以后来的数据为准
        for (Iterator<SVMsgPixTxtEntity> it = outList.iterator(); it.hasNext(); ) {
            SVMsgPixTxtEntity p2 = it.next();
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
