/*
 * Shared paging state and scroll handling for list presenters. Subclasses implement loadData and
 * readArguments, while this class tracks the current page, whether more pages exist and whether a
 * request is in flight. A request follows a fixed cycle: tryBeginLoading, then getNextPage to pick
 * the page, then on completion finishLoading and, on success, setPageIndex. onScrolled calls
 * loadData(false) once the list reaches its bottom, and scroll-state changes are passed on to the
 * view.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

public abstract class BaseListPresenter<T> implements ListContract.Presenter {
    protected ListContract.ListPageView<T> view;
    /**
     * Last page that loaded successfully; it starts at 1, so a first non-refresh request asks for
     * page 2.
     */
    private int pageIndex = 1;
    protected boolean hasMore = false;
    private boolean loading = false;
    private boolean scrollEnabled = true;

    public BaseListPresenter(ListContract.ListPageView<T> view, Bundle bundle) {
        this.view = view;
        view.setPresenter(this);
        // This is called from the constructor, before subclass field initializers run, so any
        // subclass field written here must have no initializer or the initializer would overwrite
        // the value.
        readArguments(bundle);
    }


    /**
     * A refresh always restarts at page 1; otherwise pageIndex 3, for example, gives 4. The index
     * only advances when a caller commits it through setPageIndex.
     */
    protected int getNextPage(boolean refresh) {
        return refresh ? 1 : pageIndex + 1;
    }

    protected void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    protected void finishLoading() {
        this.loading = false;
    }

    /**
     * Returns true when a request is already running, meaning the caller must stop; otherwise it
     * marks loading and returns false.
     */
    protected boolean tryBeginLoading(){
        if(loading){
            return true;
        }
        loading = true;
        return false;
    }

    protected boolean isViewGone() {
        // True when there is no view or the view reports canPullToRefresh; callers skip view
        // updates in either case.
        return view == null || view.canPullToRefresh();
    }

    @Override
    public boolean isHasMore() {
        return hasMore;
    }

    @Override
    public int getHeaderCount() {
        return isSelf() ? 1 : 0;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if(view != null){
            view.onScrollStateChanged(recyclerView, newState);
        }
    }

    /** Counts as active while its view is gone, as the scroll listener's isPresenterGone reads it. */
    @Override
    public boolean isActive() {
        return isViewGone();
    }

    /** Scrolling down to the end of the list loads the next page, when there is one. */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dy) {
        if (dy > 0 && hasMore && !loading && !isViewGone() && !recyclerView.canScrollVertically(1)) {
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
