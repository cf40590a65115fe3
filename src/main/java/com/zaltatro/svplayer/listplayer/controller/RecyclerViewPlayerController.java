/*
 * Auto-plays the visible list row whose on-screen center lies nearest a horizontal baseline.
 * Scroll idle, an adapter reset or an explicit startCheckPlayer call schedules mTimerRunnable on
 * the main looper after a delay. The task asks getCandidateItems for the best row, stops the
 * previously playing holder if needed and starts the new one. mCurHolder is shared by that task,
 * pause, resume and pauseOther; a check before bindRecyclerView finds no candidate and does
 * nothing.
 */
package com.zaltatro.svplayer.listplayer.controller;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.svplayer.listplayer.BasePlayerRecyclerVewHolder;

import java.util.TimerTask;

/**
 * 用于Recyclerview自动播放的帮助类，管理视频开始播放的逻辑
 */
public abstract class RecyclerViewPlayerController<T extends BasePlayerRecyclerVewHolder> {

    private RecyclerView mContent;
    private T mCurHolder;
    private int mCheckDelay = 1000;
    private final boolean mAutoPlayFirst;
    private int mScreenBaseline;
    /**
     * Largest pixel distance between the baseline and a row's visible center that still makes the
     * row a preferred candidate.
     */
    private int maxY = 300;//最大可接受的距离
    Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted as a plain Runnable to mUIHandler. Nothing happens if no candidate exists, or if the
     * candidate is already current and playing. When allowed, the old holder is stopped only if it
     * is playing and the candidate is not. mCurHolder moves to the candidate even when
     * checkEnvironmentStatus refuses, so resume can start it.
     */
    TimerTask mTimerRunnable = new TimerTask() {
        @Override
        public void run() {
            T curHolder = getCandidateItems();
            //没有找到合适的视频
            if (curHolder == null) return;
            //早就在播这个了
            if (curHolder == mCurHolder && mCurHolder.isPlaying()) {
                return;
            }
            if (checkEnvironmentStatus()) {
                //当前正在播放自己上次的视频，切换新视频时需要停止
                if (mCurHolder != null && mCurHolder.isPlaying()) {
                    if (!curHolder.isPlaying()) mCurHolder.stop();
                }
                curHolder.startPlay();
            }
            mCurHolder = curHolder;
        }
    };

    /**
     * @param autoPlayFirst   是否自动开启检查
     * @param screenBaseline Y 坐标，负数代表屏幕中线
     */
    public RecyclerViewPlayerController(boolean autoPlayFirst, int screenBaseline) {
        this.mAutoPlayFirst = autoPlayFirst;
        this.mScreenBaseline = screenBaseline;
    }

    public RecyclerViewPlayerController() {
        this(false, -1);
    }

    public RecyclerViewPlayerController(boolean autoPlayFirst) {
        this(autoPlayFirst, -1);
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        mContent = recyclerView;
        RecyclerView.Adapter adapter = mContent.getAdapter();
        RecyclerView.LayoutManager layoutManager = mContent.getLayoutManager();
        if (adapter == null || layoutManager == null) {
            throw new IllegalStateException("bindRecyclerView 必须要在设置了adapter 和 layoutManager之后调用");
        }
        WindowManager wm = (WindowManager) mContent.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        // A negative baseline becomes half the display height, e.g. 960 on a 1920 px tall display.
        // Zero or positive values are kept as screen Y coordinates, matching the global rect from
        // getVisibleRect.
        if (mScreenBaseline < 0) mScreenBaseline = point.y / 2;
        mContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checks only when scrolling stops and the RecyclerView's own top edge sits at its
                // parent's top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getTop() == 0) {
                    startCheckPlayer();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Only onChanged is handled. Clearing mCurHolder makes the next check treat the found row
        // as new and skip stopping the old holder, and that check runs after 200 ms.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCurHolder = null;
                        startCheckPlayer(200);
                    }
                });

            }
        });

        if (mAutoPlayFirst) {
            startCheckPlayer();
        }
    }

    private T getCandidateItems() {
        if (mContent == null) return null;
        T result = null;
        // Requires a LinearLayoutManager; any other layout manager fails this cast.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mContent.getLayoutManager();
        int visibleStart = layoutManager.findFirstVisibleItemPosition();
        int visibleEnd = layoutManager.findLastVisibleItemPosition();
        RecyclerView.Adapter adapter = mContent.getAdapter();
        if (null == adapter) return null;
        if (visibleEnd < 0) {
            //没有可见的Item
            return null;
        }
        if (visibleStart < 0) {
            visibleStart = 0;
        }
        if (adapter.getItemCount() <= 0) {
            //列表已经为空
            return null;
        }
        T lastDisplayItem = null;
        int curY = maxY;
        for (int i = visibleStart; i <= visibleEnd; i++) {
            View view = layoutManager.findViewByPosition(i);
            RecyclerView.ViewHolder itemHolder = mContent.findContainingViewHolder(view);
            if (itemHolder instanceof BasePlayerRecyclerVewHolder) {
                // Assigned after the invalidate check, so the fallback below returns only an item
                // that invalidate accepted.
                T holder = (T) itemHolder;
                if (holder.invalidate()) {
                    //当前item不可用于视频播放
                    continue;
                }
                lastDisplayItem = holder;
                //计算控件位置，用于评估是否可以用于视频开始播放
                Rect visibleRect = lastDisplayItem.getVisibleRect();
                int distance = Math.abs(mScreenBaseline - visibleRect.centerY());

                Log.d("lllse", "测算距离:" + distance + "   mScreenBaseline=" + mScreenBaseline + "    visibleRect.centerY()=" + visibleRect.centerY());

                // Strict comparison keeps the earlier row on a tie. With baseline 960 and maxY
                // 300, a row centered at 1100 (distance 140) beats one at 700 (distance 260), and
                // one at 1300 (distance 340) is never preferred.
                if (distance < curY) {
                    Log.d("lllse", "拿到可用距离:" + distance + "   mScreenBaseline=" + mScreenBaseline + "    visibleRect.centerY()=" + visibleRect.centerY());

                    curY = distance;
                    result = lastDisplayItem;
                }
            }
        }
        // When no item is within maxY, the last valid player holder in the visible range is
        // returned instead.
        return result == null && lastDisplayItem != null ? lastDisplayItem : result;

    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public void startCheckPlayer() {
        startCheckPlayer(mCheckDelay);
    }

    /**
     * 启动视频播放管理，延迟检测需要开始视频播放的item，然后自动开始播放
     */
    public void startCheckPlayer(int delay) {
        // Removing first makes repeated calls restart the delay, so a burst of calls yields one
        // check, delay ms after the last call.
        mUIHandler.removeCallbacks(mTimerRunnable);
        mUIHandler.postDelayed(mTimerRunnable, delay);
    }

    /**
     * 设置检测的延迟
     */
    public void setCheckDelay(int checkDelay) {
        this.mCheckDelay = checkDelay;
    }

    /**
     * Pauses the current holder unless it equals current; a null argument also pauses it.
     */
    public void pauseOther(T current) {
        if (mCurHolder != null && !mCurHolder.equals(current)) {
            mCurHolder.pause();
        }
    }

    public void pause() {
        if (mCurHolder != null) {
            mCurHolder.pause();
        }
    }

    public void resume() {
        if (mCurHolder != null && checkEnvironmentStatus()) {
            mCurHolder.startPlay();
        }
    }

    public abstract boolean checkEnvironmentStatus();

    public T getCurHolder() {
        return mCurHolder;
    }

    /**
     * The next check compares its candidate with this holder, so setting it changes whether that
     * check skips the candidate or stops this holder.
     */
    public void setCurHolder(T curHolder) {
        this.mCurHolder = curHolder;
    }
}
