/*
 * Lists the signed-in user's topics in a RecyclerView, paged through the inner TopicListLoader,
 * which fetches pages with UserTopicsRequest. A shared refreshing flag decides whether a fetched
 * page replaces the list or is merged into it. The loader's empty view switches between a
 * create-topic action and a retry action depending on the last outcome. Scrolling triggers
 * loadMore and an end-of-list toast, and a ForceRefreshTopic event reloads the list.
 */
package com.zaltatro.fanxing.shortvideo.topic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.topic.adapter.UserTopicAdapter;
import com.zaltatro.fanxing.shortvideo.topic.request.UserTopicsRequest;
import com.zaltatro.fanxing.shortvideo.topic.entity.UserTopicEntity;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.stats.DurationStats;
import com.zaltatro.shortvideoapp.common.event.ForceRefreshTopic;

import java.util.List;

public class UserTopicFragment extends DelegateFragment implements UserTopicAdapter.OnTopicClickListener {

    private UserTopicAdapter adapter;
    private TopicListLoader pageLoader;
    private FixLinearLayoutManager layoutManager;
    /**
     * Set by the refresh event, the lazy load and every load start. updateList clears it after
     * replacing the list, and the error paths clear it too.
     */
    private boolean refreshing = false;
    /**
     * Keeps the end-of-list toast to once per arrival at the bottom. It resets when the list can
     * scroll down again.
     */
    private boolean noDataToastShown = false;
    private final int pageSize = 100;
    /**
     * The highest last-visible position seen when scrolling stops. Reset to 0 at each load start.
     */
    private int lastVisiblePosition;
    private RecyclerView recyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before any view, so it already exists when the RecyclerView is
        // attached and when isDataEmpty runs.
        adapter = new UserTopicAdapter(getActivity(),this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Display time is recorded only while the fragment is visible to the user, with start and
        // stop called on matching visibility checks.
        if (getUserVisibleHint()) {
            DurationStats.start("dk_focus_display_duration");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            DurationStats.stop("dk_focus_display_duration");
        }
    }

    /**
     * Handles the event CreateTopicActivity posts after a create started from this list. It marks
     * the load as a refresh so the result replaces the list, and passes false for resetPageState.
     */
    public void onEventMainThread(ForceRefreshTopic event) {
        refreshing = true;
        loadData(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sv_user_topic_fragment,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView(view);
        // Must come after initRecyclerView, because loadData returns early while pageLoader is
        // null.
        loadData(true);
    }

    private void initRecyclerView(View view) {
        // The refresh layout and the list layout are given the same view id.
        pageLoader = new TopicListLoader(getActivity());
        pageLoader.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        pageLoader.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        pageLoader.attachView(view.findViewById(R.id.homepage_follow_root_layout));
        layoutManager = new FixLinearLayoutManager(hostActivity);
        layoutManager.setDebugTag("CategorySubDelegate##RecyclerView");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean userVisibleHint) {
        super.setUserVisibleHint(userVisibleHint);

    }

    @Override
    protected void onLazyLoad() {
        // Reloads only when the loader's getState() returns 1.
        if (pageLoader.getState() == 1) {
            refreshing = true;
            loadData(true);
        }
    }

    private void loadData(boolean resetPageState) {
        // Calls that arrive before onViewCreated, such as an early event, do nothing.
        if (pageLoader == null) {
            return;
        }
        pageLoader.refresh(resetPageState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onTopicClick(String topicId) {
        //话题详情页
        ActivityHelper.openTopicDetail(getContext(),topicId);
    }

    private class TopicListLoader extends PagedLoader{

        public TopicListLoader(Activity activity) {
            super(activity, 30);
        }

        @Override
        public boolean isDataEmpty() {
            // A null adapter also counts as empty.
            return adapter == null || adapter.getItems().isEmpty();
        }


        @Override
        protected void onRefresh() {
            // Resets the empty view to the create-topic state before each refresh, undoing what
            // showErrorView set after a failed load.
            lazyInit();
            super.onRefresh();
        }

        @Override
        protected void onLoadStart() {
            refreshing = true;
            lastVisiblePosition = 0;
            super.onLoadStart();
        }

        @Override
        protected void requestPage(final LoadRequest request) {
            // The page number and page size come from the loader's request. The user id comes from
            // UserInfoManager.
            new UserTopicsRequest(getContext()).fetchUserTopics(UserInfoManager.getUserId(), request.getPage(), request.getPageSize(), new FxProtocolClient.HasNextListHandler<UserTopicEntity>() {
                @Override
                public void onSuccess(boolean hasNext, List<UserTopicEntity> userTopics) {
                    // A result that arrives after the fragment is detached is dropped.
                    if(isDetached()){
                        return;
                    }
                    updateList(userTopics);
                    // Passes the page size when the server reports more pages and 0 otherwise, so
                    // hasNext false reports 0.
                    onLoadSuccess(hasNext ? getPageSize() : 0, isFromCache(), getStartTime());
                }

                @Override
                public void onNetworkError() {
                    // Clears the action label so the empty view offers no create button after a
                    // network error.
                    getEmptyView().setActionText("");
                    onLoadCompleted();
                }

                @Override
                public void onFail(Integer errCode, String message) {
                    getEmptyView().setActionText("");
                    onLoadError(errCode, message, isFromCache(), request);
                }
            });
        }

        public void updateList(List<UserTopicEntity> items){
            // A refresh replaces the list. Otherwise the new page is combined with the current
            // items by DisplayUtils.removeDuplicates.
            if(refreshing){
                refreshing = false;
                adapter.setData(items);
            }else{
                List list = DisplayUtils.removeDuplicates(adapter.getItems(),items);
                adapter.setData(list);
            }

        }


        /**
         * Network failures switch the empty view to retry mode and show the network error state.
         */
        private void onLoadCompleted(){
            if(isDetached()) return;
            refreshing = false;
            showErrorView();
            showNetworkError();
        }
        private void onLoadError(Integer errorCode,String errorMsg,boolean isFromNet,PagedLoader.LoadRequest request){
            if(isDetached()) return;
            refreshing = false;
            // Falls back to the generic loading-failed text when the code is null or the message
            // is empty.
            if (errorCode == null || TextUtils.isEmpty(errorMsg)){
                getEmptyView().setErrorText(getContext().getString(R.string.fx_common_loading_fail));
            }else{
                getEmptyView().setErrorText(errorMsg);
            }
            showErrorView();
            onLoadFail(isFromNet,errorCode,errorMsg);
        }
    }
    /**
     * 话题为空时显示的空页面
     */
    private void lazyInit(){

        // Empty state for a user with no topics. Its action opens CreateTopicActivity with request
        // code 1 and FROM_TOPIC_LIST, and that activity posts ForceRefreshTopic after a successful
        // create, which reloads this list. Retry is turned off in this state.
        pageLoader.getEmptyView().setEmptyText(getActivity().getString(R.string.sv_create_topic_data_empty));
        pageLoader.getEmptyView().setEmptyImage(R.drawable.dk_pub_empty_img_topic_240x240);
        pageLoader.getEmptyView().setActionText(getActivity().getString(R.string.sv_create_topic_label));
        pageLoader.getEmptyView().setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity == null){
                    return;
                }
                CreateTopicActivity.createNewTopic(getActivity(),1,CreateTopicActivity.FROM_TOPIC_LIST);
            }
        });
        pageLoader.getEmptyView().setOnRetryClickListener(null);
    }

    /**
     * Error state: the create action is removed and retry is set instead. Retry first checks the
     * network and only shows a toast while the device is offline.
     */
    private void showErrorView(){
        pageLoader.getEmptyView().setActionText("");
        pageLoader.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity == null){
                    return;
                }
                if (!DeviceUtil.isNetworkAvailable(hostActivity.getApplicationContext())){
                    //需要网络
                    ToastUtils.showToast(hostActivity,hostActivity.getResources().getString(R.string.fx_network_error_off));
                }else{
                    loadData(true);
                }
            }
        });
        pageLoader.getEmptyView().setActionClickListener(null);
    }


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Checked on every scroll state change, not only at idle. TwoThirdsRefreshStrategy
            // decides from the last visible position, the item count and hasMore whether to load
            // the next page.
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (pageLoader != null
                    && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(lastVisibleItemPosition, totalItemCount, pageLoader.hasMore())) {
                pageLoader.loadMore(true);
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // When the list cannot scroll further down at idle and the loader has no more
                // pages, the no-more-data toast is shown once.
                if (UserTopicFragment.this.recyclerView.canScrollVertically(1)) {
                    noDataToastShown = false;
                } else {
                    if (pageLoader != null && !pageLoader.hasMore() && !noDataToastShown) {
                        noDataToastShown = true;
                        ToastUtils.showToastWithDuration(getContext(), R.string.sv_common_has_no_data, 0);
                    }
                }
                // Keeps the largest last-visible position reached since the last load start.
                if (lastVisibleItemPosition > lastVisiblePosition) {
                    lastVisiblePosition = lastVisibleItemPosition;
                }
            }
        }
    };
}
