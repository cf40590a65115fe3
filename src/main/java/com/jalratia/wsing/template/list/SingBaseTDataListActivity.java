/*
 * Base activity for a paged list. It finds the views, installs the subclass's layout manager and
 * adapter, routes pull gestures to onRefresh or onLoadMore, and turns logic callbacks into list
 * changes, footer states and full-page tips. Error and empty tips also disable scrolling, and a
 * page with data re-enables it. Retry from a tip runs a full onRefresh. At start, and on login or
 * logout, only subclasses whose isAutoLoad returns true go through the login check; otherwise
 * beginAction only shows the loading footer.
 */
package com.jalratia.wsing.template.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;

/**
 * 分页列表Activity基类
 */
public abstract class SingBaseTDataListActivity<L2 extends JsonListLoader, D, A extends RecyclerView.Adapter> extends SingBaseCompatActivity {


	protected PullRefreshLoadRecyclerViewFor5sing listView;
	public ArrayList<D> dataList;
	public A adapter;
	/**
	 * Grows by each appended page's size and is reset to 0 by refresh or logout; 0 makes the next
	 * 32500 callback replace the list.
	 */
	protected int totalCount;
	protected int pageSize = 20;
	protected int pageIndex;
	protected EmptyTipsHelper pageHelper;
	/**
	 * When false, updateLoadMoreState shows no-more regardless of the page size.
	 */
	private boolean hasMore = true;

	@Override
	protected BaseLogic creatLogic() {
		return newLogic();
	}

	public void setHaveNextPageData(boolean hasMore){
		this.hasMore = hasMore;
	}

	@Override
	protected boolean setIsFragment() {
		return false;
	}

	@Override
	protected void initClass() {
		dataList = new ArrayList<>();
	}

	@Override
	protected void findViews() {
		listView = (PullRefreshLoadRecyclerViewFor5sing) findViewById(R.id.list_songs);
		// Unlike the fragment's retry, this resets paging and issues a request through onRefresh.
		pageHelper = new EmptyTipsHelper(getDelegate(), new EmptyTipsHelper.OnRetryListener() {
			@Override
			public void requestData() {
				onRefresh();
			}
		});
	}

	@Override
	protected void initViews() {

		listView.getRecyclerView().setLayoutManager(getDataLayoutManager());
		listView.setNoMoreHideWhenNoMoreData(true);
		// adapter stays null until this runs, but appendData, handleEmpty and reloadOnLoginChange
		// all call notifyDataSetChanged on it.
		adapter = getDataAdapter();
		listView.getRecyclerView().setAdapter(adapter);

	}

	public void onRefresh() {
		totalCount = 0;
		// Offline with rows, the old page is kept: 40 rows on page 2 restore totalCount 40 and
		// pageIndex 2; otherwise the zeros make the next success replace the list.
		int previousPageIndex = pageIndex;
		pageIndex = 0;
		if (!ScreenUtils.isNetworkAvailable((Context) this)) {
			if (dataList.size() == 0) {
				showNetworkError();
			} else {
				pageIndex = previousPageIndex;
				totalCount = dataList.size();
				if (listView.getRefreshView() != null) {
					listView.getRefreshView().setState(RefreshView.STATE.NORMAL);
				}
				showToast(R.string.err_no_net);
			}
			return;
		}
		requestPageData();
	}

	public void onLoadMore() {
		// Offline with rows present, the request is still issued.
		if (!ScreenUtils.isNetworkAvailable((Context) this) && dataList.size() == 0) {
			showNetworkError();
			return;
		}
		requestPageData();
	}

	@Override
	protected void addListeners() {
		listView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.OnLoadRefreshListener() {

			@Override
			public void onPullRefresh(PullRefreshLoadRecyclerViewFor5sing recyclerView, RefreshView refreshView) {
				if (!listView.canRefresh())
					return;
				onRefresh();
			}

			// 上拉加载更多回调
			@Override
			public void onPullLoadMore(PullRefreshLoadRecyclerViewFor5sing recyclerView, LoadMoreView mLoadMoreView) {
				if (!listView.canLoadMore())
					return;
				onLoadMore();
			}

		});
	}


	@Override
	protected void beginAction() {
		// Non-auto-loading activities only show the loading footer here and make no request.
		if (!isAutoLoad())
			showLoading();
		else {
			reloadOnLoginChange();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// creatLogic returns newLogic, an L2, which is a JsonListLoader, so this cast holds.
		if (logic != null) {
			((JsonListLoader) logic).release();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLogicCallback(UIGeter geter, int tag) {
		switch (tag) {
		// Tags 32501 and 32504 behave alike: a full-page error when empty, otherwise a toast and a
		// failed footer.
		case 32501:
			stopRefresh();
			if (dataList.size() == 0) {
				showErrorMessage(geter.getMessage());
			} else {
				showToast(geter.getMessage());
				if (listView.getLoadMoreView() != null) {
					listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
				}
			}
			break;
		case 32502:
			stopRefresh();
			if (dataList.size() == 0) {
				showLoadError();
			} else {
				showToast(geter.getMessage());
				if (listView.getLoadMoreView() != null) {
					listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
				}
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
				showToast(geter.getMessage());
				if (listView.getLoadMoreView() != null) {
					listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
				}
			}
			break;
		case 32500:
			stopRefresh();
			// totalCount 0 means a refresh or first load, so rows are replaced and the page
			// becomes 1; otherwise it advances, e.g. from 3 to 4.
			if (totalCount == 0) {
				dataList.clear();
				pageIndex = 1;
			} else {
				pageIndex++;
			}
			// Hides the page tip and turns scrolling back on after any error or empty view turned
			// it off.
			enableScroll();

			ArrayList<D> result = (ArrayList<D>) geter.getReturnObject();
			onDataLoaded(result);
			appendData(result);
			updateLoadMoreState(result);
			break;
		case 32505:
			stopRefresh();
			ArrayList<D> extraResult = (ArrayList<D>) geter.getReturnObject();
			// An empty result returns before scrolling or the footer change; a non-empty one skips
			// onDataLoaded and leaves pageIndex unchanged.
			if (extraResult.size() <= 0) {
				return;
			}
			enableScroll();
			appendData(extraResult);
			updateLoadMoreState(extraResult);
			break;
		}
	}

	protected void appendData(ArrayList<D> result) {
		dataList.addAll(result);
		// Incremented rather than set: pages of 20 and then 15 rows give 35.
		totalCount += result.size();
		onDataChanged();
		adapter.notifyDataSetChanged();
	}

	protected void stopRefresh() {
		if (listView.getRefreshView() != null)
			listView.getRefreshView().setState(RefreshView.STATE.NORMAL);
	}

	protected void handleEmpty() {
		// With rows shown, an empty response only marks the footer no-more; with none, the empty
		// tip is shown and the list is cleared.
		if (totalCount == 0) {
			showEmptyView();
			dataList.clear();
			adapter.notifyDataSetChanged();
		} else {
			if (listView.getLoadMoreView() != null) {
				listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
			}
		}
	}

	protected void updateLoadMoreState(ArrayList<D> list) {
		if (listView.getLoadMoreView() != null) {
			if (list.size() == 0 || !hasMore) {
				listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
			} else {
				listView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
			}

		}

	}

	protected void onDataLoaded(ArrayList<D> result) {

	}

	protected void onDataChanged() {

	}

	@Override
	public void OnLoginSuccess() {
		// 登录成功后刷新
		reloadOnLoginChange();
	}

	@Override
	public void OnLogoutSuccess() {
		// 注销后刷新
		reloadOnLoginChange();
	}

	protected abstract L2 newLogic();

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	protected abstract void requestPageData();

	protected abstract A getDataAdapter();

	protected abstract RecyclerView.LayoutManager getDataLayoutManager();

	protected void showLoading() {
		if (listView.getLoadMoreView() != null) {
			listView.getLoadMoreView().setState(LoadMoreView.STATE.LOADING);
		}
	}

	protected String getEmptyMessage() {
		return "暂无数据";
	}

	protected void showErrorMessage(String message) {
		// disableScroll also resets the refresh indicator through stopRefresh.
		disableScroll();
		if (listView.getLoadMoreView() != null) {
			listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
		}
		pageHelper.showError(message);
	}

	protected void showNetworkError() {
		disableScroll();
		if (listView.getLoadMoreView() != null) {
			listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
		}
		if (pageHelper != null)
			pageHelper.showNoNetwork();
	}

	protected void showLoadError() {
		disableScroll();
		if (listView.getLoadMoreView() != null) {
			listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
		}
		if (pageHelper != null)
			pageHelper.showNetError();
	}

	public void showEmptyView() {
		disableScroll();
		if (listView.getLoadMoreView() != null) {
			listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
		}
		if (pageHelper != null)
			pageHelper.showEmptyTips(getEmptyMessage());
	}

	protected void disableScroll() {
		listView.setScrollEnabled(false);
		stopRefresh();
	}

	protected void enableScroll() {
		listView.setScrollEnabled(true);
		if (pageHelper != null) {
			pageHelper.hide();
		}
	}

	protected boolean isAutoLoad() {
		return false;
	}

	private void reloadOnLoginChange() {
		if (!isAutoLoad())
			return;
		/*
		 * 如果是登录状态则加载状态，否则清除数据
		 */
		if (isLoggedIn()) {
			// Logged in: only the loading footer is shown and no request is made here; logged out:
			// rows and paging state are cleared.
			showLoading();
		} else {
			totalCount = 0;
			pageIndex = 0;
			dataList.clear();
			adapter.notifyDataSetChanged();
		}
	}

	private boolean isLoggedIn() {
		return MyApplication.getMyApplication().isLogin;
	}

}
