/*
 * Shows one user's posts page by page, loaded through `PostFilterLogic.loadPostsFiltered` with the
 * user id, the sort mode and the video-only flag. Bundle arguments from `newInstance` or
 * `buildArguments` are read in `onCreate` and set the user, the list type and the filter options,
 * while `setUser`, `setTrain` and `setCanOverTop` adjust state from outside. A lazily built sort
 * popup changes `sortMode` and restarts the list. Requests retry on the main looper until a user
 * is present. EventBus handlers insert, replace or remove posts in `dataList`, and the
 * `ListContainer` methods expose the recycler and a reload.
 */
package com.zaltatro.moe.community;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.moe.R;
import com.zaltatro.moe.common.kotlin.UiExtKt;
import com.zaltatro.moe.community.adapter.CommunityPostAdapter;
import com.zaltatro.moe.community.adapter.MyPostAdapter;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.community.entity.DeletePostEvent;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.logic.PostFilterLogic;
import com.zaltatro.moe.me.ui.ListContainer;
import com.zaltatro.moe.me.ui.MoeVisitorFragment;
import com.zaltatro.moe.me.util.FirstTaskGuideManager;
import com.zaltatro.moe.me.widget.FilterMenuPopupWindow;
import com.zaltatro.moe.me.widget.TextItemViewFactory;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.user.TrainEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.widget.zoom.ZoomLayout;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class CommunityMyPostFragment extends TDataListFragmentLazyLoading
        implements ListContainer, ZoomLayout.ZoomCallback {

    /**
     * Read from `FROM_KEY`, defaulting to 2 when the key is absent. Type 1 marks the adapter's
     * from-page, and type 2 refreshes `headerHelper` in `beginAction`.
     */
    private int postType = 0;

    private MoeUserEntity user;
    /**
     * Read in `initViews`, so it must be set before the views are built. When false, the refresh
     * view is removed after every logic callback.
     */
    private boolean canOverTop;
    /**
     * Passed to the adapter when it is created. On an empty first page, a null train triggers
     * `onLoadMore`, while a set train marks the footer `NO_MORE`.
     */
    private TrainEntity train;
    private boolean videoOnly;
    /** 是否显示过滤选项 */
    private boolean filterEnabled;
    /**
     * Sent with every request and changed only through the sort popup.
     */
    private int sortMode = 1999;
    /**
     * Built on the first `showSortPopup` call and reused after that.
     */
    private FilterMenuPopupWindow sortPopup;
    private TextView sortView;
    /** The header that a type-2 list shows above its posts, refreshed with the list; nothing sets one yet. */
    private HeaderHelper headerHelper;

    /**
     * A single hook that `beginAction` calls for type-2 lists.
     */
    interface HeaderHelper {
        void refresh();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_community_mypost;
    }

    @Override
    protected String getEmptyMessage() {
        return "";
    }

    @Override
    protected BaseLogic createLogic() {
        return createPostLogic();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createPostLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createPostAdapter();
    }

    /**
     * Video-only and filter are not put in the bundle, so `onCreate` reads both as false.
     */
    public static CommunityMyPostFragment newInstance(int formType, MoeUserEntity user) {
        CommunityMyPostFragment fragment = new CommunityMyPostFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(AppConstants.USER_KEY, user);
        arguments.putInt(AppConstants.FROM_KEY, formType);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Only builds the bundle. The caller must attach it with `setArguments` before `onCreate`
     * runs.
     */
    public static Bundle buildArguments(int fromType, MoeUserEntity user,
                                        boolean videoOnly, boolean enableFilter) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(AppConstants.USER_KEY, user);
        arguments.putInt(AppConstants.FROM_KEY, fromType);
        arguments.putBoolean("video", videoOnly);
        arguments.putBoolean("filter", enableFilter);
        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the fields keep their defaults: type 0, no user, and no filter row.
        if (arguments == null) {
            return;
        }
        user = (MoeUserEntity) arguments.getParcelable(AppConstants.USER_KEY);
        postType = arguments.getInt(AppConstants.FROM_KEY, 2);
        videoOnly = arguments.getBoolean("video");
        filterEnabled = arguments.getBoolean("filter");
    }

    /**
     * Besides refreshing the adapter, a non-null user lets the pending retry loop in
     * `requestPageData` send its request.
     */
    public void setUser(MoeUserEntity user) {
        this.user = user;
        if (adapter != null) {
            ((CommunityPostAdapter) adapter).notifyDataSetChanged();
        }
    }

    protected PostFilterLogic createPostLogic() {
        return new PostFilterLogic(tag, this);
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // Only type-2 lists with a helper refresh their header when the list begins.
        if (postType == 2 && headerHelper != null) {
            headerHelper.refresh();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView.setCanOverTop(canOverTop);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The filter row is visible only when the `filter` argument was true.
        view.findViewById(R.id.group_my_post)
                .setVisibility(filterEnabled ? View.VISIBLE : View.GONE);
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_filter_sort) {
                    showSortPopup(v);
                }
            }
        };
        sortView = (TextView) view.findViewById(R.id.tv_filter_sort);
        sortView.setOnClickListener(onClickListener);
    }

    /**
     * The popup and its item listener are built on the first call only, so later calls reuse the
     * same arrays and labels.
     */
    private void showSortPopup(View v) {
        Context context = v.getContext();
        final TextView sortText = sortView;
        FilterMenuPopupWindow popup = sortPopup;
        if (popup == null) {
            // The listener reads `modes[position]` and `labels.get(position)` for the same
            // position, so both must line up entry by entry.
            final int[] modes = new int[]{};
            final List<String> labels = Arrays.asList("", "",
                    "", "",
                    "");
            Function2<FilterMenuPopupWindow, Integer, Unit> onItemSelected = new Function2<FilterMenuPopupWindow, Integer, Unit>() {
                @Override
                public Unit invoke(FilterMenuPopupWindow window, Integer position) {
                    int newSortMode = modes[position];
                    // Choosing the current mode only dismisses the popup. A different mode updates
                    // the label and restarts the list from the first page through `onRefresh`.
                    if (sortMode != newSortMode) {
                        sortMode = newSortMode;
                        sortText.setText(labels.get(position));
                        onRefresh();
                    }
                    window.dismiss();
                    return null;
                }
            };
            popup = new FilterMenuPopupWindow(context);
            popup.show(labels, onItemSelected, 0, new TextItemViewFactory());
            // 137 dp is converted to pixels for the popup width.
            popup.setWidth(UiExtKt.dpToPxInt(137));
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setMaskVisible(false);
            popup.setDividerVisible(false);
            popup.setRecyclerBackground(
                    ContextCompat.getDrawable(context, R.drawable.shoot_city_choose_bg));
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sortText.setSelected(false);
                }
            });
            sortPopup = popup;
        }
        sortText.setSelected(true);
        popup.showAsDropDown(v);
    }

    @Override
    protected void onRefreshStart() {
        // A refresh of the first page scrolls to the top before the base class starts the refresh.
        if (pageIndex == 0) {
            listView.getRecyclerView().scrollToPosition(0);
        }
        super.onRefreshStart();
    }

    public void setCanOverTop(boolean canOverTop) {
        this.canOverTop = canOverTop;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this.getActivity());
    }

    @Override
    protected void requestPageData() {
        // With no user yet, the same request is retried every 300 ms on the main looper until one
        // is set.
        if (user == null) {
            // user not set yet, try again shortly
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPageData();
                }
            }, 300);
        } else {
            ((PostFilterLogic) logic).loadPostsFiltered(pageIndex + 1, pageSize,
                    user.getUserId(), sortMode, videoOnly);
        }
    }

    protected CommunityPostAdapter createPostAdapter() {
        MyPostAdapter postAdapter = new MyPostAdapter(this, dataList);
        // Guidance is enabled only for a known, followed user who is not the current user, and
        // only when the like guide allows argument 2.
        postAdapter.setGuidanceEnabled(user != null
                && !MoeVisitorFragment.isSelf(user.getUserId()) && user
                .isFollowed()
                && FirstTaskGuideManager.INSTANCE
                .isLikeGuideAllowed(2));
        // The train is read only here, so `setTrain` must come before the adapter is created.
        postAdapter.setTrain(train);
        if (postType == 1) {
            postAdapter.setFromPage("FROM_CN");
        }
        return postAdapter;
    }

    @Override
    public void onLogicCallback(UIGeter geter, int code) {
        super.onLogicCallback(geter, code);
        // The refresh view is removed after every callback when `canOverTop` is false.
        if (listView != null && !canOverTop) {
            listView.setRefreshView(null);
        }
    }

    @Override
    protected void handleEmpty() {
        // An empty first page either triggers `onLoadMore` (no train) or ends paging (with a
        // train), and then clears the list. An empty later page only ends paging.
        if (pageIndex == 0) {
            if (train == null) {
                onLoadMore();
            } else {
                if (listView.getLoadMoreView() != null) {
                    listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                }
            }
            dataList.clear();
            ((CommunityPostAdapter) adapter).notifyDataSetChanged();
        } else {
            if (listView.getLoadMoreView() != null) {
                listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
            }
        }
    }

    public void setTrain(TrainEntity train) {
        this.train = train;
    }

    /**
     * The post is removed by `equals`. If the list ends up empty or was null, `onLoadMore` runs
     * instead of a redraw.
     */
    public void onEventMainThread(DeletePostEvent event) {
        if (dataList != null) {
            dataList.remove(event.getPost());
            if (dataList.size() > 0) {
                ((CommunityPostAdapter) adapter).notifyDataSetChanged();
            } else {
                onLoadMore();
            }
        } else {
            onLoadMore();
        }
    }

    @Override
    public View getScrollableView() {
        // Exposes the recycler as the scrollable view for the `ListContainer` host.
        return listView.getRecyclerView();
    }

    @Override
    public void onDestroy() {
        // Adapter events are unregistered before the base `onDestroy` runs.
        if (adapter != null) {
            ((CommunityPostAdapter) adapter).unregisterEvents();
        }
        super.onDestroy();
    }

    public void onEventMainThread(PostWithIndex postWithIndex) {
        switch (postWithIndex.getIndex()) {
            // Index 6 inserts the post at the top, index 7 replaces a matching post in place, and
            // other indexes are ignored.
            case 6:
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                dataList.add(0, postWithIndex.getPost());
                adapter.notifyDataSetChanged();
                showCachedContent();
                break;
            case 7:
                PostWithIndex.replacePost(dataList, postWithIndex.getPost());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void reloadData() {
        // A `ListContainer` reload restarts the list through `onRefresh`.
        onRefresh();
    }

    /**
     * Sets the given user on every post the adapter holds and then redraws all items. It returns
     * early on a null user, a missing adapter or no posts.
     */
    public void updatePostUsers(MoeUserEntity user) {
        if (user == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        List<Post> posts = ((CommunityPostAdapter) adapter).getData();
        if (posts == null || posts.isEmpty()) {
            return;
        }
        for (Post post : posts) {
            post.setUser(user);
        }
        ((CommunityPostAdapter) adapter).notifyItemRangeChanged(0, adapter.getItemCount());
    }
}
