// Stand-in for the linfaxin pull-refresh/load-more RecyclerView library: LoadMoreView, the
// footer at the end of a list that shows whether more items can load, are loading, failed to
// load, or are all there.
package com.linfaxin.recyclerview.headfoot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadMoreView extends LinearLayout {

    public enum STATE {
        NORMAL,
        LOADING,
        LOAD_FAIL,
        NO_MORE
    }

    protected final TextView hintView;
    private final ProgressBar progressBar;
    private STATE state = STATE.NORMAL;
    private StateListener stateListener;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (48 * density));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        hintView = new TextView(context);
        hintView.setTextSize(13);
        hintView.setPadding((int) (8 * density), 0, 0, 0);
        addView(progressBar);
        addView(hintView);
        setState(STATE.NORMAL);
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        STATE oldState = this.state;
        this.state = state;
        progressBar.setVisibility(state == STATE.LOADING ? VISIBLE : GONE);
        switch (state) {
            case LOADING:
                hintView.setText("正在加载...");
                break;
            case LOAD_FAIL:
                hintView.setText("加载失败，点击重试");
                break;
            case NO_MORE:
                hintView.setText("没有更多了");
                break;
            default:
                hintView.setText("加载更多");
                break;
        }
        requestLayout();
        if (state != oldState && stateListener != null) {
            stateListener.onStateChange(this, state);
        }
    }

    /** Told of each change of state; a list starts loading more when its footer turns LOADING. */
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public interface StateListener {
        void onStateChange(LoadMoreView loadMoreView, STATE state);
    }

    /** Back to NORMAL, as when the list is about to be loaded anew. */
    public void reset() {
        setState(STATE.NORMAL);
    }

    public void setHintTextColor(int color) {
        hintView.setTextColor(color);
    }
}
