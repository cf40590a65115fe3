/*
 * Drives the co-performance grid. initView builds a paging loader, a two-column grid and the
 * adapter, then starts the first refresh. The loader requests pages through CostarListRequest,
 * using the id from the host's AudioIdHolder. Results replace the adapter's data on refresh, or
 * are appended while a load-more is in flight, as tracked by loadingMore. Scrolling that settles
 * near the end fetches more while the server reports more. Card taps go to the listener to open
 * the player, author taps open that user's home, and load callbacks are ignored once the host is
 * invalid.
 */
package com.zaltatro.shortvideoapp.module.costarcollection.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.entity.OpusListEntity;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.costarcollection.adapter.CostarCollectionAdapter;
import com.zaltatro.shortvideoapp.module.costarcollection.protocol.CostarListRequest;
import com.zaltatro.shortvideoapp.module.costarcollection.store.AudioIdHolder;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

public class CostarCollectionController implements
        CostarCollectionAdapter.ItemClickListener, CostarCollectionContract.RefreshTarget {
    private CostarCollectionAdapter adapter;
    private OpusPager pager;
    /**
     * The latest request passed to requestPage; its page size is reported back when the response
     * arrives.
     */
    private PagedLoader.LoadRequest pageInfo;
    /**
     * Set from each response's has-next flag and cleared on empty responses; hasMore reports it to
     * the loader and the scroll listener.
     */
    private boolean hasNextPage;
    private ComponentHost facade;
    private RecyclerView recyclerView;
    private FixGridLayoutManager layoutManager;
    /**
     * True from onLoadMore until that load's response or error arrives, so onSuccess appends
     * instead of replacing.
     */
    private boolean loadingMore = false;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Runs on each scroll state change, not on each scrolled pixel. It prefetches once the
        // last visible position is within 15 of the end: with 30 items, position 16 passes 16 > 15
        // and asks for more.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            int itemCount = layoutManager.getItemCount();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (pager != null && pager.hasMore()) {
                if (lastVisibleItemPosition > itemCount - 15) {
                    pager.loadMore(true);
                }
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private Context context;
    private CostarCollectionContract.OpusListListener listener;

    public CostarCollectionController(ComponentHost facade,
                                      CostarCollectionContract.OpusListListener listener) {
        this.facade = facade;
        this.context = facade.getContext();
        this.listener = listener;
    }

    @Override
    public void initView(View rootView) {
        // The host context must be an Activity, because both the loader and the adapter cast it.
        pager = new OpusPager((Activity) context);
        pager.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        pager.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        pager.attachView(rootView);
        pager.getEmptyView().setEmptyText("没有合演数据");
        pager.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.refresh(true);
            }
        });
        adapter = new CostarCollectionAdapter((Activity) context);
        adapter.setListener(this);

        // Two spans, matching the adapter's even/odd column padding.
        layoutManager = new FixGridLayoutManager(context, 2);
        layoutManager.setDebugTag("CostarCollectionActivity");

        recyclerView = (RecyclerView) pager.getListView();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        pager.refresh(true);
    }
    private class OpusPager extends PagedLoader {

        public OpusPager(Activity activity) {
            super(activity, 30);
        }

        @Override
        public boolean hasMore() {
            return hasNextPage;
        }

        @Override
        protected boolean isDataEmpty() {
            return adapter == null || adapter.isListEmpty();
        }

        @Override
        public boolean isActive() {
            return !listener.isHostInvalid();
        }

        /**
         * 加载完成回调
         *
         * @param hasMore
         */
        @Override
        protected void onLoadComplete(boolean hasMore) {
            if (listener.isHostInvalid()) {
                return;
            }

            // The list data has already been updated in the request callbacks, so only the
            // end-of-list toast happens here.
            if (!hasMore) {
                ToastUtils.showToast(activity, "没有更多数据了");
            }
        }

        @Override
        protected void onLoadMore() {
            // The flag is set before delegating so the response this load triggers is appended.
            loadingMore = true;
            super.onLoadMore();
        }

        @Override
        protected void requestPage(LoadRequest request) {
            // Kept so the response handler can report the requested page size.
            pageInfo = request;

            String audioId = facade.getService(AudioIdHolder.class).getAudioId();
            // Without an id, no request is made and no load callback follows.
            if (TextUtils.isEmpty(audioId)) {
                return;
            }
            requestOpus(facade.getContext(), audioId, request.getPage(), request.getPageSize());

        }

        private void requestOpus(Context context, String audioId, int page, int pageSize) {
            CostarListRequest protocol = new CostarListRequest(context);
            protocol.requestCostarVideos(audioId, page, pageSize,
                    new FxProtocolClient.TypedObjectHandler<OpusListEntity>() {

                        @Override
                        public void onSuccess(OpusListEntity result) {
                            // Only a live host with a non-empty list updates the data. A null or
                            // empty result is treated as the last page.
                            if (!listener.isHostInvalid() && result != null && result.getList() != null &&!result.getList().isEmpty()) {
                                hasNextPage = result.isHasNext();
                                List<OpusInfo> data = result.getList();
                                if (loadingMore) {
                                    loadingMore = false;
                                    adapter.addData(data);
                                } else {
                                    // A refresh replaces the list with the new first page.
                                    adapter.setData(data);
                                }
                                // Reports the requested page size, not the count received,
                                // together with the loader's cache flag and start time.
                                OpusPager.this.onLoadSuccess(pageInfo.getPageSize(), isFromCache(), getStartTime());
                            } else {
                                hasNextPage = false;
                                loadingMore = false;
                                OpusPager.this.onLoadSuccess(pageInfo.getPageSize(), isFromCache(), getStartTime());
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            if (listener.isHostInvalid()) {
                                return;
                            }
                            // Clearing the flag makes the next response replace data instead of
                            // appending to it.
                            loadingMore = false;
                            OpusPager.this.showNetworkError();
                        }

                        @Override
                        public void onFail(Integer errorCode, String errorMsg) {
                            if (listener.isHostInvalid()) {
                                return;
                            }
                            loadingMore = false;
                            OpusPager.this.onLoadFail(isFromCache(), errorCode, errorMsg);
                        }

                    });
        }
    }

    @Override
    public void onItemClick(ArrayList<OpusInfo> list, OpusInfo info, int position) {
        // Passes the loader's current page so the player can continue paging from there.
        listener.openPlayer(list, position, pager.getCurrentPage());
    }

    @Override
    public void onAuthorClick(OpusInfo info) {
        // Opens the author's home using the entry's user id widened to long.
        ActivityHelper.openMineHome(context, (long) info.getKugou_id());
    }

    @Override
    public void refresh(boolean load) {
        // Always refreshes with true, whatever value load has.
        pager.refresh(true);
    }

}
