/*
 * Gives a list fragment a lazy first load, with the adapter bound to TempletRecyclerViewAdapter.
 * onActivityCreated loads a page that is visible at creation, and setUserVisibleHint loads one
 * that becomes visible later. hasLoadedData is private and only ever set to true, so the first
 * load runs at most once per instance. Cached data is shown instead of loading, and with no
 * network the network error is shown.
 */
package com.jalratia.wsing.template.list;

import android.os.Bundle;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

public abstract class TDataListFragmentLazyLoading2<L extends JsonListLoader, D, A extends TempletRecyclerViewAdapter>
		extends TDataListFragment<L, D, A> {

	private boolean hasLoadedData = false;
	@Override
	protected void loadData(){}

	@Override
	protected void onRefreshStart() {
		super.onRefreshStart();
		if(listView.getLoadMoreView()!=null){
			listView.getLoadMoreView().reset();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!hasLoadedData && getUserVisibleHint()) {
			if (ScreenUtils.isNetworkAvailable(getActivity())) {
				if (!hasCachedData()) {
					listView.post(new Runnable() {

						@Override
						public void run() {
							if(listView.getLoadMoreView().getState()== LoadMoreView.STATE.LOADING){
								resetLoadState();
							}else{
								onRefresh();
							}
						}
					});

				} else {
					showCachedContent();
				}
			} else {
				showNetworkError();
			}
			hasLoadedData = true;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isVisible stops a hint that arrives before the fragment is shown from loading.
		// onActivityCreated covers that case by checking getUserVisibleHint.
		if (isVisibleToUser && isVisible() && (!hasLoadedData)) {
			if (!hasCachedData()) {
				if (ScreenUtils.isNetworkAvailable(getActivity())) {
					onRefresh();
				} else {
					showNetworkError();
				}
			} else {
				showCachedContent();
			}

			hasLoadedData = true;
		}
	}
}
