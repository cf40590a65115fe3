package com.zaltatro.shortvideoapp.module.filter.presenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.shortvideo.adapter.FilterAdapter;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordFilterControl;

/**
 * The filter row of the record beauty panel: one cell per filter from the adapter, added at the
 * bottom of the panel. A tap switches the recorder to that filter; the row is redrawn whenever
 * the current filter changes (notifyEffectChanged).
 */
public class FilterPresenter extends BaseDelegate {
    private final FilterAdapter adapter;
    private final RecordFilterControl control;
    private LinearLayout row;

    public FilterPresenter(Activity activity, FilterAdapter adapter, RecordFilterControl control) {
        super(activity);
        this.adapter = adapter;
        this.control = control;
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        if (!(view instanceof ViewGroup)) {
            return;
        }
        HorizontalScrollView scrollView = new HorizontalScrollView(getActivity());
        row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(row);
        ((ViewGroup) view).addView(scrollView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refresh();
    }

    /** The recorder moved to filter index; the row shows it as selected. */
    public void notifyEffectChanged(int index) {
        adapter.notifyDataSetChanged();
        refresh();
    }

    private void refresh() {
        if (row == null) {
            return;
        }
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View cell = adapter.getView(i, null, row);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    control.switchFilter(position);
                    refresh();
                }
            });
            row.addView(cell);
        }
    }
}
