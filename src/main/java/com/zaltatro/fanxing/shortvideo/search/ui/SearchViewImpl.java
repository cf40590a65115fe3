/*
 * Builds a full-size RecyclerView in code, adds it to the root layout passed to initView, and
 * feeds it through a SearchHistoryAdapter. The list given to setData is kept so that
 * updateHistoryView can hand the same list to the adapter again. A match result shows the typed
 * hint as the only row, and clearMatchResult resets the adapter.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.shortvideo.search.adapter.SearchHistoryAdapter;

import java.util.List;

/**
 * The search view: the history words, then the words matching what is typed, in one list placed
 * in the screen's root layout.
 */
public class SearchViewImpl implements SVSearchContract.SearchView {

    private final Activity activity;
    private final SVSearchPresenter presenter;
    private final SearchHistoryAdapter adapter = new SearchHistoryAdapter();
    /**
     * Null until initView runs, which is why show and hide check it first.
     */
    private RecyclerView listView;
    /**
     * The caller's own list, not a copy, so changes made to it show once updateHistoryView passes
     * it on.
     */
    private List<String> history;

    public SearchViewImpl(Activity activity, SVSearchPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    @Override
    public void initView(View rootView) {
        listView = new RecyclerView(activity);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.setAdapter(adapter);
        ((ViewGroup) rootView).addView(listView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show() {
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
    }

    /** The history words to list. */
    public void setData(List<String> history) {
        this.history = history;
        adapter.setHistory(history);
    }

    @Override
    public void showMatchResult(String hint) {
        // The hint is both the match text and the single result row.
        adapter.showResults(hint, java.util.Collections.singletonList(hint));
    }

    @Override
    public void updateHistoryView() {
        adapter.setHistory(history);
    }

    @Override
    public void clearMatchResult() {
        adapter.reset();
    }
}
