/*
 * Builds a row of equal-width tabs from a list of tab entities and keeps one of them selected.
 * setupTabBar inflates one item per entity, stores a view holder as the item's plain tag and the
 * entity under a keyed tag, and wires a click listener. A click asks the OnMainTabClickListener
 * whether to select. On yes, the theme is applied and the selection moves. The selected tab then
 * trades its click listener for a touch listener that feeds a gesture detector, so taps on it
 * become a single-tap reselection or a double-tap callback. indicateBg and the style attributes
 * are read while building, so they must be in place before setupTabBar.
 */
package com.zaltatro.shortvideoapp.module.homepage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.RedPointEventView;
import com.zaltatro.fanxing.shortvideo.utils.GlobalState;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabBar extends LinearLayout {
    /**
     * Read from the style attribute in the constructor; when true, text tabs place their indicator
     * below the label with a 2dp gap instead of at the bottom of the item.
     */
    private boolean belowLabel = false;
    /**
     * When true, every tab except the last shows its divider.
     */
    private boolean showHoriDivider = false;
    private LayoutInflater inflater;
    private OnMainTabClickListener tabClickListener;
    /**
     * Copy of the entities given to setupTabBar, in the same order as the child views it appends;
     * selectEntity turns an entity into a child index through it.
     */
    private List<FragTabClassifyEntity> tabEntities;
    /**
     * Item view of the entity whose id is 5, or null if there is none; if several entities have
     * that id, the last one wins.
     */
    private View recordBtnView;
    /**
     * Drawable resource for each tab's indicator; 0 leaves the layout's own indicator background.
     */
    private int indicateBg;

    public View getRecordBtnView() {
        return recordBtnView;
    }

    public FragmentTabBar(Context context) {
        this(context, null);
    }

    public FragmentTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FragmentTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(getContext());
        tabEntities = new ArrayList<>();
        // Both flags default to false when attrs is null or the attribute is missing.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.dk_tabbar, defStyle, 0);
        belowLabel = attributes.getBoolean(R.styleable.dk_tabbar_below_label, false);
        showHoriDivider = attributes.getBoolean(R.styleable.dk_tabbar_show_hori_divier, false);
        attributes.recycle();
    }

    public void setupTabBar(List<FragTabClassifyEntity> mainTabEntities) {
        // An empty list returns before tabEntities is cleared, so the current tabs stay as they
        // are.
        if (mainTabEntities.isEmpty()) {
            return;
        }

        tabEntities.clear();
        tabEntities.addAll(mainTabEntities);
        for (int i = 0; i < mainTabEntities.size(); i++) {

            // Inflated without a parent, so the zero-width, weight-1 params below give every tab
            // an equal share of the bar's width.
            View itemView = inflater.inflate(R.layout.sv_main_frame_tab_item, null);
            TabViewHolder holder = new TabViewHolder(itemView);
            itemView.setTag(holder);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            if(indicateBg != 0) {
                Drawable drawable = getResources().getDrawable(indicateBg);
                if (drawable != null) {
                    holder.indicatorView.setBackground(drawable);
                }
            }

            FragTabClassifyEntity mainTabEntity = mainTabEntities.get(i);
            // An icon id above 0 wins over a name id: the tab shows only the icon and hides its
            // indicator. If neither id is above 0, the layout's default visibilities stay.
            if (mainTabEntity.getFragTabIconResId() > 0) {
                holder.titleView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(mainTabEntity.getFragTabIconResId());
                holder.indicatorView.setVisibility(GONE);
            } else if (mainTabEntity.getFragTabNameResId() > 0) {
                holder.iconView.setVisibility(View.GONE);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(mainTabEntity.getFragTabNameResId());

                // The red point gets a one-element config list only when the entity carries a
                // non-empty config.
                if(!TextUtils.isEmpty(mainTabEntity.getRedPointConfig())) {
                    List<String> configList = new ArrayList<>();
                    configList.add(mainTabEntity.getRedPointConfig());
                    holder.redPointView.setConfigs(configList);
                }

                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.indicatorView.getLayoutParams();
                if (belowLabel) {
                    // Passing 0 removes the bottom alignment, leaving only the BELOW rule to place
                    // the indicator.
                    linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    linearParams.addRule(RelativeLayout.BELOW, R.id.tab_label);
                    linearParams.topMargin = DisplayUtils.dip2px(getContext(), 2);
                } else {
                    linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                }
            }

            if (showHoriDivider && i < mainTabEntities.size() - 1) {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            if (mainTabEntity.getId() == 5) {
                recordBtnView = itemView;
            }
            // The entity is kept under this keyed tag, apart from the holder in the plain tag; the
            // click and double-tap paths read it back from here.
            itemView.setTag(R.layout.sv_main_frame_tab_item, mainTabEntity);
            addView(itemView, layoutParams);

            // Every tab starts with the click listener; only after a selection does
            // updateTabListeners give one tab the touch listener.
            itemView.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Selection runs first, then the listeners move, so the clicked tab switches to touch
     * handling. Nothing moves when shouldSelectTab declined the selection.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onTabClicked(v);
            if (v.isSelected()) {
                updateTabListeners(v);
            }
        }
    };

    //更新底部导航点击
    private void updateTabListeners(View view) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            // The given view gets the touch listener and loses its click listener; every other
            // child goes back to click handling, so the previously selected tab becomes clickable
            // again.
            if (childView != view) {
                childView.setOnClickListener(itemClickListener);
                childView.setOnTouchListener(null);
            } else {
                childView.setOnClickListener(null);
                childView.setOnTouchListener(touchListener);
            }
        }
    }

    /**
     * Tab whose touch listener fired last; the gesture callbacks receive only the event, so they
     * act on this view.
     */
    private View touchedView;
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchedView = v;
            gestureDetector.onTouchEvent(event);
            // Returning true consumes the whole touch stream of the selected tab, so all its taps
            // go through the gesture detector.
            return true;
        }
    };

    /**
     * With a double-tap listener attached, a single tap is reported only after the double-tap
     * timeout expires, so reselecting the current tab reacts with a short delay.
     */
    private GestureDetector gestureDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    //单击 选择
                    onTabClicked(touchedView);
                    return super.onSingleTapConfirmed(e);
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Reached only for the tab holding the touch listener; the callback is skipped
                    // when no listener is set or the tag holds no entity.
                    FragTabClassifyEntity mainTabEntity = (FragTabClassifyEntity) touchedView.getTag(R.layout.sv_main_frame_tab_item);
                    if (tabClickListener != null && mainTabEntity != null) {
                        tabClickListener.onTabDoubleTap(mainTabEntity);
                    }
                    return super.onDoubleTap(e);
                }
            }
    );

    private void onTabClicked(View view) {
        // index is the child position, which matches the entity's position in tabEntities for tabs
        // built by setupTabBar.
        int index = this.indexOfChild(view);
        FragTabClassifyEntity mainTabEntity = (FragTabClassifyEntity) view.getTag(R.layout.sv_main_frame_tab_item);
        if (tabClickListener != null) {
            // A false answer leaves the theme and the selection untouched; callers check
            // isSelected afterwards to decide whether to move the listeners.
            if (tabClickListener.shouldSelectTab(mainTabEntity, index)) {
                applyTheme(mainTabEntity.getThemeId());
                updateSelectedState(view);
            }
        } else {
            // With no listener set, every click selects.
            applyTheme(mainTabEntity.getThemeId());
            updateSelectedState(view);
        }
    }

    /**
     * Follows the same path as a user click, including the shouldSelectTab check and the listener
     * move; for an index outside the children, getChildAt returns null and nothing happens.
     */
    public void selectTabAt(int tabIndex) {
        View tabView = getChildAt(tabIndex);
        if (tabView != null) {
            onTabClicked(tabView);
            if (tabView.isSelected()) {
                updateTabListeners(tabView);
            }
        }
    }

    public void applyEntityTheme(FragTabClassifyEntity mainTabEntity) {
        applyTheme(mainTabEntity.getThemeId());
    }

    /**
     * Only ids 1 to 4 change anything; other ids leave colors and background as they are. The
     * bar's own background is set inside the child loop, so with no children it is left unchanged.
     * For id 1 it is black when GlobalState.enabled is set and transparent otherwise.
     */
    public void applyTheme(int themeId) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            TabViewHolder holder = (TabViewHolder) view.getTag();
            if (themeId == 1) {
                holder.titleView.setTextColor(getResources().getColorStateList(R.color.sv_theme_homepage_bottom_bar_white_selector));
                if(GlobalState.enabled) {
                    setBackground(new ColorDrawable(getResources().getColor(R.color.fx_black)));
                }else {
                    setBackground(new ColorDrawable(getResources().getColor(R.color.fx_transparent)));
                }
            }else if(themeId == 2){
                holder.titleView.setTextColor(getResources().getColorStateList(R.color.sv_theme_homepage_bottom_bar_black_selector));
                setBackground(getResources().getDrawable(R.drawable.dk_homepage_bottom_tabbar_theme_white_bg));
            } else if (themeId == 3) {
                holder.titleView.setTextColor(getResources().getColorStateList(R.color.sv_theme_homepage_top_bar_white_selector));
                setBackground(new ColorDrawable(getResources().getColor(R.color.fx_transparent)));
            } else if (themeId == 4) {
                holder.titleView.setTextColor(getResources().getColorStateList(R.color.sv_theme_homepage_top_bar_black_selector));
                setBackground(new ColorDrawable(getResources().getColor(R.color.fx_transparent)));
            }
        }

    }

    public void selectEntity(FragTabClassifyEntity mainTabEntity) {
        if(tabEntities != null) {
            // indexOf compares with equals; an absent entity gives -1, which setSelectedTab
            // ignores.
            int index = this.tabEntities.indexOf(mainTabEntity);
            setSelectedTab(index);
        }
    }

    /**
     * Changes only the selected and bold state. Unlike selectTabAt, it skips shouldSelectTab, the
     * theme and the listener move, so the new tab keeps its click listener.
     */
    public void setSelectedTab(int tabIndex) {
        if (tabIndex >= 0 && tabIndex < this.getChildCount()) {
            updateSelectedState(getChildAt(tabIndex));
        }
    }

    /**
     * Like setSelectedTab, but also moves the touch listener to the tab, still without asking
     * shouldSelectTab or applying a theme.
     */
    public void setCurrentItem(int tabIndex) {
        if (tabIndex >= 0 && tabIndex < this.getChildCount()) {
            updateSelectedState(getChildAt(tabIndex));
            updateTabListeners(getChildAt(tabIndex));
        }
    }

    /**
     * The given tab becomes selected, with a fake-bold label and its red dot disabled; every other
     * tab is deselected and unbolded, and has its red dot enabled.
     */
    private void updateSelectedState(View view) {
        for (int index = 0; index < this.getChildCount(); ++index) {
            View child = this.getChildAt(index);
            TabViewHolder holder = (TabViewHolder) child.getTag();
            if (child != view) {
                child.setSelected(false);
                holder.titleView.getPaint().setFakeBoldText(false);
            } else {
                child.setSelected(true);
                holder.titleView.getPaint().setFakeBoldText(true);
            }

            if(holder != null && holder.redPointView != null) {
                holder.redPointView.setEnableRedDot(!(child == view));
            }
        }
    }

    public void setOnMainTabClick(OnMainTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * Looks up the item layout's child views once per tab, so theme and selection updates reuse
     * them.
     */
    class TabViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public View indicatorView;
        public View dividerView;
        public RedPointEventView redPointView;


        public TabViewHolder(View itemView) {
            titleView = itemView.findViewById(R.id.tab_label);
            iconView = itemView.findViewById(R.id.tab_icon);
            indicatorView = itemView.findViewById(R.id.tab_indicator);
            dividerView = itemView.findViewById(R.id.tab_hori_divider);
            redPointView = itemView.findViewById(R.id.tab_red_point);
        }

    }

    public interface OnMainTabClickListener {
        //return true will select the clicked tab
        boolean shouldSelectTab(FragTabClassifyEntity entity, int index);

        /**
         * Fires only for a double tap on the tab that holds the touch listener, which is the
         * selected tab.
         */
        void onTabDoubleTap(FragTabClassifyEntity entity);

    }

    /**
     * Read only inside setupTabBar, so it affects only tabs built after this call.
     */
    public void setIndicateBg(int resId) {
        this.indicateBg = resId;
    }
}
