package com.zaltatro.shortvideoapp.module.atuser.presenter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.shortvideoapp.module.atuser.ListContract;

/**
 * Holds the page number and a single in-flight flag. Subclasses must call finishLoading in every
 * callback, or tryBeginLoad blocks all later loads.
 */
public abstract class BaseListPresenter<T> implements ListContract.Presenter {

	private int pageIndex = 1;
	protected boolean hasMore = false;
	protected ListContract.View<T> view;

	private boolean loading = false;
	private boolean scrollEnabled = true;

	public BaseListPresenter(ListContract.View<T> view, Bundle intent) {
		this.view = view;
		this.view.setPresenter(this);
		init(intent);
	}

	/**
	 * A reload resets to page 1. Otherwise the page moves on, e.g. 1 to 2.
	 */
	protected int advancePage(boolean isReload) {
		if (isReload) {
			pageIndex = 1;
		} else {
			pageIndex++;
		}
		return pageIndex;
	}

	protected void finishLoading() {
		this.loading = false;
	}

	// Returns true if a load is already running, otherwise marks one as started
	protected boolean tryBeginLoad() {
		if (loading) {
			return true;
		}
		loading = true;
		return false;
	}

	@Override
	public boolean isDetached() {
		return view == null || view.isFinishing();
	}

	@Override
	public boolean canLoadMore() {
		return hasMore;
	}

	/** Counts as active once detached, as the scroll listener's isPresenterGone reads it. */
	@Override
	public boolean isActive() {
		return isDetached();
	}

	/**
	 * Scrolling down to the end of the list loads the next page, when there is one.
	 */
	@Override
	public void onScrolled(RecyclerView recyclerView, int dy) {
		if (dy > 0 && canLoadMore() && !loading && !isDetached() && !recyclerView.canScrollVertically(1)) {
			loadData(false);
		}
	}

	@Override
	public void setScrollEnabled(boolean isEnable) {
		scrollEnabled = isEnable;
	}

	@Override
	public boolean isScrollEnabled() {
		return scrollEnabled;
	}

}
