/*
 * Builds its views in code: a hint text pinned to the bottom of a RelativeLayout, wrapped in a
 * LinearLayout whose height is the visible part of the header and which starts at 0. The wrapper's
 * gravity is bottom, so a small height shows the bottom of the content first and larger heights
 * reveal more upward. setState stores the state and switches the hint text. setVisiableHeight
 * changes only the wrapper's requested height and clamps negative values to 0.
 */
package com.zaltatro.framework.component.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.R;

/**
 * The pull-to-refresh header of PullDownReflashListView: its visible height follows the pull, and
 * its text tells the state (0 normal, 1 ready to refresh, 2 refreshing).
 */
public class XListViewHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    /**
     * Holds the content; its height is the visible part of the header.
     */
    private final LinearLayout wrapper;
    private final RelativeLayout container;
    private final TextView hintView;
    private int state = STATE_NORMAL;

    public XListViewHeader(Context context) {
        super(context);
        container = new RelativeLayout(context);
        // Fixed ids let the container and hint text be found by id from outside this class.
        container.setId(R.id.xlistview_header_content);
        hintView = new TextView(context);
        hintView.setId(R.id.xlistview_header_time);
        hintView.setGravity(Gravity.CENTER);
        // 16 dp of vertical padding in px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        hintView.setPadding(0, pad, 0, pad);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps the text at the bottom edge of the container, the part the wrapper reveals first.
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(hintView, textParams);
        wrapper = new LinearLayout(context);
        wrapper.setGravity(Gravity.BOTTOM);
        wrapper.addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts closed: the pull opens it through setVisiableHeight.
        addView(wrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        // A value other than 1 or 2 shows the normal text but is still stored and returned by
        // getState.
        this.state = state;
        switch (state) {
            case STATE_READY:
                hintView.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                hintView.setText("正在刷新...");
                break;
            default:
                hintView.setText("下拉刷新");
                break;
        }
    }

    public int getState() {
        return state;
    }

    public void setVisiableHeight(int height) {
        LayoutParams params = (LayoutParams) wrapper.getLayoutParams();
        // Negative heights become 0; setLayoutParams asks for a new layout so the change shows.
        params.height = Math.max(height, 0);
        wrapper.setLayoutParams(params);
    }

    public int getVisiableHeight() {
        // Returns the requested height, not a measured one; it is 0 until setVisiableHeight raises
        // it.
        return wrapper.getLayoutParams().height;
    }
}
