/*
 * Shows a community list that first loads a set of plates and pages further content from
 * `PostListLogic`, reporting back through `onLogicCallback`. `requestPageData` picks the request
 * from the shared `pageIndex`: zero asks for plates, and any other value fetches a page of posts.
 * Callback code 1 shows the plates under a header and keeps them in `plates`. Code 2 replaces the
 * adapter's plates, hides the header and stops paging. EventBus handlers insert or remove posts in
 * `dataList` and schedule reloads, and login, logout and header refresh all reset `pageIndex` to 0
 * before requesting.
 */
package com.zaltatro.moe.community;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.adapter.CommunityFcousAdapter;
import com.zaltatro.moe.community.event.IndexHolder;
import com.zaltatro.moe.community.event.InfoDetailHolder;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.community.entity.DeletePostEvent;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.logic.PostListLogic;
import com.zaltatro.moe.me.util.FirstTaskGuideManager;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CommunityFcousFragment extends TDataListFragmentLazyLoading {
	/**
	 * Filled by callback code 1. While it is non-empty, `onLoadMore` shows the cached content
	 * instead of asking for another page.
	 */
	private ArrayList<Plate> plates;
	@Override
	protected int getRootLayoutId() {
		return R.layout.fragment_community_fcous;
	}

	@Override
	protected BaseLogic createLogic() {
		// Both factory hooks build a fresh `PostListLogic` on each call. The fragment is passed as
		// its callback target, so results arrive in `onLogicCallback`.
		return createFocusLogic();
	}

	@Override
	protected JsonListLoader newLogic() {
		return createFocusLogic();
	}
	@Override
	protected RecyclerView.Adapter createAdapter() {
		return createFcousAdapter();
	}

	protected PostListLogic createFocusLogic() {
		return new PostListLogic(tag, this);
	}

	@Override
	protected void addListeners() {
		super.addListeners();
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(this.getActivity());
	}

	@Override
	protected void beginAction() {
		super.beginAction();
		// `isAutoLoad` always returns true here, so every `beginAction` issues a request.
		if (isAutoLoad()) {
			requestPageData();
		}
	}

	@Override
	protected void requestPageData() {
		// Page numbers sent to the server start at 1 past the base's index, so a `pageIndex` of 2
		// fetches page 3.
		if (pageIndex == 0) {
			((PostListLogic) logic).loadPlates();
		} else {
			((PostListLogic) logic).fetchPostsByPlate(pageIndex + 1);
		}
	}

	protected CommunityFcousAdapter createFcousAdapter() {
		// The header is shown at creation only when the first-task guide allows it for argument 5.
		boolean shouldShowHeader = FirstTaskGuideManager.INSTANCE.isCircleGuideAllowed(5);
		return new CommunityFcousAdapter(this, dataList, shouldShowHeader) {
			@Override
			protected void refreshHeader() {
				// Resetting to 0 first makes `requestPageData` take the `loadPlates` branch.
				CommunityFcousFragment.this.pageIndex = 0;
				CommunityFcousFragment.this.requestPageData();
			}
		};
	}
	
	@Override
	public void onLogicCallback(UIGeter geter, int code) {
		// Code 32500 resets the adapter's sort type before the base class handles the callback.
		if(code == 32500) {
			((CommunityFcousAdapter)adapter).setSortType(0);
		}
		super.onLogicCallback(geter, code);
		switch (code) {
		case 1:
			EventBus.getDefault().post(new IndexHolder(0));
			// The plates are kept here as well as in the adapter, because `onLoadMore` checks
			// them.
			plates = (ArrayList<Plate>) geter.getReturnObject();
			((CommunityFcousAdapter)adapter).setHeaderShown(true);
			((CommunityFcousAdapter) adapter).setPlates(plates);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			// Code 2 hands the returned list to `setPlates` rather than to `dataList`, and
			// `dataList` is emptied.
			EventBus.getDefault().post(new IndexHolder(1));
			ArrayList list = (ArrayList) geter.getReturnObject();
			dataList.clear();
			((CommunityFcousAdapter)adapter).setSortType(0);
			((CommunityFcousAdapter)adapter).setHeaderShown(false);
			((CommunityFcousAdapter) adapter).setPlates(list);
			adapter.notifyDataSetChanged();
			if (listView.getRefreshView() != null) {
				listView.getRefreshView().setState(RefreshView.STATE.NORMAL);
			}
			if (listView.getLoadMoreView() != null) {
				// Marking the footer `NO_MORE` stops further paging after this result.
				listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
			}
			break;
		}
	}	
	
	/**
	 * Only the first post equal to the event's post is removed, and the adapter is refreshed only
	 * if a match was found.
	 */
	public void onEventMainThread(DeletePostEvent event) {
		if (dataList == null)
			return;
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).equals(event.getPost())) {
				dataList.remove(i);
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public void onLogoutSuccess() {
		super.onLogoutSuccess();
		// The cast on null selects the `ArrayList<Plate>` overload of `setPlates`.
		dataList.clear();
		((CommunityFcousAdapter)adapter).setPlates((ArrayList<Plate>) null);
		adapter.notifyDataSetChanged();
		// After clearing the list, the plates are requested again from the first page.
		pageIndex = 0;
		requestPageData();
	}
	
	@Override
	public void onLoginSuccess() {
		super.onLoginSuccess();
		// The logic's cache is reloaded before the new request, but only when a logic already
		// exists.
		if (logic != null) {
			((PostListLogic) logic).reloadCache();
		}
		pageIndex = 0;
		// `isAutoLoad` is true here, so `loadData` is skipped and only `requestPageData` runs.
		if (!isAutoLoad()) {
			loadData();
		}
		requestPageData();
	}
	
	@Override
	protected void onLoadMore() {
		// Once plates are loaded, scrolling to the end fetches nothing. The cached content is
		// shown and the footer is set to `NO_MORE`.
		if (plates != null && plates.size() > 0) {
			showCachedContent();
			if (listView.getLoadMoreView() != null) {
				listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
			}
			return;
		}
		super.onLoadMore();
	}

	@Override
	protected boolean isAutoLoad() {
		return true;
	}

	public void onEventMainThread(InfoDetailHolder holder) {
		// Only position 2 triggers the reload, which waits 1000 ms and then starts again from the
		// plate request.
		if (holder.position == 2 && listView != null) {
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					pageIndex = 0;
					requestPageData();
				}
			}, 1000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter's event registration is released when the fragment is destroyed.
		if (adapter != null) {
			((CommunityFcousAdapter) adapter).unregisterEvents();
		}
	}
	
	public void onEventMainThread(PostWithIndex postWithIndex) {
		// Index 6 puts the event's post at the top of the list, and other indexes are ignored.
		if(postWithIndex.getIndex() == 6) {
			if(dataList == null) {
				dataList = new ArrayList<>();
			}
			dataList.add(0, postWithIndex.getPost());
			adapter.notifyDataSetChanged();
			showCachedContent();
		}
	}

}
