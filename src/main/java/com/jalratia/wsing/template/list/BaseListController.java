/*
 * Connects a pull-to-refresh RecyclerView to a JsonListLoader model and keeps the shown list, the
 * page counter and the footer state in step with load results. The constructor builds the model,
 * then initViews attaches the adapter, the layout manager and the pull listeners. Pulls go through
 * refreshData or loadMoreData, which check the network and then call the subclass's loadData.
 * Results come back through onLogicCallback as integer codes; these append to items, advance page
 * and set the footer and the EmptyTipsHelper overlay.
 */
package com.jalratia.wsing.template.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;

public abstract class BaseListController<M extends JsonListLoader, D, A extends RecyclerView.Adapter>
		implements BaseLogic.LogicCallback {

	protected PullRefreshLoadRecyclerViewFor5sing refreshView;

	/**
	 * Size of items after the last addItems. When it is zero, the next 32500 result replaces the
	 * list and sets page to 1 instead of incrementing it.
	 */
	protected int itemCount;
	/**
	 * Count of result pages applied so far. refreshData sets it to 0 and puts it back if the
	 * refresh is skipped for lack of network.
	 */
	protected int page;
	protected M model;
	protected A adapter;
	protected EmptyTipsHelper stateHelper;

	protected ArrayList<D> items = new ArrayList<D>();

	/**
	 * When false, updateLoadMoreState sets the footer to NO_MORE after every result.
	 */
	private boolean loadMoreEnabled;
	/**
	 * Application context taken from the root view, used for network checks, toasts and the
	 * default layout manager.
	 */
	private Context appContext;
	protected int pageSize;

	public BaseListController(View rootView) {
		this(rootView, true);
	}

	public BaseListController(View rootView, boolean loadMoreEnabled) {
		this.pageSize = 20;
		this.appContext = rootView.getContext().getApplicationContext();

		// This runs from the constructor, before subclass field initialisers have run, and before
		// initViews, so model is already set when createAdapter is called.
		this.model = createModel();
		this.loadMoreEnabled = loadMoreEnabled;

		initViews(rootView);

	}

	protected abstract M createModel();

	protected void initViews(View rootView) {

		// Retry from the overlay only calls startLoading, which hides the overlay and sets the
		// footer to LOADING; it does not call loadData.
		stateHelper = new EmptyTipsHelper(rootView, new EmptyTipsHelper.OnRetryListener() {
			@Override
			public void requestData() {
				startLoading();
			}
		});



		refreshView = (PullRefreshLoadRecyclerViewFor5sing) rootView.findViewById(R.id.refresh_list);

		refreshView.setNoMoreHideWhenNoMoreData(true);

		// 创建适配器
		adapter = createAdapter();
		refreshView.getRecyclerView().setAdapter(adapter);

		refreshView.getRecyclerView().setLayoutManager(createLayoutManager());


		// 发起列表加载
		refreshView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.OnLoadRefreshListener() {

			@Override
			public void onPullRefresh(PullRefreshLoadRecyclerViewFor5sing p, RefreshView v) {
				if (!refreshView.canRefresh()) {
					return;
				}
				refreshData();
			}

			@Override
			public void onPullLoadMore(PullRefreshLoadRecyclerViewFor5sing p, LoadMoreView v) {
				if (!refreshView.canLoadMore()) {
					return;
				}
				loadMoreData();
			}
		});
	}

	protected abstract A createAdapter();

	protected RecyclerView.LayoutManager createLayoutManager(){
		return new LinearLayoutManager(appContext);
	}

	/**
	 * Resets paging so that the next result replaces the list. With no network, an empty list
	 * shows the no-network overlay. A non-empty list keeps its rows and gets page and itemCount
	 * back, the pull header returns to NORMAL, and a toast is shown. For example, page 3 with 60
	 * items stays page 3 with itemCount 60.
	 */
	public void refreshData() {
		// 获取列表数据
		itemCount = 0;
		int previousPage = page;
		page = 0;
		if (!ScreenUtils.isNetworkAvailable(appContext)) {
			// 已有数据，无网络，显示提示，回到正常状态
			if(items.size() == 0){
				onNoNetwork();
			}else{
				page = previousPage;
				itemCount = items.size();
				if(refreshView.getRefreshView()!=null){
					refreshView.getRefreshView().setState(RefreshView.STATE.NORMAL);
				}
				showToast(R.string.err_no_net);
			}
		} else {
			loadData();
		}
	}

	/**
	 * Unlike refreshData, this leaves page and itemCount alone, so a 32500 result appends items
	 * and increments page. With no network but existing items it still calls loadData.
	 */
	public void loadMoreData() {
		// 没有网络 && 当前为空，显示无网络图
		if (!ScreenUtils.isNetworkAvailable(appContext) && items.size() == 0) {
			onNoNetwork();
		} else {
			loadData();
		}
	}

	public void showToast(int id){
		AppUtils.showToast(appContext, id);
	}

	public void showToastText(String msg){
		AppUtils.showToast(appContext, msg);
	}

	protected abstract void loadData();

	protected String emptyText() {
		return "暂无数据";
	}

	/**
	 * Without auto-load this only calls startLoading. With auto-load, reloadData also checks the
	 * network and the login.
	 */
	public void reload(){
		if(!isAutoLoad()){
			startLoading();
		} else {
				reloadData();
		}
	}

	/**
	 * 必须先调用isAutolaod返回true
	 */
	private void reloadData(){
		if (!isAutoLoad()) {
			return;
		}
		if (!ScreenUtils.isNetworkAvailable(appContext)) {
			// 无网络，已有数据时显示提示
			if(items.size() == 0){
				onNoNetwork();
			}else{
				showToast(R.string.err_no_net);
				if(refreshView.getLoadMoreView()!=null){
					refreshView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
				}

			}
		} else {
			// With a network but logged out, the list is emptied and paging reset instead of
			// loading.
			if(isLoggedIn()){
				startLoading();
			} else {
				itemCount = 0;
				page = 0;
				items.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}

	protected boolean isAutoLoad(){
		return false;
	}


	private boolean isLoggedIn(){
		return MyApplication.getInstance().isLogin();
	}


	@Override
	public void onLogicCallback(UIGeter uiGeter, int idCode) {
		// Every branch first returns the pull header to NORMAL. Failures show a full overlay when
		// no items are shown; otherwise they show a toast and set the footer to LOAD_FAIL.
		switch (idCode) {
		case 32502:
			resetRefreshState();
			if(items.size() == 0){
				onServerError();
			}else{
				onRequestFailed(uiGeter);
			}
			break;

		case 32501:
			resetRefreshState();
			if(items.size() == 0){
				onLoadError(uiGeter.getMessage());

			}else{
				onRequestFailed(uiGeter);
			}
			break;

		case 32500:
			resetRefreshState();

			// When itemCount is 0, after refreshData or on the first load, the list is replaced
			// and page becomes 1. Otherwise page goes, for example, from 2 to 3 and the new items
			// are appended.
			if (itemCount == 0) {
				items.clear();
				page = 1;
			} else {
				page++;
			}
			showContent();

			ArrayList<D> list = (ArrayList<D>) uiGeter.getReturnObject();
			// onItemsReceived sees the new page before addItems appends it.
			onItemsReceived(list);
			addItems(list);
			updateLoadMoreState(list);
			break;
		// Appends without clearing the list or changing page. An empty list returns before the
		// content, the list or the footer changes.
		case 32505:
			resetRefreshState();
			ArrayList<D> itemLIst = (ArrayList<D>) uiGeter.getReturnObject();
			if (itemLIst.size() <= 0) {
				return;
			}

			onItemsReceived(itemLIst);
			showContent();
			addItems(itemLIst);
			updateLoadMoreState(itemLIst);
			break;	
		case 32503:
			resetRefreshState();
			onNoMoreData();
			break;
		case 32504:
			resetRefreshState();
			if(items.size() == 0){
				onLoadError(uiGeter.getMessage());
			}else{
				onRequestFailed(uiGeter);
			}
			break;
		}
	}

	protected void onItemsReceived(ArrayList<D> items) {
	}

	protected void onRequestFailed(UIGeter uiGeter) {
		showToastText(uiGeter.getMessage());
		if(refreshView.getLoadMoreView()!=null){
			refreshView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
		}

	}

	/**
	 * itemCount is updated before onItemsChanged, so overrides see the new count.
	 */
	protected void addItems(ArrayList<D> list) {
		items.addAll(list);
		itemCount = items.size();
		onItemsChanged();
		adapter.notifyDataSetChanged();
	}

	protected void resetRefreshState(){
		if (refreshView.getRefreshView() != null) {
			refreshView.getRefreshView().setState(RefreshView.STATE.NORMAL);
		}
	}
	protected void onNoMoreData(){
		// When nothing has been loaded yet, this counts as an empty result and the empty overlay
		// with emptyText is shown. Otherwise the footer just switches to NO_MORE.
		if(itemCount == 0){
			onEmptyData();
			items.clear();
			adapter.notifyDataSetChanged();
		}else {
			if(refreshView.getLoadMoreView()!=null){
				refreshView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);	
			}
		}
		
	}

	protected void updateLoadMoreState(ArrayList<D> list) {
		if(refreshView.getLoadMoreView()!=null){
			// An empty page or disabled load-more ends paging. Otherwise the footer goes back to
			// NORMAL so another pull can load.
			if (list.size() == 0 || !loadMoreEnabled) {
				
				refreshView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
			} else {
				refreshView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
			}
		}
		
	}


	/**
	 * 数据项改变事件
	 */
	protected void onItemsChanged() {
	}
	protected void startLoading(){
		stateHelper.hide();
		if(refreshView.getLoadMoreView()!=null){
			refreshView.getLoadMoreView().setState(LoadMoreView.STATE.LOADING);
		}
	}

	protected void onLoadError(String err) {
		// resetLoadingState sets the footer to NORMAL first, and the next line then overrides it
		// with LOAD_FAIL.
		resetLoadingState();
		if(refreshView.getLoadMoreView()!=null){
			refreshView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
		}
		stateHelper.showError(err);
	}

	protected void onNoNetwork() {
		resetLoadingState();
		if(refreshView.getLoadMoreView()!=null){
			refreshView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
		}
		if(stateHelper!=null){
			stateHelper.showNoNetwork();
		}
		
	}

	protected void onServerError() {
		resetLoadingState();
		if(refreshView.getLoadMoreView()!=null){
			refreshView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
		}
		if(stateHelper!=null){
			stateHelper.showNetError();
		}
		
	}
	
	protected void onEmptyData() {
		resetLoadingState();
		if(refreshView.getLoadMoreView()!=null){
			refreshView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);	
		}
		if(stateHelper!=null){
			stateHelper.showEmptyTips(emptyText());
		}
		
	}
	
	protected void resetLoadingState() {
		resetRefreshState();
		if(refreshView.getLoadMoreView()!=null){
			refreshView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);	
		}
	}
	
	public void showContent() {
		stateHelper.hide();
	}

	/**
	 * Does nothing when no model is set.
	 */
	public void cancelRequest(){
		if(model != null){
			model.release();
		}
	}

}
