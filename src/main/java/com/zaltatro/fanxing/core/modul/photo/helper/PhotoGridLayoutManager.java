/*
 * Extends GridLayoutManager and adds a span lookup that makes each position the PhotoListAdapter
 * reports as a photo item fill all spanCount columns, while every other position takes one column.
 */
package com.zaltatro.fanxing.core.modul.photo.helper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoListAdapter;

public class PhotoGridLayoutManager extends GridLayoutManager {
    public PhotoGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        super.setSpanSizeLookup(spanSizeLookup);
    }

    public static final class PhotoSpanSizeLookup extends SpanSizeLookup {
        private PhotoListAdapter adapter;
        /**
         * Span given to photo items; with 3, a photo item fills a whole row and any other position
         * fills one of the three columns.
         */
        private int spanCount;

        public PhotoSpanSizeLookup(PhotoListAdapter adapter, int spanCount) {
            this.adapter = adapter;
            this.spanCount = spanCount;
        }

        @Override
        public int getSpanSize(int position) {
            int spanSize = 1;

            if (adapter.isPhotoItem(position)) {
                spanSize = spanCount;
            }

            return spanSize;
        }
    }
}
