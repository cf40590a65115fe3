/*
 * Builds the title bar in code, with no layout file: a vertical LinearLayout holding one
 * RelativeLayout row whose height is the common_title_bar_height dimension. Both constructors lead
 * to init, which creates every child once, so no getter returns null after construction. The row
 * has three pinned groups: a frame holding the back image at the left edge; a right group with the
 * two action images followed by the custom right slot; and a centre slot holding the title text.
 * Callers fill or style the bar through the getters, not through XML attributes.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;

/**
 * The pages' title bar: a back button (the home-as-up view holding the top-left image) at the
 * left, the title in the middle with a slot for a custom centre view, and at the right two action
 * images (more, menu; hidden until set) followed by a slot for custom views.
 */
public class CustomTopBar extends LinearLayout {

    private RelativeLayout titleBar;
    private FrameLayout homeAsUpView;
    private ImageView topLeftImage;
    private TextView titleTextView;
    private LinearLayout topCenterLayout;
    private LinearLayout topRightLayout;
    private ImageView actionMore;
    private ImageView actionMenu;
    private boolean skinEnable = true;

    public CustomTopBar(Context context) {
        // Passes no attributes on to the two-argument constructor, so init runs exactly once on
        // either path.
        this(context, null);
    }

    public CustomTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With vertical orientation the title row comes first, and any view later added to the bar
        // itself goes below the row.
        setOrientation(VERTICAL);
        init(context);
    }

    private void init(Context context) {
        // This one dimension sets both the row height and the square size of the back image and of
        // each action image, so changing it resizes them together.
        int height = getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
        titleBar = new RelativeLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        homeAsUpView = new FrameLayout(context);
        homeAsUpView.setId(generateViewId());
        topLeftImage = new ImageView(context);
        topLeftImage.setScaleType(ImageView.ScaleType.CENTER);
        topLeftImage.setImageResource(android.R.drawable.ic_media_previous);
        // The slot is height by height and centred in the frame; with the CENTER scale type the
        // drawable keeps its own size and is not stretched.
        homeAsUpView.addView(topLeftImage, new FrameLayout.LayoutParams(height, height, Gravity.CENTER));
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBar.addView(homeAsUpView, leftParams);

        topRightLayout = new LinearLayout(context);
        topRightLayout.setId(generateViewId());
        topRightLayout.setOrientation(HORIZONTAL);
        topRightLayout.setGravity(Gravity.CENTER_VERTICAL);
        actionMenu = new ImageView(context);
        actionMenu.setScaleType(ImageView.ScaleType.CENTER);
        // Both action images start GONE, so they take no width until a caller shows them; the
        // order they are added puts the menu image to the left of the more image.
        actionMenu.setVisibility(GONE);
        actionMore = new ImageView(context);
        actionMore.setScaleType(ImageView.ScaleType.CENTER);
        actionMore.setVisibility(GONE);
        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(HORIZONTAL);
        actions.addView(actionMenu, new LayoutParams(height, height));
        actions.addView(actionMore, new LayoutParams(height, height));
        LinearLayout right = new LinearLayout(context);
        right.setId(generateViewId());
        right.setOrientation(HORIZONTAL);
        // The actions come before the custom slot, so views put into topRightLayout appear to the
        // right of the action images, at the far right of the bar.
        right.addView(actions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        right.addView(topRightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleBar.addView(right, rightParams);

        topCenterLayout = new LinearLayout(context);
        topCenterLayout.setOrientation(HORIZONTAL);
        topCenterLayout.setGravity(Gravity.CENTER);
        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setSingleLine(true);
        titleTextView.setGravity(Gravity.CENTER);
        topCenterLayout.addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The slot is centred on the whole row rather than between the side groups, so the title
        // stays centred whatever their widths; since it is added last, it is drawn on top wherever
        // they meet.
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(topCenterLayout, centerParams);
    }

    /** The bar's row under the status bar padding. */
    public ViewGroup getTitleBar() {
        return titleBar;
    }

    public ViewGroup getHomeAsUpView() {
        return homeAsUpView;
    }

    public ImageView getTopLeftImage() {
        return topLeftImage;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ViewGroup getTopCenterLayout() {
        return topCenterLayout;
    }

    public ViewGroup getTopRightLayout() {
        return topRightLayout;
    }

    public ImageView getActionMore() {
        return actionMore;
    }

    public ImageView getActionMenu() {
        return actionMenu;
    }

    /** Whether a skin change may restyle the bar. */
    public void setSkinEnable(boolean enable) {
        skinEnable = enable;
    }
}
