/*
 * Makes a vertical LinearLayout whose first child is a collapsible header. The layout measures
 * itself taller than its parent by the header height and scrolls its own content between 0 and
 * that height. dispatchTouchEvent watches every gesture and decides its direction once movement
 * passes the touch slop. Vertical drags become calls to the clamping scrollBy and scrollTo, which
 * record currentScrollY and report each position to the ScrollListener. On release, a fast
 * vertical gesture starts a Scroller fling that computeScroll advances on each redraw: once the
 * header is fully scrolled off during an upward fling, the remaining distance and time go to the
 * ZoomLayout helper, and a downward fling moves the layout only while that helper reports isTop().
 * A pause lifecycle event runs the same fling logic for a gesture still in progress.
 */
package com.zaltatro.moe.widget.zoom;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zaltatro.framework.component.debug.KGLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ScrollableLayout
    extends LinearLayout implements LifecycleObserver {

    @Retention(RetentionPolicy.SOURCE)
    public @interface DIRECTION {

    }

    /**
     * Touch slop and the fling velocity bounds are scaled system values read once in the
     * constructor; the velocities are in pixels per second.
     */
    private int touchSlop;

    private int minFlingVelocity;

    private int maxFlingVelocity;

    private boolean slideEnabled = true;

    /**
     * Down and last positions are in this view's coordinates; deltas from the down point decide
     * the direction and are checked against touchSlop.
     */
    private float downX;

    private float downY;

    private float lastX;

    private float lastY;

    /**
     * Raw screen coordinates, used only to compute moved.
     */
    private float rawDownX;

    private float rawDownY;

    private float rawX;

    private float rawY;

    private float rawDeltaX;

    private float rawDeltaY;

    private Scroller scroller;

    private VelocityTracker velocityTracker;

    private ZoomLayout scrollHelper;

    /**
     * Scroller position seen on the previous computeScroll pass; a downward fling moves the layout
     * by the change from this value.
     */
    private int lastFlingY;

    // 0 while flinging up, 1 while flinging down
    private int flingDirection;

    private int headerHeight;

    private int minScrollY = 0;

    /**
     * Set to the header's measured height on every measure, so a value from setMaxY lasts only
     * until the next measure when a header exists; minScrollY stays 0.
     */
    private int maxScrollY = 0;

    /**
     * Pixel threshold on raw vertical travel for the moved calculation, changeable through
     * setScrollMinY.
     */
    private int scrollMinY = 10;

    /**
     * Last clamped position passed to scrollTo; isScrolledToBottom compares this value, not
     * getScrollY(), with maxScrollY.
     */
    private int currentScrollY;

    /**
     * directionUndecided stays true until one axis passes touchSlop and dominates; verticalScroll
     * starts true on each DOWN, so the vertical branch is checked even before a direction is
     * decided.
     */
    private boolean directionUndecided;

    private boolean touchBlocked;

    private boolean verticalScroll;

    private Context context;

    private ScrollListener scrollListener;

    private TouchListener touchListener;

    /**
     * True when the DOWN landed within the header's area in content coordinates, see updateAtTop.
     */
    private boolean atTop;

    private boolean moved;

    protected View headerView;

    protected ViewPager viewPager;

    private int downScrollY;

    private int sdkVersion;

    /**
     * True from DOWN until UP, CANCEL or detach; setInitUp acts only while it is set.
     */
    private boolean touching;

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnTouchEvent(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Returns the helper created in the constructor, the same instance for the layout's whole
     * life.
     */
    public ZoomLayout getHelper() {
        return scrollHelper;
    }

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        scrollHelper = new ZoomLayout();
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        sdkVersion = Build.VERSION.SDK_INT;
        setOrientation(VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first child is taken as the header and measured first, so its height sets the scroll
        // range.
        headerView = getChildAt(0);
        if (headerView != null) {
            measureChildWithMargins(headerView, widthMeasureSpec, 0, 0, 0);
            maxScrollY = headerView.getMeasuredHeight();
            headerHeight = headerView.getMeasuredHeight();
        }
        // Children are measured against the available height plus the header height, exactly, so
        // after scrolling by the header height the remaining children still fill the parent: 1920
        // available and a 600 header give 2520 and a range of 0 to 600.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxScrollY, MeasureSpec
            .EXACTLY));
    }

    @Override
    protected void onFinishInflate() {
        // A clickable header consumes the touches that land on it instead of letting them fall
        // through.
        headerView = getChildAt(0);
        if (headerView != null && !headerView.isClickable()) {
            headerView.setClickable(true);
        }
        // 获取viewPager
        int count = getChildCount();
        // If several children are ViewPagers, the last one found is kept.
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v != null && v instanceof ViewPager) {
                viewPager = (ViewPager) v;
            }
        }
        super.onFinishInflate();
    }

    public void setSlide(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    /**
     * Kept in fields, not locals, because setInitUp reuses the values from the current gesture's
     * last event.
     */
    int deltaX, deltaY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!slideEnabled) {
            return super.dispatchTouchEvent(event);
        }
        // 触摸事件告诉外部
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        float curX = event.getX();
        float curY = event.getY();
        // Measured from the last DOWN point; on a DOWN they still hold the previous gesture's down
        // point and are not used there.
        deltaX = (int) Math.abs(curX - downX);
        deltaY = (int) Math.abs(curY - downY);
        // The action is not masked, so secondary-pointer actions match no case and are only passed
        // to the children.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                touchBlocked = false;
                moved = false;
                rawDownX = event.getRawX();
                rawDownY = event.getRawY();
                directionUndecided = true;
                verticalScroll = true;
                downX = curX;
                downY = curY;
                lastX = curX;
                lastY = curY;
                downScrollY = getScrollY();
                // atTop is true when the finger lands inside the header's area: scrollY 200,
                // header 600 and y 350 give 550 <= 600.
                int y = (int) downY;
                updateAtTop(y, headerHeight, getScrollY());
                resetVelocityTracker();
                velocityTracker.addMovement(event);
                // Stops a running fling so the finger takes over from the current position.
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchBlocked) {
                    break;
                }
                ensureVelocityTracker();
                velocityTracker.addMovement(event);
                // Positive when the finger moves up, which scrolls the content up and collapses
                // the header.
                float dy = lastY - curY;
                if (directionUndecided) {
                    if (deltaX > touchSlop && deltaX > deltaY) {
                        directionUndecided = false;
                        verticalScroll = false;
                    } else if (deltaY > touchSlop && deltaY > deltaX) {
                        directionUndecided = false;
                        verticalScroll = true;
                    }
                }
                if (verticalScroll) {
                    if (deltaY > touchSlop && deltaY > deltaX) {
                        // Drags scroll the layout unless it is already fully collapsed; once
                        // collapsed, they move it only while the helper reports isTop().
                        if (!isScrolledToBottom() || scrollHelper.isTop()) {
                            if (viewPager != null) {
                                // Sets the disallow-intercept flag on the ViewPager and its
                                // ancestors so they do not take the vertical drag; the flag clears
                                // on the next DOWN.
                                viewPager.requestDisallowInterceptTouchEvent(true);
                            }
                            // Adding 0.5 before truncating rounds positive distances to the
                            // nearest pixel; scrollBy then clamps the result to the range.
                            scrollBy(0, (int) (dy + 0.5));
                            if (KGLog.isDebug()) {
                                KGLog.d("KtvScrollableLayout", "scrollBy");
                            }
                        }
                    }
                }
                lastX = curX;
                lastY = curY;
                rawX = event.getRawX();
                rawY = event.getRawY();
                rawDeltaX = (int) (rawX - rawDownX);
                rawDeltaY = (int) (rawY - rawDownY);
                // Past scrollMinY of vertical travel, moved is false only when horizontal travel
                // is under a tenth of the vertical: rawDeltaY 50 with rawDeltaX 3 gives false, and
                // with rawDeltaX 8 gives true. Under the threshold moved stays true.
                if (Math.abs(rawDeltaY) > scrollMinY) {
                    moved = !(0.1 * Math.abs(rawDeltaY) > Math.abs(rawDeltaX));
                } else {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (verticalScroll) {
                    if (deltaY > deltaX && deltaY > touchSlop) {
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        // Negated so that a positive value means the finger moved up; the value is
                        // in pixels per second, capped at maxFlingVelocity.
                        float velocityY = -velocityTracker.getYVelocity();
                        if (Math.abs(velocityY) > minFlingVelocity) {
                            flingDirection = velocityY > 0 ? 0 : 1;
                            // An upward fling is skipped when the header is already collapsed; a
                            // downward one always starts.
                            if (flingDirection != 0 || !isScrolledToBottom()) {
                                // The Y bounds are unlimited; scrollTo clamps each step, and
                                // computeScroll decides when to hand off or stop.
                                scroller.fling(0, getScrollY(), 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                                scroller.computeScrollOffset();
                                lastFlingY = getScrollY();
                                // Schedules a redraw so computeScroll runs and advances the fling.
                                invalidate();
                                if (KGLog.isDebug()) {
                                    KGLog.d("KtvScrollableLayout", "invalidate");
                                }
                            }
                        }
                        // When the gesture began over the header or the layout is not collapsed,
                        // children get a CANCEL instead of the UP while the helper reports
                        // isTop(), and an UP otherwise. The shared event's action is restored
                        // before the children's result is returned.
                        if (atTop || !isScrolledToBottom()) {
                            int action = event.getAction();
                            if (scrollHelper.isTop()) {
                                event.setAction(MotionEvent.ACTION_CANCEL);
                            } else {
                                event.setAction(MotionEvent.ACTION_UP);
                            }
                            boolean b = super.dispatchTouchEvent(event);
                            event.setAction(action);
                            if (KGLog.isDebug()) {
                                KGLog.d("KtvScrollableLayout", "setAction");
                            }
                            return b;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Only in this case is the children's result returned; otherwise the CANCEL falls
                // through to the normal dispatch below.
                if (verticalScroll && atTop && (deltaX > touchSlop || deltaY > touchSlop)) {
                    int action = event.getAction();
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    boolean b = super.dispatchTouchEvent(event);
                    event.setAction(action);
                    return b;
                }
                break;
        }

        // Every other event reaches the children here. Exceptions from them are printed and
        // swallowed, and returning true keeps this layout receiving the whole gesture whatever the
        // children answer.
        try {
            super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // On pause, fling with the last tracked velocity as if the finger had been lifted
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void setInitUp() {
        // Reuses the current gesture's deltas and tracker, only while a finger is down, so the
        // tracker is not read while it is still null.
        if (touching && verticalScroll) {
            // Mirrors the UP branch of dispatchTouchEvent but sends nothing to the children.
            if (deltaY > deltaX && deltaY > touchSlop) {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityY = -velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minFlingVelocity) {
                    flingDirection = velocityY > 0 ? 0 : 1;
                    if (flingDirection != 0 || !isScrolledToBottom()) {
                        scroller.fling(0, getScrollY(), 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                        scroller.computeScrollOffset();
                        lastFlingY = getScrollY();
                        invalidate();
                    }
                }
            }
        }
    }


    /**
     * On API 14 and above this returns the scroller's current velocity and ignores the arguments;
     * below that it returns distance over duration in integer pixels per millisecond, so 300 and
     * 150 give 2.
     */
    private int getScrollVelocity(int distance, int duration) {
        if (scroller == null) {
            return 0;
        }
        if (sdkVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return (int) scroller.getCurrVelocity();
        }
        return distance / duration;
    }


    @Override
    public void computeScroll() {
        // Runs during drawing after invalidate(); computeScrollOffset returns false once the fling
        // has ended or been forced to finish.
        if (scroller.computeScrollOffset()) {
            // Holds the scroller's position on this frame; the end position is getFinalY().
            int finalY = scroller.getCurrY();
            if (flingDirection == 0) {
                // Once the header is fully collapsed, the rest of the fling goes to the inner content
                if (isScrolledToBottom()) {
                    // Hands the rest of the fling to the helper: a final Y of 2400 at a current
                    // 600, in a 1500 ms fling 400 ms along, gives an offset of 1800 over 1100 ms.
                    int offset = scroller.getFinalY() - finalY;
                    int duration = getRemainingTime(scroller.getDuration(), scroller.timePassed());
                    scrollHelper.smoothScrollBy(getScrollVelocity(offset, duration), offset, duration);
                    scroller.forceFinished(true);
                    return;
                }
                // scrollTo clamps at maxScrollY, so once the clamp reaches it, a later frame finds
                // the layout collapsed and hands off.
                scrollTo(0, finalY);
            } else {
                if (scrollHelper.isTop()) {
                    // Applies only the scroller's change since the last frame: lastFlingY 500 and
                    // a current 440 move the layout up by 60. While the helper is not at its top,
                    // lastFlingY still advances, so that part of the fling is never applied to the
                    // layout.
                    int deltaY = finalY - lastFlingY;
                    scrollTo(0, getScrollY() + deltaY);
                    // Stops once the header is fully expanded.
                    if (currentScrollY <= minScrollY) {
                        scroller.forceFinished(true);
                        return;
                    }
                }
                // Keeps frames coming so the fling continues while waiting for the helper to reach
                // its top.
                invalidate();
            }
            lastFlingY = finalY;
        }
    }

    private int getRemainingTime(int duration, int timePassed) {
        return duration - timePassed;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Clamps the target into minScrollY..maxScrollY and scrolls only by the allowed part:
        // scrollY 550, dy 100 and max 600 give 50.
        int scrollY = getScrollY();
        int newScrollY = scrollY + dy;
        // 最大可以滑到maxY, 最小可以滑到minY
        newScrollY = newScrollY < maxScrollY ? newScrollY > minScrollY ? newScrollY : minScrollY : maxScrollY;
        int deltaY = newScrollY - scrollY;
        if (KGLog.isDebug()) {
            KGLog.d("KtvScrollableLayout", "scrollBy:" + deltaY);
        }
        // View.scrollBy calls scrollTo, so the override below also records the position and
        // notifies the listener.
        super.scrollBy(dx, deltaY);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Values at or above maxScrollY become maxScrollY, and values at or below minScrollY
        // become minScrollY.
        y = y < maxScrollY ? y > minScrollY ? y : minScrollY : maxScrollY;
        currentScrollY = y;
        if (scrollListener != null) {
            // The listener is told on every call, even when the clamped position equals the
            // current one.
            scrollListener.onScroll(y, maxScrollY);
        }
        if (KGLog.isDebug()) {
            KGLog.d("KtvScrollableLayout", "scrollTo:" + y);
        }
        super.scrollTo(x, y);
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        touching = false;
        if (velocityTracker != null) {
            // Recycled and nulled so the next DOWN obtains a fresh tracker.
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    private void updateAtTop(int y, int headerHeight, int scrollY) {
        atTop = y + scrollY <= headerHeight;
    }

    public boolean isScrolledToBottom() {
        // Exact equality with maxScrollY; before any scrollTo currentScrollY is 0, so with no
        // header (maxScrollY 0) this returns true.
        return currentScrollY == maxScrollY;
    }

    public int getMaxY() {
        return maxScrollY;
    }

    public void setMaxY(int maxY) {
        maxScrollY = maxY;
    }

    public void setScrollMinY(int scrollMinY) {
        this.scrollMinY = scrollMinY;
    }

    public interface TouchListener {

        /**
         * Receives every event, before any handling, while sliding is enabled.
         */
        void onTouch(MotionEvent ev);
    }

    public interface ScrollListener {

        /**
         * Called from scrollTo with the clamped position and the current maxScrollY.
         */
        void onScroll(int scrollY, int maxY);
    }
}
