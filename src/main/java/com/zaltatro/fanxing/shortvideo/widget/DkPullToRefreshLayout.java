/*
 * Wraps a content pager and a status label, and handles vertical drags before the children see
 * them. When top refresh is enabled, a downward drag slides a loading image in from above and
 * triggers onRefresh if released past refreshThreshold. When bottom refresh is enabled, an upward
 * drag moves the content up; on release it settles at 0 or -slideRange and onPullUpReleased is
 * called. onMeasure sets bottom margins and slideRange from the screen's aspect ratio. The host
 * must call setRefreshing(false) to end a refresh and finishRefresh() to allow another pull-up.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

/**
 * 支持下拉刷新和上拉移动内容的布局。
 */
public class DkPullToRefreshLayout extends FrameLayout {

    private static final String TAG = DkPullToRefreshLayout.class.getSimpleName();

    /**
     * Replaced by 100dp in init().
     */
    private int refreshThreshold = 400;
    /**
     * The distance the content can move up. onMeasure assigns it only when a bottom margin
     * actually changes.
     */
    private int slideRange;
    private int tabBarHeight;

    private float downX;
    private float downY;
    /**
     * 0 while idle and 2 once this layout has claimed a drag; no other values are used.
     */
    private int pullState;
    private int touchSlop;

    private boolean canRefreshTop = false;
    private boolean canRefreshBottom = false;
    private boolean refreshing = false;
    private boolean singlePlayer = false;
    private boolean loopMode = false;
    private RefreshListener refreshListener;

    private SimpleDraweeView loadingImage;
    private Animatable loadingAnimatable;
    private View contentView;
    private TextView statusText;
    /**
     * Set when a pull-up is released and cleared only by finishRefresh(). While it is set, upward
     * drags are ignored.
     */
    private boolean settling;
    /**
     * Whether the content last settled at -slideRange; this decides which direction moveContent
     * accepts.
     */
    private boolean pulledUp;

    public interface RefreshListener {
        void onRefresh();

        void onPullUpReleased();
    }

    public DkPullToRefreshLayout(Context context) {
        this(context, null);
    }

    public DkPullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DkPullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        refreshThreshold = DisplayUtils.dip2px(getContext(), 100);
        tabBarHeight = (int) getResources().getDimension(R.dimen.fx_homepage_tabbar_height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views must be among the inflated children, because setSinglePlayer and onMeasure
        // use them without checking.
        contentView = findViewById(R.id.fx_sv_player_viewpager);
        statusText = (TextView) findViewById(R.id.fx_sv_load_status_tv);
    }

    /**
     * Assumes FrameLayout.LayoutParams. The new margin takes effect only at the next layout.
     */
    private void setBottomMargin(View v, int margin) {
        ((FrameLayout.LayoutParams) v.getLayoutParams()).bottomMargin = margin;
    }

    private int getBottomMargin(View v) {
        return ((FrameLayout.LayoutParams) v.getLayoutParams()).bottomMargin;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 下拉转菊花控件
        if (loadingImage == null) {
            loadingImage = new SimpleDraweeView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    DisplayUtils.dip2px(getContext(), 40),
                    DisplayUtils.dip2px(getContext(), 40));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            layoutParams.topMargin = -DisplayUtils.dip2px(getContext(), 40);
            loadingImage.setImageResource(R.drawable.dk_loading_clip_001);
            loadingImage.setVisibility(GONE);
            addView(loadingImage, layoutParams);
        }
    }

    public void setSinglePlayer(boolean singlePlayer) {
        this.singlePlayer = singlePlayer;
        if (this.singlePlayer) {
            setBottomMargin(contentView, 0);
        }
    }

    public void setLoopMode(boolean enable) {
        loopMode = enable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 长屏（高宽比不小于1.9）时为底部导航栏留出空间
        int oldHeight;
        // Height over width. For example, 1080x2160 gives 2.0 and counts as long, while 1080x1920
        // gives about 1.78 and does not.
        float aheadRatio = 1f * MeasureSpec.getSize(heightMeasureSpec) * 1f / MeasureSpec.getSize(widthMeasureSpec);
        boolean relayout = false;
        // In single-player mode only the label moves, and slideRange is one tab-bar height either
        // way. Otherwise, long screens give the content a tab-bar margin with the label one tab
        // bar above it, and short screens give the content no margin and a slideRange of two
        // tab-bar heights.
        if (singlePlayer) {
            oldHeight = getBottomMargin(statusText);
            if (aheadRatio >= 1.9f) {
                if (oldHeight != tabBarHeight) {
                    setBottomMargin(statusText, tabBarHeight);
                    relayout = true;
                    slideRange = tabBarHeight;
                }
            } else {
                if (oldHeight != 0) {
                    setBottomMargin(statusText, 0);
                    relayout = true;
                    slideRange = tabBarHeight;
                }
            }
        } else {
            oldHeight = getBottomMargin(contentView);
            if (aheadRatio >= 1.9f) {
                if (oldHeight != tabBarHeight) {
                    setBottomMargin(contentView, tabBarHeight);
                    setBottomMargin(statusText, tabBarHeight * 2);
                    slideRange = tabBarHeight;
                    relayout = true;
                }
            } else {
                if (oldHeight != 0) {
                    setBottomMargin(contentView, 0);
                    setBottomMargin(statusText, tabBarHeight);
                    slideRange = tabBarHeight * 2;
                    relayout = true;
                }
            }
        }
        if(relayout){
            // The margins are changed while measuring, so a fresh layout is posted to run after
            // the current pass.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 未开启上下拉或正在刷新时，不处理拖动
        if (!canRefreshTop && !canRefreshBottom)
            return super.dispatchTouchEvent(ev);
        if (refreshing)
            return super.dispatchTouchEvent(ev);

        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        // Uses downY from the latest ACTION_DOWN; on the down event itself the value is not used.
        boolean pullAllow = Math.abs(downY - y) >= touchSlop;

        if (action == MotionEvent.ACTION_DOWN) {
            Logger.debug(TAG, "action down");
            downX = x;
            downY = y;
            pullState = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // The first move past touchSlop claims the drag and chooses its direction. For
            // example, with a touch slop of 24px, a 30px downward move starts a pull-down.
            if (pullAllow && pullState == 0) {
                if (y-downY > 0 && canRefreshTop) {
                    Logger.debug(TAG, "start pulldown");
                    pullState = 2;
                    pullDown(y - downY);
                } else if (y-downY < 0 && canRefreshBottom && !settling) {
                    Logger.debug(TAG, "start pullup");
                    pullState = 2;
                    moveContent(y-downY);
                }
            }
            // Once a drag is claimed, each move is consumed and not passed to the children. The
            // direction can still change mid-drag as the finger crosses its start point.
            if (pullState == 2) {
                if (y-downY > 0 && canRefreshTop) {
                    Logger.debug(TAG, "pulldown move");
                    pullDown(y-downY);
                    return true;
                } else if (y-downY < 0 && canRefreshBottom && !settling) {
                    Logger.debug(TAG, "pullup move");
                    moveContent(y-downY);
                    return true;
                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (pullState == 2) {
                if (canRefreshTop) {
                    // For example, at density 3 the threshold is 300px: releasing 320px below the
                    // start refreshes, while 250px only hides the loader.
                    if (y-downY >= refreshThreshold) {
                        Logger.debug(TAG, "pull to refresh");
                        startRefresh();
                    } else {
                        Logger.debug(TAG, "pull fail");
                        resetLoadingView();
                    }
                }
                // Runs when top refresh is off, or when the drag ended above its start point.
                if (canRefreshBottom && (!canRefreshTop || y - downY < 0)) {
                    settling = true;
                    // Snaps to the nearer end. With slideRange 150, a translation of -80 is past
                    // -75 and settles at -150.
                    if (contentView.getTranslationY() > -slideRange / 2) {
                        moveContent(0);
                        pulledUp = false;
                    } else {
                        moveContent(-slideRange);
                        pulledUp = true;
                    }
                    if (refreshListener != null) {
                        refreshListener.onPullUpReleased();
                    }
                }
                pullState = 0;
                // The children get a cancel copy instead of the up event, so the drag does not
                // reach them as a release. The copy is recycled after dispatch.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                boolean handled = super.dispatchTouchEvent(cancel);
                cancel.recycle();
                return handled;
            }
            pullState = 0;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            if (pullState == 2) {
                resetLoadingView();
                // Restores the content to its last settled position.
                contentView.setTranslationY(pulledUp ? -slideRange : 0);
            }
            pullState = 0;
            Logger.debug(TAG, "cancel");
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCanRefreshTop(boolean enable) {
        Logger.debug(TAG, "canRefreshTop: " + enable);
        canRefreshTop = enable;
    }

    public void setCanRefreshBottom(boolean enable) {
        canRefreshBottom = enable;
    }

    /**
     * Passing false ends a refresh and allows drags again; the loader is hidden either way.
     */
    public void setRefreshing(boolean b) {
        refreshing = b;
        resetLoadingView();
    }

    private void startRefresh() {
        // Set before the image loads, so further drags are ignored from the moment of release.
        refreshing = true;
        ImageLoader.setResourceImageWithController(loadingImage,
                R.drawable.dk_loading_pulltorefresh,
                new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object extra, Animatable animatable) {
                        super.onFinalImageSet(id, extra, animatable);
                        if (animatable != null) {
                            animatable.start();
                        }
                        // Kept so resetLoadingView can stop it.
                        loadingAnimatable = animatable;
                    }
                },
                DisplayUtils.dip2px(getContext(), 40),
                DisplayUtils.dip2px(getContext(), 40));
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Stops the animation, puts back the first static frame, and hides the image at its start
     * position.
     */
    private void resetLoadingView() {
        if (loadingAnimatable != null && loadingAnimatable.isRunning()) {
            loadingAnimatable.stop();
        }
        if (loadingImage != null) {
            loadingImage.setImageResource(R.drawable.dk_loading_clip_001);
            loadingImage.setTranslationY(0);
            loadingImage.setVisibility(GONE);
        }
    }

    private void pullDown(float offset) {
        // Clamps the slide: with a 300px threshold, a 450px drag still moves the image by only
        // 300px.
        if (offset >= refreshThreshold) {
            offset = refreshThreshold;
        }
        if (loadingImage != null) {
            if (loadingImage.getVisibility() != VISIBLE) {
                loadingImage.setVisibility(VISIBLE);
            }
            loadingImage.setTranslationY(offset);
        }
    }

    public void moveContent(float offset) {
        // The content moves down only after it has settled up, and moves up (or back to 0) only
        // while it has not. In both directions the offset is clamped to slideRange.
        if (pulledUp && offset > 0) {
            if (offset > slideRange)
                offset = slideRange;
            if (contentView != null && offset != 0) {
                contentView.setTranslationY(offset);
            }
        } else if (!pulledUp && offset <= 0) {
            if (offset <= -slideRange)
                offset = -slideRange;
            if (contentView != null) {
                contentView.setTranslationY(offset);
            }
        }
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Returns the content to 0 and clears both pull-up flags, so upward drags are accepted again.
     * It does not clear refreshing.
     */
    public void finishRefresh() {
        contentView.setTranslationY(0);
        settling = false;
        pulledUp = false;
    }

    public void setLoadingText(String text) {
        // Null or empty text leaves the current label unchanged.
        if (statusText != null && !TextUtils.isEmpty(text))
            statusText.setText(text);
    }
}
