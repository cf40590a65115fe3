/*
 * Caches child views of a RecyclerView item by id in a SparseArray, so each id's findViewById
 * lookup runs once per holder and later calls return the stored view. The typed getters all go
 * through findView.
 */
package com.zaltatro.moe.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder implements ViewFinder {
    private SparseArray<View> views;

    public CommonViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }

    /**
     * viewCount presizes the cache for the number of distinct ids expected.
     */
    public CommonViewHolder(View itemView, int viewCount) {
        super(itemView);
        views = new SparseArray<>(viewCount);
    }

    @Override
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            // An id that is not found stores null, so the lookup runs again on the next call.
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The type comes from the caller's assignment. A mismatch throws ClassCastException where
        // the result is used.
        return (T) view;
    }

    @Override
    public TextView getTextView(int id) {
        return findView(id);
    }

    public ImageView getImageView(int id){
        return  findView(id);
    }

    @Override
    public final Context getContext() {
        return itemView.getContext();
    }
}
