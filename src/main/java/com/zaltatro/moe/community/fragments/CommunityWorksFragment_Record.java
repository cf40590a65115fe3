/*
 * Lists the recordings of one community block as a lazily loaded, non-refreshable list.
 * newInstance stores the block id, which initData reads back. Each page request goes through
 * CmyWorksList.loadWorks with this class's pageIndex, which nothing here changes from 1, the base
 * class's next page and its page size.
 */
package com.zaltatro.moe.community.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.adapter.CmyWorksAdapter;
import com.zaltatro.moe.community.logic.CmyWorksList;
import com.zaltatro.moe.player.AudioPlayer;
import com.zaltatro.moe.widget.zoom.ZoomLayout;

public class CommunityWorksFragment_Record extends TDataListFragmentLazyLoading implements ZoomLayout.ZoomCallback {


	private int blockId;
	private int pageIndex = 1;

	public static CommunityWorksFragment_Record newInstance(int blockId) {
		CommunityWorksFragment_Record fragment = new CommunityWorksFragment_Record();
		Bundle args = new Bundle();
		args.putInt("CommunityBlockId", blockId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Both factory methods return a new CmyWorksList; requestPageData casts listLoader to that
	 * type, so the loader must come from createPresenter.
	 */
	@Override
	protected BaseLogic createLogic() {
		return createPresenter();
	}


	@Override
	protected JsonListLoader newLogic() {
		return createPresenter();
	}


	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// With no Bundle the block id stays 0.
		if (savedInstanceState != null) {
			blockId = savedInstanceState.getInt("CommunityBlockId");
		}
	}

	protected CmyWorksList createPresenter() {
		return new CmyWorksList(this.tag, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * The shared audio player is reset before each load, and the list may not overscroll past its
	 * top.
	 */
	@Override
	protected void loadData() {
		super.loadData();
		AudioPlayer.reset();
		listView.setCanOverTop(false);
	}

	@Override
	protected int getRootLayoutId() {
		return R.layout.fragment_community_works_record;
	}

	@Override
	protected boolean isRefreshEnabled() {
		return false;
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(getContext());
	}

	@Override
	protected String getEmptyMessage() {
		return "暂无录音";
	}

	/**
	 * The page number is the base class's pageIndex plus one, so a base index of 0 asks for page
	 * 1, while the first argument is this class's field, which stays 1.
	 */
	@Override
	protected void requestPageData() {
		((CmyWorksList) listLoader).loadWorks(pageIndex, blockId, super.pageIndex + 1, pageSize);
	}

	protected CmyWorksAdapter createAdapter() {
		return new CmyWorksAdapter(dataList);
	}

	@Override
	public View getScrollableView() {
		// ZoomLayout gets the list's inner RecyclerView as its scrollable view.
		return listView.getRecyclerView();
	}

}
