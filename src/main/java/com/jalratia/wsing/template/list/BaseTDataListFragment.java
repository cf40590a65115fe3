/*
 * Base fragment for a paged list. It keeps one root view across view recreation, wires a
 * pull-to-refresh RecyclerView to the loader from newLogic, and turns logic callbacks into list
 * changes, footer states and full-page tips. onRefresh zeroes totalCount and pageIndex before
 * requestPageData, while onLoadMore requests with the state left as is. In the tag 32500 callback,
 * totalCount == 0 decides between replacing the list and appending to it. dataList, totalCount and
 * pageIndex are the shared paging state; subclasses supply the loader, layout, adapter and the
 * actual request.
 */
package com.jalratia.wsing.template.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;

/***
 * 分页列表Fragment基类
 ***/
public abstract class BaseTDataListFragment<L2 extends JsonListLoader, D, A extends RecyclerView.Adapter> extends SingBaseSupportFragment {

	protected PullRefreshLoadRecyclerViewFor5sing listView;
	protected View rootView;
	protected EmptyTipsHelper emptyTipsHelper;
	protected L2 listLoader;
	protected A adapter;
	protected ArrayList<D> dataList;
	/**
	 * Equals dataList's size after each append; 0 means the next 32500 callback replaces the list
	 * instead of appending.
	 */
	protected int totalCount;
	protected int pageSize = 20;
	/**
	 * 0 after a refresh reset, set to 1 by a first page and incremented by each later page.
	 */
	protected int pageIndex;
	/**
	 * Set true only by onRefresh and cleared by onLoadMore and stopRefresh; isLoading exposes it.
	 */
	private boolean loading = false;
	/**
	 * When false, updateLoadMoreState shows no-more even if the last page had items.
	 */
	private boolean hasMore = true;
	
	/**
	 * 是否还有更多数据
	 */
	public void setHasMore(boolean hasMore) {
	    this.hasMore = hasMore;
    }
	
	@Override
	protected BaseLogic createLogic() {
		return newLogic();
	} 


	public boolean isLoading() {
		return loading;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listLoader = newLogic();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated only once and then kept, so a recreated view hierarchy reuses the earlier
		// widgets.
		if (rootView == null) {
			rootView = inflater.inflate(getRootLayoutId(), container, false);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	protected void initViews() {
		// loadData, onRefresh and the callbacks all read dataList's size, so it has to exist
		// before they run.
		dataList = new ArrayList<D>();
	}



	@Override
	protected void bindViews(View view) {
		listView = (PullRefreshLoadRecyclerViewFor5sing) view.findViewById(R.id.list_songs);
		emptyTipsHelper = new EmptyTipsHelper(view, new EmptyTipsHelper.OnRetryListener() {
			@Override
			public void requestData() {
				// Retry only hides the tip and shows the loading footer; it does not call
				// requestPageData itself.
				showLoading();
			}
		});
	}

	@Override
	protected void addListeners() {
		listView.getRecyclerView().setLayoutManager(createLayoutManager());
		listView.setNoMoreHideWhenNoMoreData(true);
		// adapter stays null until this runs, but loadData and handleEmpty call
		// notifyDataSetChanged on it.
		adapter = createAdapter();
		listView.getRecyclerView().setAdapter(adapter);

	}

	protected RecyclerView.LayoutManager createLayoutManager() {

		return new LinearLayoutManager(getContext());
	}

	protected void loadData(){
		// The default isAutoLoad returns false, so visibility and login changes load nothing
		// unless a subclass opts in.
		if(!isAutoLoad())
			return;

		if (!ScreenUtils.isNetworkAvailable((Context) getActivity())) {
			// Without network, an empty list gets the full-page no-network tip; a list with rows
			// keeps them and only shows a toast and a failed footer.
			if (dataList.size() == 0) {
				showNetworkError();
			} else {
				showToast(R.string.err_no_net);
				if(listView.getLoadMoreView()!=null){
					listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
				}
			}
			return;
		}
		// When logged in, only the loading footer is shown and no request is made here; when
		// logged out, rows and paging state are cleared.
		if (isUserLogin()) {
			showLoading();
		} else {
			totalCount = 0;
			pageIndex = 0;
			dataList.clear();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void beginAction() {
		listView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.OnLoadRefreshListener(){


			@Override
			public void onPullRefresh(PullRefreshLoadRecyclerViewFor5sing recyclerView, RefreshView refreshView) {
				if(!listView.canRefresh())
					return;
				onRefresh();
			}

			@Override
			public void onPullLoadMore(PullRefreshLoadRecyclerViewFor5sing recyclerView, LoadMoreView mLoadMoreView) {

				if(!listView.canLoadMore())
					return;
				onLoadMore();
			}

		});
	}






	protected void onLoadMore() {
		loading = false;
		// The no-network tip appears only while the list is empty; with rows present the request
		// is still issued.
		if (!ScreenUtils.isNetworkAvailable((Context) getActivity()) && dataList.size() == 0) {
			showNetworkError();
			return;
		}
		requestPageData();
	}

	protected void onRefresh() {
		loading = true;
		totalCount = 0;
		// Zeroing first lets the 32500 callback replace the list. Offline with rows, both values
		// are restored: 40 rows on page 2 go back to totalCount 40 and pageIndex 2.
		int previousPageIndex = pageIndex;
		pageIndex = 0;
		if (!ScreenUtils.isNetworkAvailable((Context) getActivity())) {
			if (dataList.size() == 0) {
				showNetworkError();
			} else {
				pageIndex = previousPageIndex;
				totalCount = dataList.size();
				showToast(R.string.err_no_net);
				if(listView.getRefreshView()!=null){
					listView.getRefreshView().setState(RefreshView.STATE.NORMAL);
				}
			}
			return;
		}
		requestPageData();
	}


	@Override
	protected void onReady() {
	    if(!isAutoLoad()) {
	        // Only runs for subclasses that do not auto-load; auto-loading ones load through
	        // loadData instead.
	        if(ScreenUtils.isNetworkAvailable((Context) getActivity()))
	            showLoading();
	        else showNetworkError();
	    }
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Views and dataList are not set up before attachment. Loading happens only while visible
		// and before anything has been appended (totalCount 0).
		if (!isAdded()) {
			return;
		}
		if(isVisibleToUser&&totalCount == 0){
			loadData();
		}
	}

	@Override
	public void onLogicCallback(UIGeter geter, int tag) {
		// 异步回调时视图可能尚未创建
		if (listView == null) {
			return;
		}
		switch (tag) {
			// Tags 32501 and 32504 are handled the same way: a full-page error when the list is
			// empty, otherwise a toast and a failed footer.
			case 32501:
				stopRefresh();
				if (dataList.size() == 0) {
					showErrorMessage(geter.getMessage());
				} else {
					handleFailure(geter);
				}
				break;
			case 32502:
				stopRefresh();
				if (dataList.size() == 0) {
					showLoadError();
				} else {
					handleFailure(geter);
				}
				break;
			case 32503:
				stopRefresh();
				handleEmpty();
				break;
			case 32504:
				stopRefresh();
				if (dataList.size() == 0) {
					showErrorMessage(geter.getMessage());
				} else {
					handleFailure(geter);
				}
				break;
			case 32500:
				stopRefresh();
				// totalCount 0 marks a refresh or first load: old rows are dropped and this
				// becomes page 1; otherwise the page number advances, for example from 2 to 3.
				if (totalCount == 0) {
					dataList.clear();
					pageIndex = 1;
				} else {
					pageIndex++;
				}
				finishLoading();

				ArrayList<D> result = (ArrayList<D>) geter.getReturnObject();
				// onDataLoaded sees the new page before it is appended to dataList.
				onDataLoaded(result);
				appendData(result);

				updateLoadMoreState(result);
				break;
			case 32505:
				stopRefresh();
				ArrayList<D> extraResult = (ArrayList<D>) geter.getReturnObject();
				// An empty result stops right after the refresh reset, leaving the list, tips and
				// footer unchanged.
				if (extraResult.size() <= 0) {
					return;
				}
				onDataLoaded(extraResult);
				finishLoading();
				appendData(extraResult);

				updateLoadMoreState(extraResult);
				break;
		}
	}

	protected void appendData(ArrayList<D> result) {
		dataList.addAll(result);
		// Set from the whole list rather than incremented, so totalCount matches dataList after
		// every append.
		totalCount = dataList.size();
		onDataChanged();
		adapter.notifyDataSetChanged();
	}


	protected void onDataChanged(){
		
	}

	protected void stopRefresh() {
		loading = false;
		if(listView.getRefreshView() != null)
			listView.getRefreshView().setState(RefreshView.STATE.NORMAL);
	}

	protected void handleFailure(UIGeter geter) {
		showToast(geter.getMessage());
		if(listView.getLoadMoreView()!=null){
			listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
		}
	}

	protected void onDataLoaded(ArrayList<D> result) {

	}

	protected int getDefaultLayout(){
		return R.layout.fragment_data_list;
	}

	protected void updateLoadMoreState(ArrayList<D> list) {
		if(listView.getLoadMoreView()!=null){
			// A page with no items or hasMore false ends paging; for example, 20 new items with
			// hasMore true keep the footer normal.
			if(list.size() == 0||!hasMore){
				listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
			}else{
				listView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
			}

		}
	}


	protected void handleEmpty() {

		// With rows shown, an empty response only marks the footer no-more; with none, the empty
		// tip appears and the adapter is told the list is empty.
		if (totalCount == 0) {
			showEmptyView();
			dataList.clear();
			adapter.notifyDataSetChanged();
		} else {
			if(listView.getLoadMoreView()!=null){
				listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
			}
		}
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {

	}
	@Override
	public void onLoginSuccess() {
		loadData();
	}
	
	@Override
	public void onLogoutSuccess() {
		loadData();
	}


	protected boolean isAutoLoad(){
		return false;
	}

	protected abstract L2 newLogic();

	protected abstract int getRootLayoutId();

	protected abstract void requestPageData();

	protected abstract A createAdapter();

	protected void showLoading() {
		emptyTipsHelper.hide();
		if(listView.getLoadMoreView()!=null){
			listView.getLoadMoreView().setState(LoadMoreView.STATE.LOADING);
		}
	}

	protected String getEmptyMessage() {
		return "木有数据哦。";
	}

	protected void showErrorMessage(String message) {
		// resetLoadState sets the footer to normal first, so the state set on the next line is the
		// one that remains.
		resetLoadState();
		if(listView.getLoadMoreView() != null){
			listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
		}
		emptyTipsHelper.showError(message);
	}

	protected void showNetworkError() {
		resetLoadState();
		if(listView.getLoadMoreView()!=null){
			listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
		}
		emptyTipsHelper.showNoNetwork();
	}

	protected void showLoadError() {
		resetLoadState();
		if(listView.getLoadMoreView()!=null){
			listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
		}
		emptyTipsHelper.showNetError();
	}


	protected void showEmptyView() {
		resetLoadState();
		if(listView.getLoadMoreView()!=null){
			listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
		}
		emptyTipsHelper.showEmptyTips(getEmptyMessage());
	}


	protected void resetLoadState() {
		stopRefresh();
		if(listView.getLoadMoreView() != null)
			listView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
	}

	protected void finishLoading() {
		emptyTipsHelper.hide();
	}


	protected boolean isUserLogin(){
		return MyApplication.getMyApplication().isLogin();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null only if onCreate never assigned it.
		if(listLoader!=null)
			listLoader.release();
	}


}
