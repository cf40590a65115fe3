// Stand-in for the sing list widgets (com.sing.myrecycleview): LoadMoreViewFor5sing, the list
// footer, which drops its "no more" hint when the list already ends in a row of its own (an
// empty-tips row, or a block of recommendations).
package com.sing.myrecycleview;

import android.content.Context;
import android.util.AttributeSet;

import com.linfaxin.recyclerview.headfoot.LoadMoreView;

public class LoadMoreViewFor5sing extends LoadMoreView {

    private boolean lastPostItem;
    private boolean recAtEnd;

    public LoadMoreViewFor5sing(Context context) {
        super(context);
    }

    public LoadMoreViewFor5sing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the list's last row is its empty-tips row. */
    public void setLastPostItem(boolean lastPostItem) {
        this.lastPostItem = lastPostItem;
        setState(getState());
    }

    /** Whether the list ends with its recommendations. */
    public void setRecAtEnd(boolean recAtEnd) {
        this.recAtEnd = recAtEnd;
        setState(getState());
    }

    @Override
    public void setState(STATE state) {
        super.setState(state);
        if (state == STATE.NO_MORE && (lastPostItem || recAtEnd)) {
            hintView.setText("");
        }
    }
}
