/*
 * Extends ListView with a pull-down-to-refresh header whose visible height follows the finger.
 * Dragging down while the first row shows grows the header through updateDeltaY and
 * updateHeaderHeight. Releasing past the header content's measured height sets the refreshing
 * state and calls IXListViewListener.onRefresh, and resetHeaderHeight then animates the header to
 * its full height or to zero via mScroller and computeScroll. mPullRefreshing stays true until
 * stopRefreshScroll clears it and collapses the header; the trigger height is read from the header
 * content once it has been laid out.
 */
package com.zaltatro.framework.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zaltatro.framework.R;

/**
 * pull down reflash Listview
 */
public class PullDownReflashListView extends ListView {

    /**
     * Raw y of the previous event; -1 marks no active gesture.
     */
    private float mLastY = -1;  // save event y

    private int mTotalItemCount;

    private String TAG = "XListView";

    private boolean mEnablePullRefresh = true;

    private boolean mEnablePullLoad = true;

    private boolean mIsFooterReady = false;

    /**
     * Set by a release past the trigger height or by manualStartRefresh, and cleared by
     * stopRefreshScroll; it holds the header open at mHeaderViewHeight and prevents a second
     * onRefresh.
     */
    private boolean mPullRefreshing = false; // is refreashing.

    /** header view */
    protected XListViewHeader mHeaderView;

    /** header view content, use to adjust the reflash header height */
    protected RelativeLayout mHeaderViewContent;

    /** header view content TimeView */
    private TextView mHeaderTimeView;

    /**
     * Trigger and resting height for refreshing, read from the header content after layout; 0
     * until then.
     */
    private int mHeaderViewHeight; // Header view height

    private AbsListView.OnScrollListener mScrollListener;

    protected IXListViewListener mListViewListener;

    private Scroller mScroller; // used for scroll back

    private final static int SCROLL_DURATION = 400; // scroll back duration

    private final static int PULL_LOAD_MORE_DELTA = 50; // when pull up > 50px

    /**
     * Drag damping: 90px of finger travel changes the header by 50px.
     */
    private final static float OFFSET_RADIO = 1.8f;

    private boolean mPullLoading;

    protected int touchSlop;

    // when locked, the header can't be pulled down to refresh
    protected boolean mLockedHead = false;

    /**
     * View-local y at ACTION_DOWN, used only for the touchSlop test.
     */
    private float firstY = 0;

    private int mScrollBack;

    private final static int SCROLLBACK_HEADER = 0;

    private final static int SCROLLBACK_FOOTER = 1;

    public PullDownReflashListView(Context context) {
        super(context);

        initWithContext(context);
    }

    public PullDownReflashListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initWithContext(context);
    }

    public PullDownReflashListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initWithContext(context);
    }

    /**
     * The header is added during construction, before any adapter is set, so it sits at position 0
     * ahead of the adapter's rows.
     */
    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        mHeaderView = new XListViewHeader(context);
        mHeaderView.setClickable(true);
        mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        addHeaderView(mHeaderView);

        // init header height
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Records the header content's laid-out height as the refresh threshold and
                // resting height.
                mHeaderViewHeight = mHeaderViewContent.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Log.v(TAG, "HeaderViewHeight[" + mHeaderViewHeight + "]");
            }
        });
    }

    private void invokeOnScrolling() {
        if (mScrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) mScrollListener;
            l.onXScrolling(this);
        }
    }

    /**
     * Picks the animation target: with mHeaderViewHeight 100, a refreshing header at 160 scrolls
     * back to 100, a non-refreshing one at 60 scrolls to 0, and a refreshing one at 80 is left
     * alone.
     */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0) // not visible.
            return;

        // refreshing and header isn't shown fully. do nothing.
        if (mPullRefreshing && height <= mHeaderViewHeight)
            return;

        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }

        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // trigger computeScroll
        postInvalidate();
    }

    /**
     * Acts only with row 0 visible, the header unlocked, and the header already open or the finger
     * moving down; an upward move shrinks an open header, and otherwise the ListView scrolls
     * normally.
     */
    private void updateDeltaY(float deltaY) {
        if (getFirstVisiblePosition() == 0  //
            && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0) //
            && !mLockedHead) { // header not locked.
            updateHeaderHeight(deltaY / OFFSET_RADIO);
            invokeOnScrolling();
        }
    }

    private void updateHeaderHeight(float delta) {
        // Adds the damped delta truncated to whole pixels; the state switches to ready once the
        // height passes mHeaderViewHeight, unless refresh is disabled or already running.
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());

        if (mEnablePullRefresh && !mPullRefreshing) { // update the state of
                                                      // header(arrow).
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                mHeaderView.setState(1); // ready
            } else {
                mHeaderView.setState(0); // normal
            }
        }

        // Keeps position 0, the header, at the top while its height changes.
        setSelection(0);
    }

    @Override
    public void computeScroll() {
        // Only header scroll-backs are applied; each frame sets the header height to the
        // scroller's y and posts another invalidate until the animation ends.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            }

            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    public int getHeaderViewHeight() {
        return mHeaderViewHeight;
    }

    public XListViewHeader getXListViewHeader() {
        return mHeaderView;
    }

    public boolean isPullLoading() {
        return mPullLoading;
    }

    public boolean isPullRefreshing() {
        return mPullRefreshing;
    }

    /**
     * Opens the header to full height before setting the flag, so resetHeaderHeight finds height
     * equal to mHeaderViewHeight and leaves it open; the listener then gets onRefreshReady
     * followed by onRefresh.
     */
    public void manualStartRefresh() {
        if (!mPullRefreshing) {
            mHeaderView.setVisiableHeight(mHeaderViewHeight);
            mPullRefreshing = true;
            setSelection(0);
            mHeaderView.setState(2); // refreshing
            resetHeaderHeight();
            if (mListViewListener != null) {
                mListViewListener.onRefreshReady();
                mListViewListener.onRefresh();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            if (mLastY == -1) {
                mLastY = ev.getRawY();
            }

            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                firstY = ev.getY();
                if (mListViewListener != null && !mLockedHead) {
                    // Header View
                    mListViewListener.onRefreshReady();
                }
                break;
            case MotionEvent.ACTION_UP:
                mLastY = -1; // reset
                // A release only matters while the header row is visible.
                if (this.getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                        // A locked header leaves the switch here, skipping the state change and
                        // resetHeaderHeight; super.onTouchEvent still runs.
                        if (mLockedHead) {
                            break;
                        }
                        mHeaderView.setState(2); // refreshing
                        if (mListViewListener != null && !mPullRefreshing) {
                            mListViewListener.onRefresh();
                        }
                        mPullRefreshing = true;
                    }
                    resetHeaderHeight();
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
            // A cancelled gesture never starts a refresh, but the header still settles or
            // collapses.
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1; // reset
                resetHeaderHeight();
                break;
            default:
                break;
            }
            handled = super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setHeaderViewHeight(int height) {
        mHeaderViewHeight = height;
    }

    /**
     * Kept for onXScrolling and also registered with ListView, so the listener receives the normal
     * scroll callbacks directly.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
        super.setOnScrollListener(l);
    }

    /**
     * 开启或关闭下拉刷新功能
     * @param enable 默认不关闭，在后面需要的地方进行动态操作
     */
    public void setPullRefreshEnable(boolean enable) {
        // Invisible content keeps its layout space; drags can still change the header height, but
        // the ready state and the refresh trigger stay off.
        mEnablePullRefresh = enable;
        if (!mEnablePullRefresh) { // disable, hide the content
            mHeaderViewContent.setVisibility(View.INVISIBLE);
        } else {
            mHeaderViewContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置下拉刷新的时间
     */
    public void setRefreshTime(String refreshtion) {
        mHeaderTimeView.setText(refreshtion);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * The flag is cleared before resetHeaderHeight, so the header animates to 0 instead of staying
     * at mHeaderViewHeight.
     */
    public void stopRefreshScroll() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
    }

    public static interface OnXScrollListener extends OnScrollListener {
        public void onXScrolling(View view);
    }

    public interface IXListViewListener {
        public void onRefresh();

        public void onLoadMore();

        public void onRefreshReady();
    }
}
