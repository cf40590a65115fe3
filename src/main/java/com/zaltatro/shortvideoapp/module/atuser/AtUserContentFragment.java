/*
 * Abstract base for one tab page of users that can be mentioned. onCreate reads the arguments made
 * by createArguments: offset, cap and initial selection. onCreateView inflates the list and status
 * views, applies the offset, then calls lazyInit, which builds the subclass adapter and seeds it
 * with the initial selection. Data loading is lazy: onLazyLoad is called from both onViewCreated
 * and setUserVisibleHint. It calls loadListener.loadData(true) only once the page is visible and
 * its view exists. Subclasses supply loadListener through their presenter, plus the adapter, title
 * and empty text. The helpers here switch the StatusViewController between loading, empty and
 * error, and a retry tap requests a refresh load again.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.helper.StatusViewController;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AtUserContentFragment extends DelegateFragment {
    protected RecyclerView recyclerView;
    protected FixLinearLayoutManager layoutManager;
    /**
     * Height in pixels given to the loading and refresh placeholders and passed on to the adapter.
     */
    protected int offset;
    protected List<SVMineFansFollowListEntity.SVMineFansFollowEntity> initList;
    protected ListContract.Presenter loadListener;
    protected AtUserListAdapter adapter;
    /**
     * Set once the first load has been requested.
     */
    protected boolean loaded = false;
    /**
     * Becomes true in onViewCreated. Until then, visibility changes cannot start a load.
     */
    private boolean viewCreated=false;
    /**
     * Default of 10, replaced by the "max_num" argument when arguments exist.
     */
    protected int maxNum=10;
    public abstract AtUserListAdapter createAdapter();

    protected abstract String getEmptyText();

    private View loadingView;
    private View refreshView;
    private StatusViewController emptyView;

    /**
     * The keys written here must match the ones readArguments reads back. A null initList is
     * stored as an empty list.
     */
    public static Bundle createArguments(int offset, int max, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> initList) {
        Bundle bundle = new Bundle();
        bundle.putInt("offset", offset);
        bundle.putInt("max_num", max);
        ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = new ArrayList<>();
        if (initList != null) {
            list.addAll(initList);
        }
        bundle.putParcelableArrayList("init_list", list);
        return bundle;
    }

    /**
     * A null bundle leaves the defaults. With a bundle that lacks "max_num", getInt returns 0 and
     * maxNum becomes 0.
     */
    private void readArguments(Bundle bundle) {
        if (bundle != null) {
            offset = bundle.getInt("offset");
            ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> users = bundle.getParcelableArrayList("init_list");
            initList = users;
            maxNum=bundle.getInt("max_num");
        }
    }

    // Loads the first page once the page is visible and its view exists, unless data is already shown.
    @Override
    protected void onLazyLoad() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (!viewCreated) {
            return;
        }
        // Skips the load only if one was already requested and the adapter holds rows. If an
        // earlier load came back empty, becoming visible again requests a fresh refresh.
        if (loaded&&adapter!=null&&!adapter.getDataList().isEmpty()) {
            return;
        }
        loaded = true;
        if (loadListener != null) {
            loadListener.loadData(true);
        }
    }

    public abstract CharSequence getTitle();

    public abstract void addUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data);

    public abstract void removeUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dk_sv_at_user_layout, container, false);
        recyclerView = (RecyclerView) findView(view, R.id.recyclerview);
        loadingView = findView(view, R.id.fx_common_loading_layout);
        refreshView = findView(view, R.id.fx_common_refresh_layout);
        // The controller overlays its loading, empty and error states on the RecyclerView.
        emptyView=new StatusViewController(hostActivity);
        emptyView.attach(recyclerView);
        // Runs again now that the placeholder views exist, so the offset read from arguments
        // reaches their heights.
        setOffset(offset);
        // Needs recyclerView to be set, because subclass createAdapter implementations add scroll
        // listeners to it.
        lazyInit();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The visibility hint may have arrived before the view existed, so the load check is
        // repeated here.
        viewCreated = true;
        onLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug("AtUserContentFragment", "setUserVisibleHint: "+isVisibleToUser);
        onLazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Null checks let this run before the views or the adapter exist. In that case it only stores
     * the value for onCreateView to apply.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        if (loadingView != null) {
            loadingView.getLayoutParams().height = this.offset;
        }
        if (refreshView != null) {
            refreshView.getLayoutParams().height = this.offset;
        }
        if (adapter != null) {
            adapter.setOffset(this.offset);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Afterwards, retryLoad and onLazyLoad no longer reach the presenter.
        loadListener=null;

    }

    protected void lazyInit() {
        layoutManager = new FixLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        // initList can be null when the fragment had no arguments.
        adapter.setSelectedUsers(initList);
        recyclerView.setAdapter(adapter);
    }
    public void onDataLoaded(boolean isRefresh){

    }

    /**
     * Returns -1 when there is no adapter yet. Otherwise it returns whatever the adapter maps the
     * letter to.
     */
    public int findPositionByLetter(String letter) {
        int position = -1;
        if (adapter != null) {
            position = adapter.getPositionForLetter(letter);
        }
        return position;
    }

    public void setSelectMode(boolean selectMode) {
        if (adapter != null) {
            adapter.setSelectMode(selectMode);
        }
    }

    public void scrollToPosition(int pos) {
        recyclerView.scrollToPosition(pos);
        // The second call places the item flush with the top of the list, instead of merely
        // bringing it into view.
        layoutManager.scrollToPositionWithOffset(pos, 0);
    }
    protected void showLoading(){
        emptyView.showLoading();
    }
    protected void hideLoading(){
        emptyView.hideLoading();
    }
    protected void showEmptyView(){
        // Clears the action text and the retry listener, so the empty state offers no retry.
        emptyView.setEmptyText(getEmptyText());
        emptyView.setEmptyImage(R.drawable.dk_pub_empty_img_follow_240x240);
        emptyView.setActionText("");
        emptyView.setOnRetryClickListener((View.OnClickListener) null);
        emptyView.showEmpty();
    }
    protected void showRetryView(){
        emptyView.setActionText("");
        emptyView.setActionClickListener((View.OnClickListener) null);
        // In the error state, a tap on retry requests a refresh load through retryLoad.
        emptyView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLoad();

            }
        });
        emptyView.showError();

    }
    protected void hideStatusView(){
        emptyView.hide();
    }
    /**
     * Like showRetryView, but also sets the error text to msg.
     */
    protected void showErrorMessage(String msg){
        emptyView.setActionText("");
        emptyView.setActionClickListener((View.OnClickListener) null);
        emptyView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLoad();
            }
        });
        emptyView.setErrorText(msg);
        emptyView.showError();
    }
    protected void retryLoad(){
        if (loadListener!=null)loadListener.loadData(true);
    }
}
