/*
 * Lists recommended users with follow buttons, paging through UserRecommendProtocol via the inner
 * RecommendListLoader. Follow taps call FollowHelper directly, while unfollows first ask for
 * confirmation. The adapter's follow state is not changed on tap; it is updated in
 * onEventMainThread when a LiveRoomEvent arrives. isRefreshing is set in onRefresh and cleared in
 * applyResult or on failure, deciding whether results replace or extend the list.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowHelper;
import com.zaltatro.shortvideo.common.utils.StubViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.homepage.adapter.UserRecommendAdapter;
import com.zaltatro.shortvideoapp.module.homepage.protocol.UserRecommendProtocol;
import com.zaltatro.shortvideoapp.module.homepage.entity.UserRecommendEntity;

import java.util.List;

/**
 * User recommendation follow activity.
 */
public class FollowRecommendActivity extends BaseUIActivity implements UserRecommendAdapter.OnFollowClickListener {

    private RecommendListLoader loader;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private UserRecommendAdapter adapter;
    /** True while a fresh page load is being applied to replace the old list. */
    private boolean isRefreshing = false;
    /** True while the list is being dragged or smoothly scrolled. */
    private boolean isScrolling = false;
    /**
     * Tracks whether the list is moving, starts a next-page load near the end, and shows a toast
     * at the bottom when no more pages exist.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isScrolling = false;
            } else {
                isScrolling = true;
            }
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            layoutManager.findFirstVisibleItemPosition();
            if (totalItemCount > 1) {
                // Integer arithmetic: with 31 items the threshold is 2*30/3 = 20, so settling at
                // position 20 or later requests more pages. With 10 items it is 2*9/3 = 6.
                if (lastVisibleItem >= 2 * (totalItemCount - 1) / 3) {
                    if (loader != null && loader.hasMore()) {
                        loader.loadMore(true);
                    }
                }
            }
            // Reads the loader's hasMore field, which applyResult sets from the server's hasNext.
            // The toast appears on every state change while at the bottom, since there is no
            // shown-once flag here.
            if (!recyclerView.canScrollVertically(1) && !loader.hasMore) {
                ToastUtils.showToast(FollowRecommendActivity.this, R.string.sv_common_has_no_data, 0);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_user_follow_recommend_activity);
        StubViewUtils.applyStubPadding(this, findViewById(android.R.id.content));
        initTopBar();
        setTitle("推荐关注");
        setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds the loader, empty view and list, then starts the first load. It must run after
     * setContentView, because it looks up views in that layout.
     */
    private void initTopBar() {
        loader = new RecommendListLoader(getActivity());
        loader.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        loader.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        loader.attachView(findViewById(R.id.user_recommend_root_layout));
        loader.getEmptyView().setEmptyText(getActivity().getString(R.string.sv_homepage_follow_recommend_list_empty));
        loader.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loader.refresh(true);
            }
        });
        adapter = new UserRecommendAdapter(this);
        adapter.setFollowClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        loader.refresh(true);
    }

    @Override
    public void onFollowClick(final UserRecommendEntity user, int position) {
        if (user == null) return;
        final long userId = user.getUser_id();
        // Taps on the current user's own entry are ignored.
        if (userId == UserInfoManager.getUserId()) {
            return;
        }
        // Following happens at once; unfollowing goes through a confirm dialog whose negative
        // button only dismisses it.
        if (!user.isFollow()) {
            FollowHelper.follow(getActivity(), userId, true);
        } else {
            DialogUtils.showConfirmDialog(getActivity(), "", "确定要取消关注吗", "确认", "取消", new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    dialog.dismiss();
                    FollowHelper.unfollow(getActivity(), userId, true);
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    public void onEventMainThread(LiveRoomEvent event) {
        // Action 1 marks the user as followed; any other action value marks them as not followed.
        if (event.action == 1) {
            adapter.setFollowState(event.userId, true);
        } else {
            adapter.setFollowState(event.userId, false);
        }
    }

    private class RecommendListLoader extends PagedLoader {

        /**
         * Copy of the last server hasNext flag, read by the scroll listener. It is a field
         * separate from the base class's hasMore() method.
         */
        public boolean hasMore;

        public RecommendListLoader(Activity activity) {
            super(activity, 30);
        }

        @Override
        public boolean isDataEmpty() {
            return (adapter == null || adapter.getItems().isEmpty());
        }

        @Override
        protected void onLoadComplete(boolean result) {
            // Shows a toast whenever the base class reports a false result and the loader is still
            // alive.
            super.onLoadComplete(result);
            if (!result && !isDestroyed()) {
                ToastUtils.showToast(getContext(), "最后一页了");
            }
        }

        @Override
        protected void onRefresh() {
            isRefreshing = true;
            super.onRefresh();
        }

        @Override
        protected void requestPage(final LoadRequest request) {
            UserRecommendProtocol protocol=new UserRecommendProtocol(getContext());
            protocol.requestRecommendList(request.getPageSize(), request.getPage(), request.isUseCache(), new FxProtocolClient.HasNextListHandler<UserRecommendEntity>("hasNext", "list") {
                @Override
                public void onSuccess(boolean hasMore, List<UserRecommendEntity> list) {
                    if (isDestroyed()) return;
                    applyResult(hasMore, list, hasMore(), getStartTime(), request);
                }

                @Override
                public void onNetworkError() {
                    // Handled like a failure with no code or message, so the generic load-failure
                    // text is shown.
                    onRequestFailed(null, null, hasMore(), request);
                }

                @Override
                public void onFail(Integer errorCode, String errorMsg) {
                    onRequestFailed(errorCode, errorMsg, hasMore(), request);
                }
            });
        }

        private void onRequestFailed(Integer errorCode, String errorMsg, boolean keepContent, PagedLoader.LoadRequest request) {
            if (isDestroyed()) return;
            isRefreshing = false;
            if (errorCode != null && !TextUtils.isEmpty(errorMsg)) {
                getEmptyView().setErrorText(errorMsg);
            } else {
                getEmptyView().setErrorText(getContext().getString(R.string.fx_common_loading_fail));
            }
            onLoadFail(keepContent, errorCode, errorMsg);
        }

        /**
         * An empty page shows the empty state but still reports success. Otherwise a refresh
         * replaces the data, and a later page is appended after dropping entries that equal ones
         * already shown; the result is then redrawn and reported.
         */
        public void applyResult(boolean hasNext, List<UserRecommendEntity> list, boolean fromCache, long time, LoadRequest request) {
            if (isDestroyed()) return;
            this.hasMore = hasNext;
            if (list.isEmpty()) {
                showEmpty();
                isRefreshing = false;
                onLoadSuccess(hasNext ? getPageSize() : 0, fromCache, time);
            } else {
                if (isRefreshing) {
                    adapter.setData(null);
                    adapter.setData(list);
                } else {
                    // Modifies the received list in place and relies on UserRecommendEntity
                    // equality. For example, existing [A, B] plus new [B, C] appends only [C].
                    list.removeAll(adapter.getItems());
                    adapter.addData(list);
                }
                isRefreshing = false;
                adapter.notifyDataSetChanged();
                onLoadSuccess(hasNext ? getPageSize() : 0, fromCache, time);
            }
        }

        private void onEmptyResult() {
            if (isDestroyed()) return;
            isRefreshing = false;
            stopLoading();
        }
    }
}
