// Stand-in for the linfaxin pull-refresh/load-more RecyclerView library: RefreshView, the header
// that a pull-to-refresh list shows while it is pulled down or refreshing. Its height follows the
// pull; setting the NORMAL state folds it away.
package com.linfaxin.recyclerview.headfoot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RefreshView extends FrameLayout {

    public enum STATE {
        NORMAL,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING
    }

    private final TextView hintView;
    private final ProgressBar progressBar;
    /** Height of the header while refreshing, and the pull needed to start a refresh. */
    private final int refreshHeight;
    private STATE state = STATE.NORMAL;

    public RefreshView(Context context) {
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        refreshHeight = (int) (56 * density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        hintView = new TextView(context);
        hintView.setTextSize(13);
        hintView.setPadding((int) (8 * density), 0, 0, 0);
        row.addView(progressBar);
        row.addView(hintView);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshHeight,
                Gravity.BOTTOM));
        setState(STATE.NORMAL);
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
        progressBar.setVisibility(state == STATE.REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case PULL_TO_REFRESH:
                hintView.setText("下拉刷新");
                break;
            case RELEASE_TO_REFRESH:
                hintView.setText("释放立即刷新");
                break;
            case REFRESHING:
                hintView.setText("正在刷新...");
                setShownHeight(refreshHeight);
                break;
            default:
                hintView.setText("");
                setShownHeight(0);
                break;
        }
    }

    /** Ends a refresh: the header folds away. */
    public void stopRefresh() {
        setState(STATE.NORMAL);
    }

    public void setHintTextColor(int color) {
        hintView.setTextColor(color);
    }

    /** Follows a pull of the given distance, in pixels; returns whether it would refresh. */
    public boolean onPull(int distance) {
        setShownHeight(Math.max(0, distance));
        STATE next = distance >= refreshHeight ? STATE.RELEASE_TO_REFRESH : STATE.PULL_TO_REFRESH;
        if (next != state) {
            setState(next);
        }
        return next == STATE.RELEASE_TO_REFRESH;
    }

    private void setShownHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            setLayoutParams(lp);
        }
    }
}
