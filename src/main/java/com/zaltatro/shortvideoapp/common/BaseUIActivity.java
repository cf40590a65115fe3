/*
 * Wraps each page's content in a shared frame with a top bar, unless the theme turns the bar off.
 * initTopBar reads the theme once and builds the frame. The content setters call it first, put the
 * page view into the frame's container and give the frame to the window. The top bar setters, show
 * and hide, and the sliding overrides also call it, so they work before any content is set, and
 * the bar methods do nothing when no bar was built. Subclasses steer it through hooks such as
 * isSwipeBackEnabled, isImmersiveMode, onNavigateBack and isDragRootView.
 */
package com.zaltatro.shortvideoapp.common;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.fanxing.shortvideo.widget.DragViewGroup;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.utils.DeviceUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;

/**
 * 此基类处理了公共标题栏
 */
public abstract class BaseUIActivity extends BaseActivity {

    /**
     * Read by position in initTopBar: index 0 shows the bar (default true) and index 1 lets
     * content draw under it (default false), so reordering the array changes what each getBoolean
     * reads.
     */
    private static final int[] TOP_BAR_ATTRS = {R.attr.fx_topBar, R.attr.fx_topBarOverlay,
            android.R.attr.windowBackground, android.R.attr.windowTranslucentStatus};

    View contentView;
    /**
     * The frame's ui_container holding the page view; it stays null when the theme hides the bar,
     * which is how addContentView tells the two layouts apart.
     */
    ViewGroup containerView;
    DragViewGroup dragRootLayout;
    private CustomTopBar topBar;
    /**
     * Set after the first initTopBar, even when no bar is built, so the theme is read and the
     * frame inflated only once.
     */
    private boolean initialized;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // requestWindowFeature only works before content is set, hence onCreate; a failure is
        // swallowed so the page still opens without the overlay.
        if (DeviceUtils.supportsActionModeOverlay()) {
            try {
                // 10: Window.FEATURE_ACTION_MODE_OVERLAY
                requestWindowFeature(10);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void overrideExitTransition() {
        overridePendingTransition(R.anim.fx_slide_right_in, R.anim.fx_slide_right_out);
    }

    @Override
    public void finish() {
        // The transition override must come right after super.finish to replace the animation of
        // that finish.
        super.finish();
        if (isExitAnimationEnabled()) {
            overrideExitTransition();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout root's params; the next overload gives the
        // view MATCH_PARENT both ways.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

        // With a bar, contentView already holds the frame here, so the page view goes into
        // containerView and the frame becomes the window content; on a first call without a bar,
        // the page view is stored and set itself.
        initTopBar();
        if (contentView != null) {
            containerView.removeAllViews();
            containerView.addView(view, params);
        } else {
            contentView = view;
        }
        super.setContentView(contentView, params);

        onContentReady();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        initTopBar();
        if (containerView != null) {
            containerView.addView(view, params);
        } else {
            contentView = view;
        }

        // The frame goes to the window only while it has no parent, so a later addContentView adds
        // its view to the container without adding the frame twice.
        if (containerView == null || contentView.getParent() == null) {
            super.addContentView(contentView, params);
        }

        onContentReady();
    }

    private void initTopBar() {
        if (initialized) {
            return;
        }
        TypedArray a = obtainStyledAttributes(TOP_BAR_ATTRS);
        boolean showTopBar = a.getBoolean(0, true);
        boolean topBarOverlay = a.getBoolean(1, false);
        boolean isTranslucent = a.getBoolean(3, false);
        a.recycle();

        if (showTopBar) {
            contentView = (ViewGroup) getLayoutInflater().inflate(
                    isDragRootView() ? R.layout.fx_base_ui_drag_layout : R.layout.fx_base_ui_layout, null);
            if (isDragRootView()) {
                dragRootLayout = (DragViewGroup) contentView.findViewById(R.id.ui_drag_root_layout);
            }

            final ViewGroup containerView = (ViewGroup) contentView.findViewById(R.id.ui_container);
            topBar = (CustomTopBar) contentView.findViewById(R.id.top_bar_layout);

            topBar.getHomeAsUpView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigateBack();
                }
            });

            // Copies a title set earlier, since setTitle skips the bar while topBar is still null.
            topBar.getTitleTextView().setText(getTitle());

            // Without overlay the container sits below the bar; with overlay it keeps its place
            // and draws under it. The cast needs the container's parent to be a RelativeLayout.
            if (!topBarOverlay) {
                RelativeLayout.LayoutParams containerViewParams = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
                containerViewParams.addRule(RelativeLayout.BELOW, R.id.top_bar_layout);
                containerView.setLayoutParams(containerViewParams);
            }

            DisplayUtils.fitStatusBar(topBar, this);

            this.containerView = containerView;
        }

        initialized = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Read here, after the subclass's onCreate, so its own state decides. Only turns the
        // gesture off, so a page that set it itself keeps its choice.
        if (!isSwipeBackEnabled()) {
            disableSlidingMenu();
        }
        // Only adds FLAG_TRANSLUCENT_STATUS, letting the window draw under the status bar; nothing
        // here clears it.
        if (isImmersiveMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseFacade();
    }

    /**
     * Whether the swipe-back gesture finishes this page.
     */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Whether the page draws under a translucent status bar.
     */
    protected boolean isImmersiveMode() {
        return false;
    }

    /**
     * What the top bar's back button does.
     */
    protected void onNavigateBack() {
        onBackPressed();
    }

    /**
     * Releases the page's presenter facade when the page is destroyed; a page that owns one
     * overrides this.
     */
    protected void releaseFacade() {
    }

    /**
     * 创建完成content的回调
     **/
    protected void onContentReady() {

    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // topBar is null before initTopBar runs and when the theme hides the bar; then only the
        // activity title changes.
        if (this.topBar != null) {
            this.topBar.getTitleTextView().setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (this.topBar != null) {
            this.topBar.getTitleTextView().setText(titleId);
        }
    }

    public void setTitleTextColor(int resId) {
        if (this.topBar != null) {
            // resId is a color resource resolved here; passing a raw color value would have it
            // treated as a resource id.
            this.topBar.getTitleTextView().setTextColor(getResources().getColor(resId));
        }
    }

    public void setTopLeftImage(int resId){
        if (this.topBar != null) {
            this.topBar.getTopLeftImage().setBackgroundResource(resId);
        }
    }

    public void hideActionBar() {
        initTopBar();
        if (this.topBar == null) {
            return;
        }
        // Already hidden: return, so the animation does not replay.
        if (this.topBar.getVisibility() == View.GONE) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fx_hide_to_top);
        // 200 ms overrides the animation file's duration; it is attached before the visibility
        // change so it plays as the bar goes.
        animation.setDuration(200);

        this.topBar.setAnimation(animation);

        this.topBar.setVisibility(View.GONE);
    }

    public void showActionBar() {
        initTopBar();
        if (this.topBar == null) {
            return;
        }
        if (this.topBar.getVisibility() == View.VISIBLE) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fx_show_from_top);
        animation.setDuration(200);

        this.topBar.setAnimation(animation);

        this.topBar.setVisibility(View.VISIBLE);
    }

    public void setTopRightView(View view) {
        setTopRightView(view, null);
    }

    public void setTopRightView(View view, ViewGroup.LayoutParams params) {
        initTopBar();
        if (view != null && topBar != null) {
            // Default params are WRAP_CONTENT and centered. removeAllViews keeps one view in the
            // slot, so each call replaces the last; a null view leaves it unchanged.
            if (params == null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                params = layoutParams;
            }
            topBar.getTopRightLayout().removeAllViews();
            topBar.getTopRightLayout().addView(view, params);
        }
    }

    /**
     * 设置顶部中间的View
     *
     * @param view 自定义的View
     */
    public void setTopCenterView(View view) {
        setTopCenterView(view, null);
    }


    public void setTopCenterView(View view, ViewGroup.LayoutParams params) {
        initTopBar();
        if (view != null && topBar != null) {
            if (params == null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params = layoutParams;
            }
            topBar.getTopCenterLayout().removeAllViews();
            topBar.getTopCenterLayout().addView(view, params);
        }
    }

    @Override
    public void setSlidingTouchMode(int mode) {
        // Builds the frame before the base class's sliding change, so these calls work before any
        // setContentView.
        initTopBar();
        super.setSlidingTouchMode(mode);
    }

    @Override
    public void setSlidingEnabled(boolean enabled) {
        initTopBar();
        super.setSlidingEnabled(enabled);
    }

    @Override
    public void addSlidingIgnoredView(View view) {
        initTopBar();
        super.addSlidingIgnoredView(view);
    }

    @Override
    public void removeIgnoredView(View view) {
        initTopBar();
        super.removeIgnoredView(view);
    }

    @Override
    public View getContentView() {
        // With a bar this is the container holding the page view, not the whole frame.
        return containerView == null ? contentView : containerView;
    }

    public void setDisplayHomeAsUpEnabled(boolean show) {
        initTopBar();
        if (topBar != null) {
            topBar.getHomeAsUpView().setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public CustomTopBar getTopBar() {
        return this.topBar;
    }

    public DragViewGroup getDragRootLayout() {
        return dragRootLayout;
    }

    /**
     * Returning true picks the drag layout; initTopBar reads it once, so a later change has no
     * effect.
     */
    public boolean isDragRootView() {
        return false;
    }
}
