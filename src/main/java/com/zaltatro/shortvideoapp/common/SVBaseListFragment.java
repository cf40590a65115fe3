/*
 * Base for paged list screens backed by a presenter. onCreate asks the subclass for the adapter,
 * layout manager and presenter and wraps that presenter in a PtrActivityDelegate. onViewCreated
 * wires the RecyclerView, installs the delegate as both scroll listener and pull-to-refresh
 * handler, makes the tertiary presenter's root retry a full reload, and starts the first load. The
 * presenter answers through onDataLoaded, onLoadError and setLoadingState, which switch between
 * the list, the loading indicator and the empty or error view.
 */
package com.zaltatro.shortvideoapp.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import com.zaltatro.shortvideo.common.base.BaseCallback.ItemHolder;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract.ListPageView;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract.Presenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.MessageReadProtocol;
import com.zaltatro.shortvideoapp.module.msgcenter.helper.DKMessageCenterHelper;
import com.zaltatro.shortvideoapp.widget.PtrActivityDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class SVBaseListFragment<K>
        extends DelegateFragment
        implements ListPageView<K> {

    private DelegateViewAdapter<K, ItemHolder<K>> adapter;
    protected RecyclerView recyclerView;
    protected PtrClassicFrameLayout ptrLayout;
    protected RecyclerView.LayoutManager layoutManager;
    protected Presenter dataSource;

    private PtrActivityDelegate<Presenter> loadMoreController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = createAdapter();
        layoutManager = createLayoutManager();
        dataSource = createDataSource();
        loadMoreController = new PtrActivityDelegate<>(getActivity(), dataSource);//初始化页面加载更多的控制器
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A value of zero or less still clears the local count but skips the read report in
     * requestMessages.
     */
    protected abstract int getMessageType();

    /**
     * Runs only for the signed-in user's own list. It first resets the local count for this page's
     * message type, then reports the messages as read.
     */
    private void clearUnreadMessages() {
        if (dataSource != null && dataSource.isSelf()) {
            DKMessageCenterHelper.clearCount(getMessageType());
            requestMessages(getMessageType());
        }

    }


    private void requestMessages(int msgType) {

        if (msgType <= 0) {
            return;
        }

        MessageReadProtocol protocol = new MessageReadProtocol(getActivity());

        protocol.markMessageRead(UserInfoManager.getUserId(), msgType, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sv_base_list_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (needsTertiaryPresenter()) {
            // The retry listener holds the presenter weakly and reloads with refresh set; it
            // captures dataSource as it is at this point, so a later setPresenter does not change
            // it.
            getTertiaryPresenter().getRootView().setOnClickListener(new RetryClickListener(dataSource));
        }
        ptrLayout = (PtrClassicFrameLayout) findView(view, R.id.fx_common_pulltorefresh_layout);
        recyclerView = (RecyclerView) findView(view, R.id.recyclerview);
        if (layoutManager != null) {
            recyclerView.setLayoutManager(layoutManager);
        }

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        recyclerView.addOnScrollListener(loadMoreController);//添加页面加载监听
        ptrLayout.setPtrHandler(loadMoreController);//设置页面下拉刷新控制器

        // The first load runs only after the views and listeners above are in place, since its
        // results go straight into the adapter and ptrLayout.
        lazyInit();
    }

    public void lazyInit() {
        if (dataSource != null) {
            dataSource.loadData(true);
        }
    }

    /** The presenters read this as "the view is gone" (BaseListPresenter.isViewGone). */
    @Override
    public boolean canPullToRefresh() {
        return !isAlive;
    }

    /** Each presenter registers itself here from its constructor. */
    @Override
    public void setPresenter(Presenter presenter) {
        this.dataSource = presenter;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    @Override
    public void onDataLoaded(boolean isRefresh, List<K> dataList) {
        // A refresh replaces the adapter's items and a load-more appends them; an empty adapter
        // afterwards shows the empty view and hides the list. Example: a refresh with an empty
        // list leads to showLoading(true), so ptrLayout goes GONE. Unread messages are cleared
        // only after a refresh that leaves items.
        if (adapter != null) {
            if (isRefresh) {
                adapter.setData(dataList);
            } else {

                adapter.addData(dataList);

            }
            showLoading(adapter.isEmpty());

            if (isRefresh && !adapter.isEmpty()) {
                clearUnreadMessages();
            }
        }
    }

    public void showLoading(boolean include) {
        updateLoadingView(include);
    }

    /**
     * include true means there is nothing to show: the tertiary presenter is shown and ptrLayout
     * hidden, while false does the reverse. The loading indicator is switched off in both cases.
     */
    private void updateLoadingView(boolean include) {

        // ptrLayout is assigned only in onViewCreated, so the call is dropped until viewCreated is
        // true.
        if (!viewCreated) {
            return;
        }
        if (needsTertiaryPresenter()) {

            getTertiaryPresenter().setVisible(include);

        }
        if (needsSecondaryPresenter()) {

            getSecondaryPresenter().setLoading(false);
        }
        ptrLayout.setVisibility(include ? View.GONE : View.VISIBLE);
    }

    /**
     * While loading, the empty view is always hidden; only the loading indicator follows
     * loadingState, and ptrLayout is left as it is.
     */
    @Override
    public void setLoadingState(boolean loadingState) {

        if (!viewCreated) {
            return;
        }
        if (needsTertiaryPresenter()) {

            getTertiaryPresenter().setVisible(false);
        }
        if (needsSecondaryPresenter()) {
            getSecondaryPresenter().setLoading(loadingState);
        }
    }

    @Override
    public void onDataChanged(Presenter dataSource) {

    }

    @Override
    public boolean isEmpty() {
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    public void onLoadError(boolean isInitLoad, int errorCode, String errorMsg) {
        String tip = errorMsg;
        // Codes -1 and 100000 replace the server message with a fixed network-failure tip; any
        // other code shows errorMsg as given.
        if (errorCode == -1 || errorCode == 100000) {
            tip = "网络无法连接";
        }
        ToastUtils.showToast(getContext(), tip, Toast.LENGTH_SHORT);
        // Only a call with isInitLoad set changes the page; other failures only toast. Example:
        // isInitLoad true with code 500 toasts errorMsg, then calls showLoadFailed and
        // updateLoadingView(true), which hides the list.
        if (isInitLoad) {

            if (!needsTertiaryPresenter()) {
                return;
            }

            if (errorCode == -1 || errorCode == 100000) {
                getTertiaryPresenter().showNetworkError();
            } else {
                getTertiaryPresenter().showLoadFailed();
            }
            updateLoadingView(true);

        }
    }

    /**
     * Both return true, so the empty-view and loading branches in this class run unless a subclass
     * returns false.
     */
    @Override
    protected boolean needsTertiaryPresenter() {
        return true;
    }

    @Override
    protected boolean needsSecondaryPresenter() {
        return true;
    }

    /**
     * The view holds this listener, and the weak reference keeps it from holding the presenter;
     * once the presenter is collected, clicks do nothing.
     */
    private static class RetryClickListener implements View.OnClickListener {
        WeakReference<Presenter> presenterRef;

        public RetryClickListener(Presenter presenter) {
            this.presenterRef = new WeakReference<Presenter>(presenter);
        }

        @Override
        public void onClick(View v) {
            Presenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.loadData(true);
            }
        }
    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract DelegateViewAdapter<K, ItemHolder<K>> createAdapter();

    protected abstract Presenter createDataSource();
}
