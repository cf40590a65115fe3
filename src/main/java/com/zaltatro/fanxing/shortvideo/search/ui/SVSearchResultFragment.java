/*
 * Shows one tab of search results, and tabType decides the tab title, page size, layout manager,
 * adapter and the entity type each page is parsed into. The inner PageLoader sends each page
 * request through MixedSearchProtocol with the current keyword. Its PageCallback then either
 * replaces the adapter's data after a refresh or appends new pages. setKeyword clears the list and
 * starts a refresh. The scroll listener asks for the next page and shows a one-time end-of-list
 * toast. Tab, mode, fromType and refreshEnabled are only read while the view and adapter are
 * built, so they must be set before the view is created.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.adapter.ShortVideoAdapter;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.search.adapter.AudioSearchAdapter;
import com.zaltatro.fanxing.shortvideo.search.adapter.KeywordReceiver;
import com.zaltatro.fanxing.shortvideo.search.adapter.TopicAdapter;
import com.zaltatro.fanxing.shortvideo.search.adapter.UserAdapter;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchSvEntity;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchUserEntity;
import com.zaltatro.fanxing.shortvideo.search.protocol.MixedSearchProtocol;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserListAdapter;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

public class SVSearchResultFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private DelegateViewAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Created in initViews, so it is null until the view exists; hideStatus, showEmptyState and
     * showErrorState dereference it without a check.
     */
    private PageLoader pageLoader;
    private int tabType;// 1表示音频，2表示话题，3表示视频，4表示用户
    private String keyword;// 各tabType的查询请求通用
    /**
     * Set true in onRefresh and cleared by the next result. When true, a successful page replaces
     * the adapter data instead of being appended, and any failure or network error also clears it.
     */
    private boolean loadingMore = false;
    /**
     * Read only in initViews, so changing it after the view is built does not reach the loader.
     */
    private boolean refreshEnabled = true;
    /**
     * Keeps the end-of-list toast to one showing until the list can scroll down again.
     */
    private boolean noDataToastShown = false;
    private int mode;//mode 1 @好友，其他为搜索
    /**
     * Handed to AtUserListAdapter when the user tab is built in mode 1.
     */
    private int fromType;

    /**
     * Only the tab is set, so mode and fromType stay 0 and the user tab searches users unless
     * setMode(1) is called before the view is created.
     */
    public static SVSearchResultFragment newInstance(int tabType) {
        SVSearchResultFragment fragment = new SVSearchResultFragment();
        fragment.setTabType(tabType);
        return fragment;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Gives a title for tab types 1 to 4 only; any other value returns null.
     */
    public String getTabTitle(){
        switch (tabType) {
            case 1:
                return "音乐";
            case 2:
                return "话题";
            case 3:
                return "视频";
            case 4:
                return "用户";
            default:
                return null;
        }
    }

    /**
     * Empties the list without sending a request.
     */
    public void clearKeyword() {
        this.keyword = null;
        if (this.adapter != null) {
            this.adapter.setData(null);
        }
    }

    /**
     * Before the view exists the adapter is null, so the keyword is only stored. Afterwards the
     * list is cleared, adapters that implement KeywordReceiver get the keyword, and a refresh is
     * started.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (this.adapter != null) {
            this.adapter.setData(null);
            if (this.adapter instanceof KeywordReceiver) {
                ((KeywordReceiver) adapter).setKeyword(keyword);
            }

            // requestPage reads the keyword field when it builds the request, so the field must be
            // assigned before this refresh.
            pageLoader.refresh(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dk_search_result_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment whose view was never created; onDetach makes the same
        // call.
        if (pageLoader != null) {
            pageLoader.destroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (this.pageLoader != null) {
            this.pageLoader.destroy();
        }
    }

    private void initViews(View rootView) {
        // The audio tab asks for 45 items per page and every other tab for 30. onSuccess reports
        // this size for a first page.
        int pageSize = tabType == 1 ? 45 : 30;
        this.pageLoader = new PageLoader(getActivity(), pageSize);
        this.pageLoader.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        this.pageLoader.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        this.pageLoader.attachView(rootView);
        // Takes the value of refreshEnabled at this moment.
        this.pageLoader.setRefreshEnabled(refreshEnabled);

        // The video tab uses a two-column vertical grid and the other tabs use a vertical list.
        // Both are held as a LinearLayoutManager, so the scroll listener can use
        // findLastVisibleItemPosition for either.
        if (this.tabType == 3) {
            this.layoutManager = new FixGridLayoutManager(hostActivity, 2, GridLayoutManager.VERTICAL, false);
            ((FixGridLayoutManager) this.layoutManager).setDebugTag("SVSearchResultFragment##RecyclerView");
        } else {
            this.layoutManager = new FixLinearLayoutManager(getActivity());
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);

        // The adapter has to exist before setAdapter. In the user tab with mode 1 it stays null
        // when the host activity does not implement ItemSelectListener.
        initAdapter();
        recyclerView.setAdapter(adapter);

        // The loader's status view starts hidden until a load shows the empty or error state.
        hideStatus();
    }

    private void initAdapter() {
        switch (tabType) {
            case 1:
                adapter = new AudioSearchAdapter(getContext());
                adapter.setOnItemClickListener(new BaseCallback.ItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        AudioEntity audio = (AudioEntity) adapter.getItem(position);
                        // Opens the audio collection for the tapped item, passing 9 as the source
                        // argument.
                        ActivityHelper.openAudioCollection(getContext(), audio, 9);
                    }
                });
                break;
            case 2:
                adapter = new TopicAdapter(getContext());
                adapter.setOnItemClickListener(new BaseCallback.ItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        TopicEntity topic = (TopicEntity) adapter.getItem(position);
                        // Opens topic detail by the tapped topic's id.
                        ActivityHelper.openTopicDetail(getContext(), topic.getId());
                    }
                });
                break;
            case 3:
                adapter = new ShortVideoAdapter(getActivity());

                //观看
                adapter.setOnItemClickListener(new ShortVideoAdapter.OpusClickListener() {
                    @Override
                    public void onItemClick(OpusInfo item, int position) {
                        // The player opens only when the login check passes, and the item and
                        // adapter must also be non-null.
                        if (LoginChecker.checkLogin()) {
                            if (item != null && adapter != null) {
                                // The player gets the whole current list along with the tapped
                                // item's index in it, the loader's current page, the keyword and
                                // source 124.
                                ArrayList<OpusInfo> opusInfoList = (ArrayList<OpusInfo>) adapter.getItems();
                                Bundle bundle = new Bundle();
                                bundle.putInt("key.from", 124);
                                bundle.putInt("key.position", opusInfoList.indexOf(item));
                                bundle.putInt("key.page.index", pageLoader.getCurrentPage());
                                bundle.putString("key.keyword", keyword);
                                ActivityHelper.openPlayer(hostActivity, bundle, opusInfoList);
                            }
                        }
                    }

                    @Override
                    public void onItemClick(View itemView, int position) {

                    }

                    @Override
                    public void onAuthorClick(OpusInfo item) {
                        // Tapping an author opens that author's home page by kugou id.
                        ActivityHelper.openMineHome((Context) getActivity(), (long) item.getKugou_id());
                    }
                });
                break;
            case 4:
                // Mode 1 turns this tab into a picker: selections go to the host through
                // ItemSelectListener instead of opening a profile.
                if (mode == 1) {
                    if (hostActivity instanceof AtUserListAdapter.ItemSelectListener) {
                        adapter = new AtUserListAdapter(2, fromType, (AtUserListAdapter.ItemSelectListener) hostActivity);
                    }
                } else {
                    adapter = new UserAdapter(getContext());
                    adapter.setOnItemClickListener(new BaseCallback.ItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, int position) {
                            SearchUserEntity user = (SearchUserEntity) adapter.getItem(position);
                            // Tapping a user opens that user's home page by kugou id.
                            ActivityHelper.openMineHome((Context) getActivity(), (long) user.kugou_id);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the no-result text and image, with no action text and no retry handler.
     */
    private void showEmptyState(){
        pageLoader.getEmptyView().setEmptyText(getActivity().getString(R.string.dk_search_result_empty_tip));
        pageLoader.getEmptyView().setEmptyImage(R.drawable.dk_pub_empty_img_empty_240x240);
        pageLoader.getEmptyView().setActionText("");
        pageLoader.getEmptyView().setOnRetryClickListener((View.OnClickListener) null);
    }

    /**
     * Puts in a retry handler that does nothing without a host activity and shows a toast when the
     * network is off. Otherwise it restarts loading from a refresh.
     */
    private void showErrorState(){
        pageLoader.getEmptyView().setActionText("");
        pageLoader.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity == null) {
                    return;
                } else {
                    if (!DeviceUtil.isNetworkAvailable(hostActivity.getApplicationContext())) {
                        ToastUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.fx_network_error_off));
                    } else {
                        pageLoader.refresh(true);
                    }
                }
            }
        });
        pageLoader.getEmptyView().setActionClickListener((View.OnClickListener) null);
    }

    /**
     * This and the three selection methods below act only in mode 1 with an AtUserListAdapter;
     * otherwise they do nothing.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (mode == 1 && adapter instanceof AtUserListAdapter) {
            ((AtUserListAdapter) adapter).setLoadingMore(loadingMore);
        }
    }

    public void setFansList(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> fansList) {
        if (mode == 1 && adapter instanceof AtUserListAdapter) {
            ((AtUserListAdapter) adapter).setSelectedUsers(fansList);
        }
    }

    public void addFans(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
        if (mode == 1 && adapter instanceof AtUserListAdapter) {
            ((AtUserListAdapter) adapter).addSelectedUser(entity);
        }
    }

    public void removeFans(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
        if (mode == 1 && adapter instanceof AtUserListAdapter) {
            ((AtUserListAdapter) adapter).removeSelectedUser(entity);
        }
    }

    public void setFromType(int from) {
        this.fromType = from;
    }

    /**
     * Needs pageLoader, so this may only be called after initViews.
     */
    public void hideStatus() {
        pageLoader.getEmptyView().hide();
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The keyboard is hidden on every scroll-state change, before the paging check.
            DisplayUtils.hideSoftInput(getHostActivity());

            int count = layoutManager.getItemCount();
            int viewPosition = layoutManager.findLastVisibleItemPosition();
            // The last visible position, item count and hasMore flag go to
            // TwoThirdsRefreshStrategy, which decides whether the next page is requested.
            if (pageLoader != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(viewPosition, count, pageLoader.hasMore())) {
                pageLoader.loadMore(true);
            }

            // On idle, a list that can still scroll down resets the flag. At the bottom with no
            // more pages the toast shows once: reaching the bottom twice in a row shows one toast,
            // while scrolling up and back down shows it again.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (recyclerView.canScrollVertically(1)) {
                    noDataToastShown = false;
                } else {
                    if (pageLoader != null && !pageLoader.hasMore() && !noDataToastShown) {
                        noDataToastShown = true;
                        ToastUtils.showToast(getContext(), R.string.sv_common_has_no_data, 0);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Connects the generic paged loader to this fragment's adapter, tab type, mode and keyword.
     */
    class PageLoader extends PagedLoader {
        public PageLoader(Activity activity, int pageSize) {
            super(activity, pageSize);
        }

        @Override
        public boolean isDataEmpty() {
            // Counts as empty when there is no adapter or it holds no items.
            return adapter == null || adapter.getItems().isEmpty();
        }

        @Override
        protected void showEmpty() {
            // The empty text and image are set before the base class shows the empty view.
            showEmptyState();
            super.showEmpty();
        }

        @Override
        protected void onRefresh() {
            // Marks the next successful page as a replacement rather than an append.
            loadingMore = true;
            super.onRefresh();
        }

        /**
         * Parses responses whose "hasNext" and "list" fields carry the paging flag and the items,
         * and turns each outcome into a loader state.
         */
        abstract class PageCallback<T extends ImageMarker> extends FxProtocolClient.HasNextListHandler<T> {

            public PageCallback() {
                super("hasNext", "list");
            }

            @Override
            public void onNetworkError() {
                getEmptyView().setActionText("");
                handleNetworkError();
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
                getEmptyView().setActionText("");
                handleFail(errCode, errMsg, isFromCache());
            }

            @Override
            public void onSuccess(boolean isFirstPage, List<T> data) {
                // Results that arrive after the loader is destroyed are dropped.
                if (PageLoader.this.isDestroyed()) {
                    return;
                }
                updateData(data);
                getEmptyView().setActionText("");
                // A first page passes the page size and later pages pass 0, along with the cache
                // flag and request start time.
                onLoadSuccess(isFirstPage ? PageLoader.this.getPageSize() : 0, isFromCache(), getStartTime());
            }

            /**
             * After a refresh the page replaces the list. Otherwise only the items that
             * removeDuplicates returns from the current items and this page are appended.
             */
            public void updateData(List<T> data) {
                if (loadingMore) {
                    loadingMore = false;
                    adapter.setData(data);
                } else {
                    List<T> newData = DisplayUtils.removeDuplicates(adapter.getItems(), data);
                    adapter.addData(newData);
                }
            }

            private void handleNetworkError() {
                if (PageLoader.this.isDestroyed()) {
                    return;
                }
                loadingMore = false;
                showErrorState();
                showNetworkError();
            }

            /**
             * The cache flag that onFail passes arrives here as hasNext and goes on to onLoadFail.
             */
            private void handleFail(Integer errCode, String errMsg, boolean hasNext) {
                if (PageLoader.this.isDestroyed()) {
                    return;
                }
                loadingMore = false;
                // A generic loading-failure text is used when the code or the message is missing.
                if (errCode == null || TextUtils.isEmpty(errMsg)) {
                    getEmptyView().setErrorText(PageLoader.this.getContext().getString(R.string.fx_common_loading_fail));
                } else {
                    getEmptyView().setErrorText(errMsg);
                }
                showErrorState();
                onLoadFail(hasNext, errCode, errMsg);
            }
        }

        @Override
        protected void requestPage(LoadRequest request) {
            MixedSearchProtocol protocol = new MixedSearchProtocol(getActivity());
            // The callback's type picks the entity each page is parsed into. Mode 1 in the user
            // tab parses the follow-list entity that AtUserListAdapter uses.
            PageCallback callback = null;
            if (tabType == 1) {
                callback = new PageCallback<AudioEntity>() {};
            } else if (tabType == 2) {
                callback = new PageCallback<TopicEntity>() {};
            } else if (tabType == 4) {
                if (mode == 1) {
                    callback = new PageCallback<SVMineFansFollowListEntity.SVMineFansFollowEntity>() {};
                } else {
                    callback = new PageCallback<SearchUserEntity>() {};
                }
            } else if (tabType == 3) {
                callback = new PageCallback<SearchSvEntity>() {};
            }
            // Page number and size come from the loader's request, and the keyword is read from
            // the field at this moment.
            protocol.search(tabType, request.getPage(), request.getPageSize(), keyword, callback);
        }
    }
}
