/*
 * Shows a one-request list of parts loaded through `PartListLogic.load`, with a custom empty
 * message. It does not load automatically, and after each load the footer is marked so paging
 * never continues.
 */
package com.zaltatro.moe.community;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.adapter.CommunityPartAdapter;
import com.zaltatro.moe.community.logic.PartListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

import java.util.ArrayList;

public class CommunityHotPlateFragment extends TDataListFragmentLazyLoading {
	@Override
	protected int getRootLayoutId() {
		// Uses the same layout as `CommunityFcousFragment`.
		return R.layout.fragment_community_fcous;
	}

	@Override
	protected BaseLogic createLogic() {
		return createHotPlateLogic();
	}

	@Override
	protected JsonListLoader newLogic() {
		return createHotPlateLogic();
	}
	@Override
	protected RecyclerView.Adapter createAdapter() {
		return createPartAdapter();
	}

	protected PartListLogic createHotPlateLogic() {
		return new PartListLogic(tag, this);
	}
	
	@Override
	protected String getEmptyMessage() {
		return "热区还在路上哦~\n点击屏幕召唤试试看";
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(this.getActivity());
	}

	/**
	 * `pageIndex` is ignored, so every request, including load-more, performs the same load.
	 */
	@Override
	protected void requestPageData() {
		((PartListLogic) logic).load();
	}

	protected CommunityPartAdapter createPartAdapter() {
		return new CommunityPartAdapter(this, dataList);
	}
	@Override
	public void onLogicCallback(UIGeter geter, int code) {
		super.onLogicCallback(geter, code);
	}
	
	@Override
	protected void onDataLoaded(ArrayList list) {
		if (listView.getLoadMoreView() != null) {
			listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
		}
	}

	@Override
	protected boolean isAutoLoad() {
		// With auto-load off, the lazy-loading base decides when the first request is made.
		return false;
	}

}
