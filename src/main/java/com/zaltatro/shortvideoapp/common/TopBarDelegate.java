/*
 * Controls the CustomTopBar in a page's root view: its title, backgrounds, back arrow, action
 * icons and extra right-side views. attachView must run first, since it finds the bar, optionally
 * fits it to the status bar, shows the back arrow and sends back clicks to a custom listener or to
 * the activity's back handling. Before that, or when the layout has no bar, each method that
 * changes the bar does nothing.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;

public class TopBarDelegate extends BaseDelegate {
    private CustomTopBar topBar;
    private TopBarClickListener backClickListener;
    /**
     * Field initializers run after the BaseDelegate constructor, so getActivity() is called only
     * after super(host) has run.
     */
    private int titleBarHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.common_title_bar_height);
    /**
     * When true, attachView passes the bar to DisplayUtils.fitStatusBar.
     */
    private boolean fitStatusBar;

    /**
     * Marker subtype of View.OnClickListener; setBackClickListener accepts only this type.
     */
    public interface TopBarClickListener extends View.OnClickListener {

    }

    public TopBarDelegate(Activity host, boolean isFixed) {
        super(host);
        this.fitStatusBar = isFixed;
    }


    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        // The cast assumes the top_bar_layout view is a CustomTopBar; if the view is absent,
        // topBar stays null and the delegate does nothing.
        topBar = (CustomTopBar) rootView.findViewById(R.id.top_bar_layout);
        applyStatusBarPadding();
        if (topBar != null) {
            topBar.getHomeAsUpView().setVisibility(View.VISIBLE);
            // backClickListener is read at click time, so a listener set after attachView still
            // takes effect.
            topBar.getHomeAsUpView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backClickListener != null) {
                        backClickListener.onClick(v);
                    } else {
                        goBack();
                    }
                }
            });
        }
    }

    private void applyStatusBarPadding() {
        // Runs only when the bar exists and the constructor asked for status-bar fitting.
        if (topBar != null && fitStatusBar && mActivity != null) {
            DisplayUtils.fitStatusBar(topBar, mActivity);
        }
    }

    public void setBackgroundResource(int res) {
        if (topBar != null) {
            topBar.setBackgroundResource(res);
            // Both the outer bar and its inner title bar get the resource, whereas
            // setBackgroundDrawable sets only the outer bar.
            topBar.getTitleBar().setBackgroundResource(res);
        }
    }

    /**
     * 设置顶部栏的背景图
     */
    public void setBackgroundDrawable(Drawable drawable) {
        if (topBar != null) {
            topBar.setBackground(drawable);
        }
    }

    public void setTitle(String title) {
        if (topBar != null) {
            topBar.getTitleTextView().setText(title);
        }
    }

    public void setActionMore(int res, View.OnClickListener listener) {
        if (topBar != null) {
            Drawable drawable = null;
            // Resource id 0 means no drawable: the icon is cleared, the listener is still set, and
            // visibility is left unchanged instead of being forced to VISIBLE.
            if (res != 0) {
                drawable = getActivity().getResources().getDrawable(res);
            }

            ImageView actionMore = topBar.getActionMore();
            if (actionMore != null) {
                // The icon is centered without scaling here; setActionMenu sets no scale type.
                actionMore.setScaleType(ImageView.ScaleType.CENTER);
                actionMore.setImageDrawable(drawable);
                actionMore.setOnClickListener(listener);
                if (res != 0) {
                    actionMore.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setActionMoreVisibility(int visibility) {
        if (topBar != null) {
            View actionMore = topBar.getActionMore();
            if (actionMore != null) {
                actionMore.setVisibility(visibility);
            }
        }
    }

    public void setActionMenuVisibility(int visibility) {
        if (topBar != null) {
            View actionMenu = topBar.getActionMenu();
            if (actionMenu != null) {
                actionMenu.setVisibility(visibility);
            }
        }
    }

    public void setActionMenu(int res, View.OnClickListener listener) {
        if (topBar != null) {
            Drawable drawable = null;
            if (res != 0) {
                drawable = getActivity().getResources().getDrawable(res);
            }

            ImageView actionMenu = topBar.getActionMenu();
            if (actionMenu != null) {
                actionMenu.setImageDrawable(drawable);
                actionMenu.setOnClickListener(listener);
                if (res != 0) {
                    actionMenu.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setTopLeftImage(int res, View.OnClickListener listener) {
        if (topBar != null) {
            Drawable drawable = null;
            if (res != 0) {
                drawable = getActivity().getResources().getDrawable(res);
            }

            ImageView actionMenu = topBar.getTopLeftImage();
            // res 0 clears the image; visibility is not touched here.
            actionMenu.setImageDrawable(drawable);
            actionMenu.setOnClickListener(listener);
        }
    }

    public void setTopLeftImageResource(int res) {
        if (topBar != null) {
            Drawable drawable = null;
            if (res != 0) {
                drawable = getActivity().getResources().getDrawable(res);
            }

            ImageView actionMenu = topBar.getTopLeftImage();
            actionMenu.setImageDrawable(drawable);
        }
    }


    public void setHomeAsUpVisibility(int visibility) {
        if (topBar != null) {
            topBar.getHomeAsUpView().setVisibility(visibility);
        }
    }

    /**
     * 设置标题颜色
     */
    public void setTitleColor(int color) {
        if (topBar != null) {
            // color is a color resource id, not an ARGB value; it is resolved through the
            // activity's resources before use.
            int c = getActivity().getResources().getColor(color);
            topBar.getTitleTextView().setTextColor(c);
        }
    }

    public void addTopRightView(View topRightView) {
        if (topBar != null && topRightView != null) {
            ViewGroup topRightLayout = topBar.getTopRightLayout();
            // A view that already has a parent is detached first, because ViewGroup.addView throws
            // when the child already has a parent.
            ViewGroup parent = (ViewGroup) topRightView.getParent();
            if (parent != null) {
                parent.removeView(topRightView);
            }

            // Each added view is at least fx_common_50dp wide, wraps its width and fills the bar's
            // height.
            topRightView.setMinimumWidth(getActivity().getResources().getDimensionPixelSize(R.dimen.fx_common_50dp));
            topRightLayout.addView(topRightView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    protected void goBack() {
        // Does nothing when isHostInvalid() reports true.
        if (!isHostInvalid()) {
            getActivity().onBackPressed();
        }
    }

    public void setBackClickListener(TopBarClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    /**
     * Null before attachView or when the layout has no bar.
     */
    public CustomTopBar getTopBar() {
        return topBar;
    }

}
