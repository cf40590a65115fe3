// Stand-in for the sing list widgets (com.sing.myrecycleview): PullRefreshLoadRecyclerViewFor5sing,
// a RecyclerView with a pull-to-refresh header above it and a load-more footer after its last
// item (above it in a reversed list, whose last item is at the top). Pulling down at the top past
// the header's height refreshes; scrolling to the end, or tapping the footer, loads more. The
// listener is told of both.
package com.sing.myrecycleview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;

public class PullRefreshLoadRecyclerViewFor5sing extends LinearLayout {

    private final RecyclerView recyclerView;
    private final FrameLayout body;
    private final int touchSlop;
    private RefreshView refreshView;
    private LoadMoreViewFor5sing loadMoreView;
    private OnLoadRefreshListener listener;
    private boolean noMoreHideWhenNoMoreData;
    private boolean canOverTop = true;
    private boolean scrollEnabled = true;
    private boolean pulling;
    private float downY;
    /** Space left beyond the last item for the footer, as last applied. */
    private int footerSpace;

    public PullRefreshLoadRecyclerViewFor5sing(Context context) {
        this(context, null);
    }

    public PullRefreshLoadRecyclerViewFor5sing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRefreshLoadRecyclerViewFor5sing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        body = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        body.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(body, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
                    if (reversed()) {
                        outRect.top = footerSpace;
                    } else {
                        outRect.bottom = footerSpace;
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                placeFooter();
                if ((reversed() ? dy < 0 : dy > 0) && lastItemShown()) {
                    startLoadMore();
                }
            }
        });
        setRefreshView(new RefreshView(context));
        setLoadMoreView(new LoadMoreViewFor5sing(context));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RefreshView getRefreshView() {
        return refreshView;
    }

    public LoadMoreViewFor5sing getLoadMoreView() {
        return loadMoreView;
    }

    /** Replaces the header; null turns pull-to-refresh off. */
    public void setRefreshView(RefreshView view) {
        if (refreshView != null) {
            removeView(refreshView);
        }
        refreshView = view;
        if (view != null) {
            addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            view.setState(RefreshView.STATE.NORMAL);
        }
    }

    /** Replaces the footer; null turns load-more off. */
    public void setLoadMoreView(LoadMoreViewFor5sing view) {
        if (loadMoreView != null) {
            loadMoreView.setStateListener(null);
            body.removeView(loadMoreView);
        }
        loadMoreView = view;
        if (view != null) {
            body.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // As in the library, turning the footer to LOADING (by scrolling, a tap, or a page
            // that sets it) is what asks the listener for more.
            view.setStateListener(new LoadMoreView.StateListener() {
                @Override
                public void onStateChange(LoadMoreView loadMoreView, LoadMoreView.STATE state) {
                    if (state == LoadMoreView.STATE.LOADING && listener != null) {
                        listener.onPullLoadMore(PullRefreshLoadRecyclerViewFor5sing.this, loadMoreView);
                    }
                }
            });
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadMoreView.STATE state = loadMoreView.getState();
                    if (state == LoadMoreView.STATE.NORMAL || state == LoadMoreView.STATE.LOAD_FAIL) {
                        loadMoreView.setState(LoadMoreView.STATE.NORMAL);
                        startLoadMore();
                    }
                }
            });
        }
        requestLayout();
    }

    public void setLoadRefreshListener(OnLoadRefreshListener listener) {
        this.listener = listener;
    }

    /** Whether a refresh may start: not while more items are loading. */
    public boolean canRefresh() {
        return loadMoreView == null || loadMoreView.getState() != LoadMoreView.STATE.LOADING;
    }

    /** Whether loading more may start: not while refreshing. */
    public boolean canLoadMore() {
        return refreshView == null || refreshView.getState() != RefreshView.STATE.REFRESHING;
    }

    /** Whether the footer is hidden once it shows NO_MORE. */
    public void setNoMoreHideWhenNoMoreData(boolean hide) {
        noMoreHideWhenNoMoreData = hide;
        requestLayout();
    }

    /** Whether the list may be pulled down past its top (and so refreshed). */
    public void setCanOverTop(boolean canOverTop) {
        this.canOverTop = canOverTop;
    }

    /** Turns scrolling and pulling of the list off or on; taps still reach the items. */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setHintTextColor(int color) {
        if (refreshView != null) {
            refreshView.setHintTextColor(color);
        }
        if (loadMoreView != null) {
            loadMoreView.setHintTextColor(color);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!scrollEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (canPull() && ev.getY() - downY > touchSlop && !recyclerView.canScrollVertically(-1)) {
                    pulling = true;
                    downY = ev.getY();
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (refreshView != null) {
                    refreshView.onPull((int) ((ev.getY() - downY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (refreshView != null) {
                    if (refreshView.getState() == RefreshView.STATE.RELEASE_TO_REFRESH) {
                        refreshView.setState(RefreshView.STATE.REFRESHING);
                        if (listener != null) {
                            listener.onPullRefresh(this, refreshView);
                        }
                    } else {
                        refreshView.setState(RefreshView.STATE.NORMAL);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int space = footerShown() ? loadMoreView.getHeight() : 0;
        if (space != footerSpace) {
            footerSpace = space;
            recyclerView.invalidateItemDecorations();
        }
        placeFooter();
    }

    private boolean canPull() {
        return refreshView != null && canOverTop && scrollEnabled
                && refreshView.getState() != RefreshView.STATE.REFRESHING;
    }

    private boolean footerShown() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        return loadMoreView != null && adapter != null && adapter.getItemCount() > 0
                && !(noMoreHideWhenNoMoreData && loadMoreView.getState() == LoadMoreView.STATE.NO_MORE);
    }

    /** Whether the list is laid out from the bottom up, its last item at the top. */
    private boolean reversed() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        return manager instanceof LinearLayoutManager && ((LinearLayoutManager) manager).getReverseLayout();
    }

    private boolean lastItemShown() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (adapter == null || manager == null || adapter.getItemCount() == 0) {
            return false;
        }
        return manager.findViewByPosition(adapter.getItemCount() - 1) != null;
    }

    private void startLoadMore() {
        if (loadMoreView == null || loadMoreView.getState() != LoadMoreView.STATE.NORMAL
                || !canLoadMore()) {
            return;
        }
        loadMoreView.setState(LoadMoreView.STATE.LOADING);
    }

    /** Puts the footer in the space beyond the last item, or out of sight when that is not shown. */
    private void placeFooter() {
        if (loadMoreView == null) {
            return;
        }
        View last = null;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (footerShown() && manager != null) {
            last = manager.findViewByPosition(adapter.getItemCount() - 1);
        }
        if (last == null) {
            loadMoreView.setVisibility(INVISIBLE);
            return;
        }
        loadMoreView.setVisibility(VISIBLE);
        loadMoreView.setTranslationY(reversed() ? manager.getDecoratedTop(last)
                : manager.getDecoratedBottom(last) - footerSpace);
    }

    /** Told when the list is pulled to refresh, and when it is to load more. */
    public interface OnLoadRefreshListener {
        void onPullRefresh(PullRefreshLoadRecyclerViewFor5sing view, RefreshView refreshView);

        void onPullLoadMore(PullRefreshLoadRecyclerViewFor5sing view, LoadMoreView loadMoreView);
    }
}
