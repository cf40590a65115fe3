/*
 * Extends ListView with a pull-up-to-load-more footer and no pull-down header. Finger moves while
 * the footer row is last on screen stretch the footer's bottom margin; releasing past
 * PULL_LOAD_MORE_DELTA calls startLoadMore, which shows the loading state and calls
 * IXListViewListener.onLoadMore. resetFooterHeight then animates the margin back to 0 through
 * mScroller and computeScroll. The view registers itself as its own scroll listener: it records
 * the item count from onScroll, can auto-load when the footer becomes the last visible row, and
 * forwards both callbacks to the listener given to setOnScrollListener. mPullLoading stays true
 * until stopLoadMore or setPullLoadEnable(true) clears it, which blocks a second load.
 */
package com.zaltatro.framework.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.zaltatro.framework.component.debug.KGLog;

/**
 * can pullLoad to get more list data without PullRefresh
 */
public class NoHeaderListView extends ListView implements AbsListView.OnScrollListener {

    protected IXListViewListener mListViewListener;

    private OnScrollListener mScrollListener;

    /**
     * True from startLoadMore or startLoadMoreView until stopLoadMore or setPullLoadEnable(true);
     * while set, further load requests and drag-driven footer state changes are skipped.
     */
    public boolean mPullLoading;

    private Scroller mScroller; // used for scroll back

    private int mHeaderViewHeight; // header view height

    private final static int SCROLL_DURATION = 400; // scroll back duration

    private final static int PULL_LOAD_MORE_DELTA = 50; // when pull up > 50px

    /**
     * Drag damping: finger travel is divided by this before it changes the footer margin, so 36px
     * of movement adds 20px.
     */
    private final static float OFFSET_RADIO = 1.8f;

    protected XListViewFooter mFooterView;

    /**
     * Raw screen y of the previous event; -1 means no gesture is in progress, and the next event
     * seeds it.
     */
    private float mLastY = -1; // save event y

    /**
     * Selects what computeScroll animates; only SCROLLBACK_FOOTER is assigned in this class.
     */
    private int mScrollBack;
    private final static int SCROLLBACK_HEADER = 0;
    private final static int SCROLLBACK_FOOTER = 1;

    /**
     * Count from the last onScroll; it includes the footer row, so mTotalItemCount - 1 is the
     * footer's position while the footer is attached.
     */
    private int mTotalItemCount;

    private String TAG = "XListView";

    public boolean mEnablePullLoad = true;

    public boolean mIsFooterReady = false;

    /**
     * When true, any scroll state change while the footer is the last visible row starts a load
     * without a drag.
     */
    public boolean mFooterAutoLoad = false;

    /**
     * Whether the footer is attached; hideLoadMore and showLoadMore keep it in step with
     * removeFooterView and addFooterView.
     */
    public boolean mFooterEnabled = true;

    protected boolean mLockedHead = false;

    protected int touchSlop;

    /**
     * View-local y at ACTION_DOWN; moves count only once the distance from this point exceeds
     * touchSlop.
     */
    private float firstY = 0;

    public NoHeaderListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public NoHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public NoHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    /**
     * Registers this instance through super because the overridden setOnScrollListener only stores
     * the caller's listener; onScroll and onScrollStateChanged then forward to it.
     */
    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());

        // xListViewListener
        super.setOnScrollListener(this);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // init mFooterView
        mFooterView = new XListViewFooter(context);
    }

    /**
     * Notifies the scroll listener only when it also implements OnXScrollListener; called once per
     * frame of the scroll-back animation.
     */
    private void invokeOnScrolling() {
        if (mScrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) mScrollListener;
            l.onXScrolling(this);
        }
    }

    /**
     * Animates the footer margin from its current value to 0 over SCROLL_DURATION, with
     * computeScroll applying each step; a margin of 0 or less starts nothing.
     */
    private void resetFooterHeight() {
        KGLog.e("resetFooterHeight");
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            // return to normal state
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * Starts a load at most once until stopLoadMore: the footer shows loading, and onLoadMore is
     * called only when a listener is set and the footer is not marked empty, though mPullLoading
     * is set either way.
     */
    private synchronized void startLoadMore() {
        if (!mPullLoading) {
            mPullLoading = true;
            mFooterView.setState(2); // loading
            if (mListViewListener != null && !mFooterView.isEmpty()) {
                mListViewListener.onLoadMore();
            }
        }
    }

    /**
     * deltaY is negative when the finger moves up; the footer stretches only while the footer row
     * is last visible, and once stretched a downward move shrinks it again.
     */
    private void updateDeltaY(float deltaY) {
        if (mFooterEnabled) {
            if (getLastVisiblePosition() == mTotalItemCount - 1
                    && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                // last item, already pulled up or want to pull up.
                updateFooterHeight(-deltaY / OFFSET_RADIO);
            }
        }
    }

    /**
     * Truncates the damped delta to whole pixels and marks ready above PULL_LOAD_MORE_DELTA; e.g.
     * a margin of 40 plus 15 gives 55, so state 1. While loading or with pull load disabled, only
     * the margin changes.
     */
    private void updateFooterHeight(float deltaHeight) {
        int height = mFooterView.getBottomMargin() + (int) deltaHeight;

        // update footer's height
        if (mEnablePullLoad && !mPullLoading) {
            if (height > PULL_LOAD_MORE_DELTA) { // height enough to invoke
                                                 // load more.
                mFooterView.setState(1); // ready
            } else {
                mFooterView.setState(0); // normal
            }
        }
        KGLog.e(TAG, "height：" + height);
        mFooterView.setBottomMargin(height);
    }

    @Override
    public void computeScroll() {
        // While mScroller runs, copies its current y into the footer margin and requests another
        // frame; once it finishes, computeScrollOffset returns false and updates stop.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack != SCROLLBACK_HEADER) {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    public int getHeaderViewHeight() {
        return mHeaderViewHeight;
    }

    public XListViewFooter getXListViewFooter() {
        return mFooterView;
    }

    /**
     * The mFooterEnabled guard removes the footer only once; it is reset to normal before hiding.
     */
    public void hideLoadMore() {
        if (mFooterEnabled) {
            mFooterEnabled = false;
            mFooterView.normal();
            mFooterView.hide();
            removeFooterView(mFooterView);
        }
    }

    public boolean isPullLoading() {
        return mPullLoading;
    }


    /**
     * Gives the footer a margin of exactly PULL_LOAD_MORE_DELTA, starts the load, then animates
     * the margin from 50 back to 0, as after a completed pull.
     */
    public void manualLoadMore() {
        if (mFooterEnabled && !mPullLoading) {
            mFooterView.setBottomMargin(PULL_LOAD_MORE_DELTA);
            startLoadMore();
            resetFooterHeight();
        }
    }

    /**
     * Records the item count used by the last-row checks before forwarding.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mFooterAutoLoad && !mPullLoading && mFooterEnabled) {
            boolean result = false;
            try {
                // getPositionForView gives the footer's adapter position; equality with the last
                // visible position means the footer is on screen at the bottom. Any exception
                // leaves result false, so no load starts.
                int pos = view.getPositionForView(mFooterView);
                int lastvisiblePos = view.getLastVisiblePosition();
                if (pos == lastvisiblePos) {
                    result = true;
                }
            } catch (Exception e) {

            }

            if (result) {
                manualLoadMore();
            }
        }

        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            // Seeds mLastY when no ACTION_DOWN was seen, so the first move delta isn't measured
            // from -1.
            if (mLastY == -1) {
                mLastY = ev.getRawY();
            }
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                firstY = ev.getY();
                if (mListViewListener != null && !mLockedHead) {
                    mListViewListener.onRefreshReady();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within touchSlop of the down point is ignored; after that, each move
                // applies the raw-y change since the previous event.
                if ((int) Math.abs(ev.getY() - firstY) > touchSlop) {
                    final float deltaY = ev.getRawY() - mLastY;
                    mLastY = ev.getRawY();
                    updateDeltaY(deltaY);
                }
                break;
            case MotionEvent.ACTION_UP:
                mLastY = -1; // reset

                KGLog.e("手指移开：" + getFirstVisiblePosition());
                // Release is handled while the first row is scrolled out of view or the footer is
                // pulled up.
                if (getFirstVisiblePosition() != 0 || mFooterView.getBottomMargin() > 0) {

                    // Only when the footer row is last visible: a margin above
                    // PULL_LOAD_MORE_DELTA starts a load, and the margin animates back to 0 in
                    // every case.
                    if (mFooterEnabled) {
                        if (getLastVisiblePosition() == mTotalItemCount - 1) {
                            // invoke load more.
                            if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                                startLoadMore();
                            }
                            resetFooterHeight();
                        }
                    }

                }

                break;
            default:
                break;
            }
            // Every event still reaches ListView for normal scrolling; an exception anywhere makes
            // this return false.
            handled = super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return handled;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {

        // The footer is added once, before super.setAdapter, so ListView wraps the adapter with
        // it; later calls only reattach the click handler.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }

        mFooterView.setClickable(true);
        mFooterView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        super.setAdapter(adapter);
    }

    public void setFooterAutoLoad(boolean autoLoad) {
        mFooterAutoLoad = autoLoad;
    }

    public void setFooterEmpty(boolean empty) {
        if (empty) {
            mFooterView.empty(true);
        } else {
            mFooterView.empty(false);
        }
    }

    public void setHeaderViewHeight(int height) {
        mHeaderViewHeight = height;
    }

    /**
     * Stores the listener without registering it; this view stays the registered listener and
     * forwards to it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    /**
     * enable or disable load more function.
     * 
     * @param enable
     */
    public void setPullLoadEnable(boolean enable) {
        // Disabling hides the footer and removes its click handler; enabling also clears
        // mPullLoading, ending any load in progress.
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(0); // normal
            // both "pull up" and "click" will invoke load more.
            mFooterView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });

        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void showLoadMore() {
        if (!mFooterEnabled) {
            mFooterView.normal();
            mFooterEnabled = true;
            mFooterView.show();
            addFooterView(mFooterView);
        }
    }

    /**
     * Shows the loading state and sets mPullLoading without calling onLoadMore, for loads started
     * elsewhere.
     */
    public void startLoadMoreView() {
        if (!mPullLoading) {
            mPullLoading = true;
            mFooterView.setState(2); // loading
        }
    }

    /**
     * Clears the loading flag so the next drag or click can start a load.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(0); // normal
        }
    }

    /**
     * Scroll listener that also receives onXScrolling on each frame of the footer scroll-back
     * animation.
     */
    public static interface OnXScrollListener extends OnScrollListener {
        public void onXScrolling(View view);
    }

    /**
     * This view calls only onLoadMore and onRefreshReady.
     */
    public static interface IXListViewListener {
        public void onRefresh();

        public void onLoadMore();

        public void onRefreshReady();
    }
}
