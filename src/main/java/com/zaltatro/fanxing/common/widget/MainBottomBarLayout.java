/*
 * Builds a five-slot bottom navigation bar from its inflated children and reports taps as tab
 * positions. onFinishInflate binds children 0, 1, 3 and 4 to the first four MainTab values in
 * order and fills in their icons and labels. It tags each of these views with its index in the
 * tabs list, so the number passed to the listener is the same index that setSelected expects.
 * Child 2 is the centre button and is tagged -1. A tap passes through tabClickListener, then
 * dispatchItemClick, then the registered listener.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.modul.mainframe.ui.MainTab;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;

public class MainBottomBarLayout extends LinearLayout{

    /**
     * Wraps one tab item together with the icon, label and red-point views looked up inside it by
     * id.
     */
    public static class TabHolder
    {
        private View itemView;
        private ImageView icon;
        private TextView  label;
        private RedPointEventView  redPoint;

        private TabHolder(View item)
        {
            this.itemView = item;
            this.icon = (ImageView)item.findViewById(R.id.tab_icon);
            this.label = ((TextView)item.findViewById(R.id.tab_text));
            this.redPoint = ((RedPointEventView)item.findViewById(R.id.tab_red_point));
        }

        /**
         * Selection is set on the whole item, so state-based drawables in the item can follow it.
         */
        void setSelected(boolean selected)
        {
            this.itemView.setSelected(selected);
        }
    }

    public static abstract interface OnBottomItemClickListener {
        public abstract void onItemClick(int position);
    }

    /**
     * Holds the four side tabs in bar order; index i here equals the tag given to that tab's view.
     */
    private List<TabHolder> tabs = new ArrayList();
    private View centerButton;
    private MainBottomBarLayout.OnBottomItemClickListener itemClickListener;
    /**
     * Shared by every tab and by the centre button; it reads the Integer tag set in
     * onFinishInflate, so any view given this listener must carry one.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int tag = ((Integer)v.getTag()).intValue();
            MainBottomBarLayout.this.dispatchItemClick(tag);
        }
    };

    public MainBottomBarLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MainBottomBarLayout(Context context) {
        this(context, null);
    }


    /**
     * Marks only the tab at position as selected and clears the rest. A position of -1 (the centre
     * button's tag) returns early and leaves the selection unchanged, while a position past the
     * last tab clears every tab.
     */
    public void setSelected(int position) {
        if (position < 0) {
            return;
        }
        for (int i = 0; i < this.tabs.size(); ++i)
            ((TabHolder)this.tabs.get(i)).setSelected(i == position);
    }

    /**
     * With no listener set, the tap is dropped.
     */
    protected void dispatchItemClick(int tag)
    {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(tag);
        }
    }

    public void setOnBottomItemClickListener(MainBottomBarLayout.OnBottomItemClickListener listener) {
        this.itemClickListener = listener;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        // Needs at least five children and at least four MainTab values, or the child and array
        // lookups below fail.
        MainTab[]tabArray = MainTab.values();
        //左边两栏
        for (int i = 0; i < 2; ++i) {
            MainTab tab = tabArray[i];
            View item = getChildAt(i);
            item.setTag(i);
            item.setOnClickListener(this.tabClickListener);

            TabHolder ch = new TabHolder(item);
            ch.icon.setImageResource(tab.getResourceIcon());
            ch.label.setText(tab.getResourceName());

            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)item.getLayoutParams();
            // Each side tab gets weight 1, so the four tabs share the spare width equally.
            p.weight = 1.0F;
            item.setLayoutParams(p);

            this.tabs.add(ch);
        }

        //中间UI
        centerButton = getChildAt(2);
        // The tag -1 lets the listener tell a centre tap apart from the tabs, and setSelected
        // ignores it.
        centerButton.setTag(-1);
        centerButton.setOnClickListener(this.tabClickListener);

        //右边两栏
        for (int i = 3; i < 5; i++)
        {
            // Children 3 and 4 sit after the centre button, so their MainTab index and tag are one
            // less: child 3 becomes tab 2 and child 4 becomes tab 3.
            int idx = i - 1;
            MainTab tab = tabArray[idx];
            View item = getChildAt(i);
            item.setTag(idx);
            item.setOnClickListener(this.tabClickListener);

            TabHolder ch = new TabHolder(item);
            ch.icon.setImageResource(tab.getResourceIcon());
            ch.label.setText(tab.getResourceName());
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)item.getLayoutParams();
            p.weight = 1.0F;
            item.setLayoutParams(p);

            this.tabs.add(ch);
        }
    }
}
