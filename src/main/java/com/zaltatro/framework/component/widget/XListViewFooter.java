package com.zaltatro.framework.component.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The load-more footer of NoHeaderListView: pulling up raises its bottom margin, and its text
 * tells the state (0 normal, 1 ready to load, 2 loading) or that the list is empty.
 */
public class XListViewFooter extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private final TextView hintView;
    private boolean empty;

    public XListViewFooter(Context context) {
        super(context);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        hintView.setPadding(0, pad, 0, pad);
        addView(hintView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        if (empty) {
            return;
        }
        switch (state) {
            case STATE_READY:
                hintView.setText("松开加载更多");
                break;
            case STATE_LOADING:
                hintView.setText("正在加载...");
                break;
            default:
                hintView.setText("查看更多");
                break;
        }
    }

    public void setBottomMargin(int height) {
        if (height < 0) {
            return;
        }
        LayoutParams params = (LayoutParams) hintView.getLayoutParams();
        params.bottomMargin = height;
        hintView.setLayoutParams(params);
    }

    public int getBottomMargin() {
        return ((LayoutParams) hintView.getLayoutParams()).bottomMargin;
    }

    /**
     * Back to the normal state.
     */
    public void normal() {
        setState(STATE_NORMAL);
    }

    /**
     * Marks the list as empty: the footer then says so and no more is loaded through it.
     */
    public void empty(boolean empty) {
        this.empty = empty;
        if (empty) {
            hintView.setText("暂无数据");
        } else {
            setState(STATE_NORMAL);
        }
    }

    public boolean isEmpty() {
        return empty;
    }

    public void hide() {
        hintView.setVisibility(View.GONE);
    }

    public void show() {
        hintView.setVisibility(View.VISIBLE);
    }
}
