/*
 * Plays one paged row at a time in a RecyclerView. bindRecyclerView installs a LinearLayoutManager
 * and a PagerSnapHelper. checkPlayer runs when scrolling settles, after layout or after adapter
 * changes; it finds the snapped row, pauses the previous holder and starts the new one if
 * checkEnvironmentStatus allows. mCurHolder is the playback state that pause, resume and
 * checkPlayer share, and bindRecyclerView must run first because the other methods use mContent
 * and mSnapHelper.
 */
package com.zaltatro.svplayer.listplayer.controller;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaltatro.svplayer.listplayer.BasePlayerRecyclerVewHolder;

/**
 * 分页播放控制器，每次只显示一个ItemView
 *
 */
public abstract class PagePlayerController<T extends BasePlayerRecyclerVewHolder> {

    private RecyclerView mContent;
    private PagerSnapHelper mSnapHelper;
    private T mCurHolder;
    private onPageSelectListener<T> l;
    private final boolean mAutoPlayFirst;

    public PagePlayerController() {
        this(true);
    }

    public PagePlayerController(boolean autoPlayFirst) {
        this.mAutoPlayFirst = autoPlayFirst;
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        mContent = recyclerView;
        RecyclerView.Adapter adapter = mContent.getAdapter();
        // Any existing layout manager is replaced; the 10 px of extra layout space lays out a
        // little beyond the visible page.
        mContent.setLayoutManager(new LinearLayoutManager(mContent.getContext()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 10;
            }
        });

        // Checked after the layout manager is replaced, so the adapter must already be attached to
        // the RecyclerView before this call.
        if (adapter == null) throw new IllegalStateException("bindRecyclerView 必须要在设置了adapter 和 layoutManager之后调用");

        mSnapHelper = new PagerSnapHelper();
        mSnapHelper.attachToRecyclerView(mContent);
        // Only the idle state triggers a check, so a fling is evaluated once, on the page it snaps
        // to.
        mContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkPlayer();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // Structural changes wait for the next layout, since the snapped view is known only after
        // layout. Range changes debounce checkPlayer by 200 ms, and those carrying a payload are
        // ignored.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                startAutoPlay();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mContent.removeCallbacks(checkPlayerTask);
                mContent.postDelayed(checkPlayerTask, 200);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                if (payload == null) {
                    mContent.removeCallbacks(checkPlayerTask);
                    mContent.postDelayed(checkPlayerTask, 200);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                startAutoPlay();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                startAutoPlay();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                startAutoPlay();
            }
        });

        if (mAutoPlayFirst) {
            startAutoPlay();
        }
    }

    private Runnable checkPlayerTask = new Runnable() {
        @Override
        public void run() {
            checkPlayer();
        }
    };

    public void startAutoPlay() {
        // The listener removes itself on its first call, so each startAutoPlay call yields one
        // check; several calls before the next layout add several listeners, and each of them runs
        // a check.
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                checkPlayer();
            }
        });
    }

    /**
     * Does nothing unless the snapped view's holder is a BasePlayerRecyclerVewHolder. mCurHolder
     * is updated and the page listener notified even when checkEnvironmentStatus refuses playback
     * or the same holder snaps again, so resume can start it later.
     */
    public void checkPlayer() {
        RecyclerView.LayoutManager layoutManager = mContent.getLayoutManager();
        if (layoutManager != null) {
            View snapView = mSnapHelper.findSnapView(layoutManager);
            if (snapView != null) {
                RecyclerView.ViewHolder holder = mContent.findContainingViewHolder(snapView);
                if (holder instanceof BasePlayerRecyclerVewHolder) {
                    T push = (T) holder;
                    if (mCurHolder != null && mCurHolder != push) {
                        mCurHolder.pause();
                    }
                    if (checkEnvironmentStatus()) {
                        push.startPlay();
                    }
                    this.mCurHolder = push;
                    if (l != null) l.onPageSelect(push);
                }
            }
        }
    }

    public void pause() {
        if (mCurHolder != null) mCurHolder.pause();
    }

    public void resume() {
        if (mCurHolder != null && checkEnvironmentStatus()) {
            mCurHolder.startPlay();
        }
    }

    public abstract boolean checkEnvironmentStatus();

    public void setOnPageSelectListener(onPageSelectListener<T> l) {
        this.l = l;
    }

    public interface onPageSelectListener<T> {
        void onPageSelect(T viewHoler);
    }


    public T getCurHolder() {
        return mCurHolder;
    }
}
