/*
 * Vertical layout of header, tab bar and pager that, as a nested-scrolling parent, scrolls itself
 * by up to topViewHeight before a vertical child scrolls. Upward drags and flings collapse the
 * header first; downward ones expand it once the child is at its top, and a drag past scrollY 0
 * goes to ScrollCallback.onTopSlide instead. While such a top slide is marked, header scrolling
 * and topViewHeight updates pause until resetDelayMs after the nested scroll stops. Every move
 * ends in scrollTo, which clamps to 0..topViewHeight. onFinishInflate must find sv_header, sv_tab
 * and sv_view_pager before measuring.
 */
package com.zaltatro.shortvideo.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;

/**
 * 支持Scroller实现惯性滚动，
 * Nestedscrolling机制.
 */
public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {

    ScrollCallback scrollCallback;
    boolean verbose = true;
    /**
     * Set by dispatchTopScroll and cleared by resetTopSlide; while true, pre-scrolls go to the
     * callback, flings do not move the header and topViewHeight is not recomputed.
     */
    boolean topSlideStarted = false;

    /**
     * Delay after a nested scroll stops before the top-slide mark is cleared.
     */
    private int resetDelayMs = 300;
    private OverScroller scroller;
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    /**
     * How far the layout may scroll: header height less the status bar when isBelowTopbar, and
     * less offset; zero or less turns nested pre-scrolling off.
     */
    private int topViewHeight;

    private View topView;
    private View tabView;
    private View viewPager;

    private boolean isBelowTopbar = true;

    private int offset;
    private boolean canScroll = true;
    private ValueAnimator scrollAnimator;
    private Interpolator interpolator;

    public void setResetTime(int resetDelayMs) {
        this.resetDelayMs = resetDelayMs;
    }

    private float lastScrollY;
    Runnable resetTopSlide = new Runnable() {
        @Override
        public void run() {
            topSlideStarted = false;
        }
    };

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    /**
     * Takes part only in gestures that include the vertical axis.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        if (LogUtil.DEBUG) LogUtil.debug("StickyNavLayout torahlog", "onStartNestedScroll:" + nestedScrollAxes);
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;//表示竖直列表开启NestedScroll操作
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        LogUtil.debug("StickyNavLayout torahlog", "onNestedScrollAccepted:" + axes);
    }


    @Override
    public void onStopNestedScroll(View target) {
        LogUtil.debug("StickyNavLayout torahlog", "onStopNestedScroll");

        // Removing the pending reset before posting means only the latest stop's timer runs, so
        // the mark lasts resetDelayMs after the last stop.
        if (topSlideStarted && scrollCallback != null) {
            scrollCallback.onScrollStop();
            removeCallbacks(resetTopSlide);
            postDelayed(resetTopSlide, resetDelayMs);
        }

    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        LogUtil.debug("StickyNavLayout torahlog", "onNestedScroll dyConsumed:" + dyConsumed + "|dyUnconsumed:" + dyUnconsumed);
    }

    /**
     * Last dy from onNestedPreScroll, which onNestedPreFling uses to check the fling's direction.
     */
    private int predy;

    /**
     * @param dx       本次滚动触发score移动量，水平
     * @param dy       本次滚动触发score移动量，垂直
     * @param consumed x,y 分别是子控件的消耗的距离，这个会根据子控件接下来是否处理了垂直滑动来判断给父控件剩余多少垂直滑动距离。
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (0 < topViewHeight && canScroll) {
            boolean hiddenTop = dy > 0 && getScrollY() < topViewHeight;//头部还没完全隐藏，进行头部上移。
            predy = dy;
            // Asks whether the child can keep scrolling in the drag's direction; for dy < 0, false
            // means the child is at its top.
            boolean target_cansroll = dy > 0 ? ViewCompat.canScrollVertically(target, 1) :
                    ViewCompat.canScrollVertically(target, -1);
            boolean showTop = dy < 0 && getScrollY() > 0 && !target_cansroll;//手指下滑，下面是否可以继续滚动
            if (LogUtil.DEBUG && verbose) {
                LogUtil.debug("StickyNavLayout torahlog",
                        "onNestedPreScroll 当次滑动（正数向上）:" + dy +
                                "\nmTopViewHeight:" + topViewHeight +
                                "\nhiddenTop:" + hiddenTop +
                                "\nshowTop:" + showTop +
                                "\ngetScrollY():" + getScrollY() +
                                "\nhasStartOnTopSlide:" + topSlideStarted
                );
            }

            // Collapsing or expanding the header takes the whole dy from the child. Example:
            // topViewHeight 300, scrollY 280 and dy 50 ask for 330, scrollTo clamps to 300, and
            // the child still gets none of the 50.
            if (!topSlideStarted && (hiddenTop || showTop)) {
                scrollBy(0, dy);//与RecyclerView联动，
                consumed[1] = dy;
            } else if (0 >= getScrollY() && (dy < 0 || topSlideStarted)) {
                dispatchTopScroll(dy);
                consumed[1] = dy;
            }
        }
    }

    private void dispatchTopScroll(int dy){
        if (scrollCallback != null) {
            topSlideStarted = true;
            scrollCallback.onTopSlide(dy);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        LogUtil.info("StickyNavLayout torahlog", "onNestedFling \n"+"velocityY:" + velocityY+"\n"+
              "consumed:" + consumed);
        /**
         *return true 可以拦截上下层对惯性滑动的传递
         */
        return true;
    }


    /**
     * @param target
     * @param velocityX
     * @param velocityY 滑动速度 px/s
     * @return
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {

        // With scrolling off the fling is claimed, so the child does not fling either.
        if (!canScroll) {
            return true;
        }

        boolean flingDown = true;

        // A velocity whose sign disagrees with the last drag is flipped to match it, and flingDown
        // false marks that case.
        if (predy > 0 && velocityY < 0 || predy < 0 && velocityY > 0) {
            if (LogUtil.DEBUG) {
                LogUtil.info("torahlog StickyNavLayout", "onNestedPreFling --- 异常数据 velocityY:" + velocityY + " --- predy:" + predy);
            }
            velocityY = -velocityY;
            flingDown = false;
        }

        // action1 is an upward fling with the header not fully collapsed; action2 is a downward
        // fling with the header partly hidden and the child at its top.
        boolean action1 = velocityY > 0 && getScrollY() < topViewHeight;
        boolean action2 = velocityY < 0 && getScrollY() > 0 && !ViewCompat.canScrollVertically(target, -1);

        if (LogUtil.DEBUG) LogUtil.debug("torahlog StickyNavLayout",
                "onNestedPreFling --- " +
                        "\nY轴加速度:" + velocityY +
                        "\nmTopViewHeight:" + topViewHeight +
                        "\ngetScrollY():" + getScrollY() +
                        "\naction1:" + action1 +
                        "\naction2:" + action2);

        if (action1 || action2) {
            if (!topSlideStarted) {
                // Half the velocity drives the fling, so 4000 px/s becomes 2000. During a top
                // slide nothing moves, though the fling is still claimed.
                flingVertically((int) velocityY / 2);
            }
            return true;//返回true表示父控件已经处理惯性滚动，所以子控件在onNestedPreFling时return true直接消费惯性滚动，子控件下层控件不再会继续fling惯性滚动。而返回false表示父控件不处理惯性滚动，则子控件会继续fling惯性滚动。
        } else {
            // Otherwise the fling is claimed only when its velocity was flipped above.
            return !flingDown;
        }

    }

    @Override
    public int getNestedScrollAxes() {
        LogUtil.debug("StickyNavLayout torahlog", "getNestedScrollAxes");
        return ViewCompat.SCROLL_AXIS_VERTICAL;//竖直列表开启NestedScroll操作
    }


    /**
     * Animates scrollY to the header's full height for velocity 0 or more, or to 0 for negative
     * velocity unless manually is set. One animator is created lazily and reused, a running one is
     * cancelled first, and the duration is capped at 600 ms, so maxDuration 1000 gives 600. Each
     * frame goes through scrollTo, so the end point is clamped to topViewHeight.
     */
    public void animateToPosition(float velocity, int maxDuration, boolean manually) {
        int scrollY = getScrollY();
        int headerHeight = topView.getHeight();

        if (scrollAnimator == null) {
            scrollAnimator = new ValueAnimator();
            scrollAnimator.setInterpolator(interpolator);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation.getAnimatedValue() instanceof Integer) {
                        LogUtil.debug("StickyNavLayout torahlog", "animateScroll");
                        scrollTo(0, (Integer) animation.getAnimatedValue());
                    }
                }
            });
        } else {
            scrollAnimator.cancel();
        }

        scrollAnimator.setDuration(Math.min(maxDuration, 600));

        if (velocity >= 0) {
            scrollAnimator.setIntValues(scrollY, headerHeight);
            scrollAnimator.start();
        } else {
            if (!manually) {
                scrollAnimator.setIntValues(scrollY, 0);
                scrollAnimator.start();
            }
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        topView = findViewById(R.id.sv_header);
        tabView = findViewById(R.id.sv_tab);
        viewPager = findViewById(R.id.sv_view_pager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The first child is measured with unspecified height so the header gets its full natural
        // height.
        getChildAt(0).measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The pager fills the height below the tab bar, less the status bar when isBelowTopbar and
        // less offset, so with the header scrolled away the tab and pager fill the view.
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        if (isBelowTopbar)
            params.height = getMeasuredHeight() - tabView.getMeasuredHeight() - DisplayUtils.getStatusBarHeight(getContext()) - offset;
        else
            params.height = getMeasuredHeight() - tabView.getMeasuredHeight() - offset;
        // Reports header plus tab plus pager, taller than the parent by the header, which is the
        // part scrolled away.
        setMeasuredDimension(getMeasuredWidth(), topView.getMeasuredHeight()
                + tabView.getMeasuredHeight() + viewPager.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Keeps the scroll range fixed while a top slide is in progress.
        if (topSlideStarted) {
            return;
        }
        // Example: header 600, status bar 72 and offset 48 give topViewHeight 480, so 120 px of
        // header stay on screen when collapsed.
        if (isBelowTopbar)
            topViewHeight = topView.getMeasuredHeight() - DisplayUtils.getStatusBarHeight(getContext()) - offset;
        else
            topViewHeight = topView.getMeasuredHeight() - offset;
        LogUtil.debug("StickyNavLayout torahlog", "onSizeChanged mTopViewHeight:" + topViewHeight);
    }

    public void setIsBelowTopbar(boolean isBelowTopbar) {
        this.isBelowTopbar = isBelowTopbar;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void flingVertically(int velocityY) {
        // Flings from the current scrollY within 0..topViewHeight; invalidate leads to
        // computeScroll, which applies each step.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topViewHeight);
        invalidate();
    }

    public void setScrollListener(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    @Override
    public void scrollTo(int x, int y) {
        LogUtil.debug("StickyNavLayout torahlog", "scrollTo y:" + y);

        // The callback sees the requested y before clamping, so it can get values outside
        // 0..topViewHeight and calls that cause no movement.
        if (scrollCallback != null) {
            scrollCallback.onScrollChanged(x, y);
        }
        // 范围检查
        if (y < 0) {
            y = 0;
        }

        if (y > topViewHeight) {
            y = topViewHeight;
        }
        // Skips the scroll when the clamped value equals the current one.
        if (y != getScrollY()) {
            lastScrollY = y;
            super.scrollTo(x, y);

        }


    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's next position and invalidates again until the fling
        // ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());

            invalidate();

        }
    }


    public int getTopViewHeight() {
        return topViewHeight;
    }

    /**
     * Full header plus tab height, without the status-bar and offset deductions applied to
     * topViewHeight.
     */
    public int getTopOffsetHeight() {
        return topView.getMeasuredHeight() + tabView.getMeasuredHeight();
    }

    /**
     * Same calculation as onSizeChanged, for use after setIsBelowTopbar or setOffset when no size
     * change follows.
     */
    public void recalcTopViewHeight() {
        if (topSlideStarted)
            return;

        if (isBelowTopbar) {
            topViewHeight = topView.getMeasuredHeight() - DisplayUtils.getStatusBarHeight(getContext()) - offset;
        } else {
            topViewHeight = topView.getMeasuredHeight() - offset;
        }
    }


    public interface ScrollCallback {
        void onScrollChanged(int x, int y);

        void onScrollStop();

        void onTopSlide(int dy);
    }
}
