/*
 * Shows a topic's videos in a three-column grid with pull-to-refresh and paging. The inner
 * TopicPager drives loading: page 1 fetches the topic detail, whose videos replace the adapter
 * items and which is broadcast to the host as event 1005, while later pages fetch plain video
 * lists that are appended without duplicates. The hasMore flag is written by those load callbacks
 * and read back by the pager. The scroll listener prefetches near the end, pauses animated covers
 * while scrolling, and reports scroll state (1001) and accumulated offset (1007) to the host.
 * initView must run first, because it creates the pager, adapter and RecyclerView that every other
 * method uses.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrUIHandlerAdapter;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicDetailRequest;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicVideosRequest;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.entity.OpusListEntity;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.topiccollection.adapter.TopicOpusAdapter;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;
import com.zaltatro.shortvideoapp.module.topiccollection.model.TopicDataModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TopicContentPresenter implements TopicOpusAdapter.AdapterCallback,
        TopicContract.PopLayerPresenterView {
    /**
     * Receives item clicks and answers isHostInvalid(), which every load callback checks before
     * touching the UI.
     */
    private TopicContract.OpusClickListener presenter;
    private TopicOpusAdapter adapter;
    private FixGridLayoutManager layoutManager;
    private ComponentHost host;
    /**
     * Copied from the server's hasNext flag after each successful page and returned by
     * TopicPager.hasMore(), so it drives both prefetching and the "no more data" toast.
     */
    private boolean hasMore;
    /**
     * Only message 1 is handled, by resuming cover animation; release() drops any pending
     * messages.
     */
    private WeakHandler handler;
    private RecyclerView recyclerView;
    private Context context;
    private TopicPager pagingHelper;
    /**
     * Last LoadRequest handed to requestPage, kept so the asynchronous callbacks can report its
     * page size back to the loader.
     */
    private PagedLoader.LoadRequest pageState;
    /**
     * Running sum of vertical scroll deltas since creation; nothing in this class resets it on
     * refresh.
     */
    private int scrollOffset = 0;
    /**
     * Sum of two dimension resources, truncated to whole pixels.
     */
    private int headerHeight;
    private Rect visibleRect = new Rect();
    private Bundle extras = new Bundle();
    private View refreshLayout;
    private View loadingLayout;

    /**
     * Handles prefetch, end-of-list feedback, animation pausing and scroll reporting to the host
     * in one place.
     */
    private RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(
                        RecyclerView recycler, int newState) {
                    super.onScrollStateChanged(recycler, newState);
                    // Prefetch and end-of-list checks run only when a drag starts, not on every
                    // scroll frame.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        int itemCount = layoutManager.getItemCount();
                        int lastPos = layoutManager.findLastVisibleItemPosition();
                        if (pagingHelper != null && pagingHelper.hasMore()) {
                            // Prefetch threshold is 15 items before the end: with 60 items loaded
                            // the threshold becomes 45, so a last visible position of 46 starts
                            // the next page.
                            itemCount = itemCount - 15;
                            if (lastPos > itemCount) {
                                pagingHelper.loadMore(true);
                            }//end if
                        }//end if

                        // Toast appears only when the list can't scroll further down and the
                        // server reported no further pages.
                        if (!recyclerView.canScrollVertically(1) && pagingHelper != null
                                && !pagingHelper.hasMore()) {
                            ToastUtils.showToast(context, R.string
                                            .sv_common_has_no_data,
                                    Toast.LENGTH_SHORT);
                        }//end if
                    }//end if

                    // Covers animate only while the list is idle, so dragging or flinging stops
                    // them.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        setPlaying(true);
                    } else {
                        setPlaying(false);
                    }//end if
                    // Event 1001 tells the other presenters the new RecyclerView scroll state.
                    Bundle extras = new Bundle();
                    extras.putInt("extra_key_int", newState);
                    host.onEvent(1001,
                            extras);
                }//end onScrollStateChanged()

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dy is negative when scrolling up, so scrolling down 120 px then up 40 px
                    // leaves an offset of 80.
                    scrollOffset += dy;
                    Bundle extras = new Bundle();
                    extras.putInt("extra_key_int", scrollOffset);
                    // Event 1007 carries the accumulated offset, not the per-frame delta.
                    host.onEvent(1007,
                            extras);
                }
            };

    public TopicContentPresenter(ComponentHost host, TopicContract.OpusClickListener presenter) {
        this.host = host;
        // The host activity doubles as the Context; initView casts it back to Activity.
        this.context = host.getActivity();
        this.presenter = presenter;
        this.handler = new WeakHandler(this);
        this.headerHeight = (int) (this.context.getResources().getDimension(R.dimen.fx_sv_music_pop_title_height) + this.context.getResources().getDimension(R.dimen.fx_common_40dp));
    }

    /*
     * 视频列表
     * */
    @Override
    public void initView(View trackView) {
        // The pager is an inner class, so it reads this presenter's hasMore, adapter and presenter
        // fields directly.
        this.pagingHelper = new TopicPager((Activity) this.context);
        this.pagingHelper.setEmptyMode(-1);
        this.pagingHelper.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        this.pagingHelper.attachView(trackView);
        this.pagingHelper.getEmptyView().setEmptyImage(R.drawable.dk_pub_empty_img_follow_240x240);
        this.pagingHelper.getEmptyView().setEmptyText(trackView.getResources().getString(R.string.dk_topic_collection_empty_tip));
        // Retry from the empty view reloads from page 1, which fetches the topic detail again.
        this.pagingHelper.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagingHelper.refresh(true);
            }
        });

        // Both layouts are kept so setHeaderHeight can push them below the header.
        refreshLayout = trackView.findViewById(R.id.fx_common_refresh_layout);
        loadingLayout = trackView.findViewById(R.id.fx_common_loading_layout);


        // Keeps cover animation in step with pull-to-refresh: paused when a refresh starts,
        // resumed when the indicator reports state 1.
        this.pagingHelper.getPtrHelper().addPtrUIHandler(new PtrUIHandlerAdapter() {
            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean suggest, byte state, PtrIndicator result) {
                super.onUIPositionChange(frame, suggest, state, result);
                if (state == 1) {
                    TopicContentPresenter.this.setPlaying(true);
                }
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                TopicContentPresenter.this.setPlaying(false);
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
                super.onUIRefreshComplete(ptrFrameLayout);
            }

        });

        // The grid header comes from the host's HeaderActions presenter, so that presenter must
        // already be provided to the host.
        TopicContract.HeaderActions headerActions = host.getPresenter(TopicContract.HeaderActions.class);
        this.adapter = new TopicOpusAdapter((Activity) this.context);
        this.adapter.setHeaderView(headerActions.getHeaderView());
        this.adapter.setCallback(this);

        // Three columns per row.
        this.layoutManager = new FixGridLayoutManager(this.context, 3);
        this.layoutManager.setDebugTag("TopicContentView");

        this.recyclerView = (RecyclerView) pagingHelper.getListView();
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnScrollListener(this.scrollListener);
        // The adapter gets the RecyclerView after it is fully wired with layout manager and
        // adapter.
        this.adapter.setRecyclerView(this.recyclerView);
        // First load goes to page 1, i.e. the topic detail request.
        this.pagingHelper.refresh(true);
    }//end initView()

    @Override
    public void onItemClick(ArrayList<OpusInfo> opusList, int position) {
        // The pager's current page is passed along with the list and tapped position.
        this.presenter.onOpusClick(opusList, position, this.pagingHelper.getCurrentPage());
    }//end onItemClick()

    @Override
    public void refresh(boolean disable) {
        // Always reloads from page 1, whatever the argument.
        this.pagingHelper.refresh(true);
    }

    /*
     * 释放资源
     * */
    @Override
    public void release() {
        // The scroll listener is only attached once initView has assigned recyclerView.
        if (null != this.recyclerView)
            this.recyclerView.removeOnScrollListener(this.scrollListener);
        // Dropping pending messages keeps the handler from calling setPlaying after release.
        this.handler.removeCallbacksAndMessages(null);
    }//end release()

    /*
     * 启动或停止完全可见条目的动图
     * */
    @Override
    public void setPlaying(boolean animate) {
        FixGridLayoutManager layoutManager =
                (FixGridLayoutManager) this.recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        // The adapter is told the flag as well as the visible holders being started or stopped
        // below.
        this.adapter.setAutoPlay(animate);
        Logger.debug("dev startWebpAnim =" + animate);
        // Only fully visible positions are touched; partly visible covers keep their state.
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        // A negative last position means no item is fully visible, so nothing is touched.
        if (last < 0) return;
        // Example: first -1 and last 5 clamp to positions 0 through 5.
        if (first < 0) {
            first = 0;
        }//end if
        if (first > last) return;
        for (int i = first; i <= last; i++) {
            RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForLayoutPosition(i);
            // Header and other non-video holders are skipped.
            if (null == holder || !(holder instanceof TopicOpusAdapter.OpusViewHolder))
                continue;
            Animatable animatable = ((TopicOpusAdapter.OpusViewHolder) holder).cover
                    .getController().getAnimatable();
            if (null != animatable) {
                if (animate) {
                    // Starting only when stopped avoids restarting an animation that is already
                    // running.
                    if (!animatable.isRunning()) {
                        animatable.start();
                    }
                } else {
                    animatable.stop();
                }
            }//end if
        }//end for

    }

    @Override
    public void setHeaderHeight(int h) {
        // Both layouts take top margin h so they sit below a header of that height; the casts
        // require a RelativeLayout parent.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
        params.topMargin = h;
        refreshLayout.setLayoutParams(params);
        refreshLayout.requestLayout();

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
        params1.topMargin = h;
        loadingLayout.setLayoutParams(params1);
        loadingLayout.requestLayout();
    }

    /**
     * Holds the presenter weakly, so queued messages don't keep it alive after its screen is gone.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<TopicContentPresenter> presenter;

        public WeakHandler(TopicContentPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }//end constructor

        @Override
        public void handleMessage(Message msg) {
            TopicContentPresenter t = this.presenter.get();
            if (null == t) return;
            if (msg.what == 1) {
                t.setPlaying(true);
            }//end if
        }//end handleMessage()
    }//end inner class

    /**
     * Page size 30 is handed to PagedLoader.
     */
    private class TopicPager extends PagedLoader {
        public TopicPager(Activity activity) {
            super(activity, 30);
        }

        @Override
        public boolean hasMore() {
            return TopicContentPresenter.this.hasMore;
        }

        @Override
        protected boolean isDataEmpty() {
            // Counts as empty before initView creates the adapter or when the adapter has no
            // items.
            return TopicContentPresenter.this.adapter == null
                    || TopicContentPresenter.this.adapter.getItems().isEmpty();
        }

        @Override
        public boolean isActive() {
            return !TopicContentPresenter.this.presenter.isHostInvalid();
        }//end isActive()

        @Override
        protected void onLoadComplete(boolean startTag) {
            if (TopicContentPresenter.this.presenter.isHostInvalid())
                return;
            // A false startTag is answered with a "no more data" toast.
            if (!startTag) {
                ToastUtils.showToast(activity, "没有更多数据了");
            }//end if
        }

        @Override
        protected void requestPage(LoadRequest loadReq) {
            // Saved before the topic-code check so the callbacks always see the current request.
            pageState = loadReq;
            TopicDataModel model = TopicContentPresenter.this.host.getService(
                    TopicDataModel.class);
            String id = model.getTopicCode();
            // Without a topic code no request is sent and the loader is never told of success or
            // failure.
            if (TextUtils.isEmpty(id)) {
                return;
            }//end if
            // Page 1 is the topic detail, whose embedded video list is the first page; later pages
            // use the plain video list request.
            if (loadReq.getPage() == 1) {
                this.loadTopicDetail(TopicContentPresenter.this.host.getActivity(), id);
            } else {
                this.loadTopicOpus(TopicContentPresenter.this.host.getActivity(), id,
                        loadReq.getPage());
            }//end if
        }//end requestPage()

        /**
         * The opusId parameter receives the topic code from requestPage.
         */
        private void loadTopicDetail(Context ctx, String opusId) {
            TopicDetailRequest request = new TopicDetailRequest(ctx);
            request.loadCache(opusId,
                    new FxProtocolClient.TypedObjectHandler<TopicDetailListEntity>() {
                        @Override
                        public void onSuccess(TopicDetailListEntity entity) {
                            // hasMore is updated even when the host is gone, before the validity
                            // check.
                            if (entity != null) hasMore = entity.getVideos().isHasNext();
                            // The loader is still told the load succeeded when the host is invalid
                            // or the entity is null, but no items or events are produced.
                            if (TopicContentPresenter.this.presenter.isHostInvalid() || entity == null) {
                                onLoadSuccess(pageState.getPageSize(), isFromCache(), getStartTime());

                            } else {
                                List<OpusInfo> list = entity.getVideos().getList();
                                // An empty first page leaves the adapter's existing items in
                                // place.
                                if (list.size() > 0) {
                                    adapter.setItems(list);
                                }//end if
                                Bundle extras = new Bundle();
                                extras.putParcelable("extra_key_object", entity);
                                // Event 1005 passes the whole detail to the other presenters;
                                // TopicHeaderPresenter uses it to fill the header and share data.
                                host.onEvent(1005, extras);
                                // The count reported is getPageSize() when the server has more
                                // pages and 0 otherwise.
                                onLoadSuccess(entity.getVideos().isHasNext() ? getPageSize() : 0,
                                        isFromCache(),
                                        getStartTime());
                            }//end if
                        }

                        @Override
                        public void onFail(Integer errCode, String msg) {
                            if (TopicContentPresenter.this.presenter.isHostInvalid()) return;
                            onLoadFail(isFromCache(), errCode, msg);
                            // For error code 1170007 the empty view shows a fixed text instead of
                            // the default empty tip.
                            if (errCode == 1170007) {
                                pagingHelper.getEmptyView().setEmptyText("话题不存在");
                                TopicContentPresenter.this.pagingHelper.getEmptyView().showEmpty();
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            if (TopicContentPresenter.this.presenter.isHostInvalid()) return;
                            // Network errors are shown by the loader and are not recorded as a
                            // load failure here.
                            showNetworkError();
                        }
                    });
        }//end loadTopicDetail()

        private void loadTopicOpus(Context ctx, String opusId, final int currPage) {
            TopicVideosRequest request = new TopicVideosRequest(ctx);
            request.fetchVideos(opusId, currPage,
                    new FxProtocolClient.TypedObjectHandler<OpusListEntity>() {
                        @Override
                        public void onSuccess(OpusListEntity model) {
                            // As with the detail request, hasMore is set before the host check.
                            if (model != null) hasMore = model.isHasNext();
                            if (TopicContentPresenter.this.presenter.isHostInvalid() || model == null) {
                                onLoadSuccess(pageState.getPageSize(), isFromCache(), getStartTime());
                            } else {
                                List<OpusInfo> list = model.getList();
                                if (null != list && !list.isEmpty()) {
                                    // Drops videos already in the adapter (by OpusInfo equality):
                                    // if page 2 returns A, B, C and B is already shown, only A and
                                    // C are appended.
                                    list.removeAll(adapter.getItems());
                                    adapter.appendItems(list);
                                }//end if
                                // The request's page size is reported even when items were
                                // filtered out or the list was empty.
                                onLoadSuccess(pageState.getPageSize(), isFromCache(), getStartTime());
                            }//end if
                        }

                        @Override
                        public void onFail(Integer errCode, String msg) {
                            if (TopicContentPresenter.this.presenter.isHostInvalid()) return;
                            onLoadFail(isFromCache(), errCode, msg);
                        }

                        @Override
                        public void onNetworkError() {
                            if (TopicContentPresenter.this.presenter.isHostInvalid()) return;
                            showNetworkError();
                        }
                    });
        }//end loadTopicOpus()
    }//end inner class
}//end class
