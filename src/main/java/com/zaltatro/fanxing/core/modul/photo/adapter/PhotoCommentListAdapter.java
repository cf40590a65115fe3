/*
 * Renders each PhotoCommentInfo as a vertical row built in code: a name-and-text line above a
 * small relative-time line. Rows are recycled through convertView and keep their two TextViews at
 * children 0 and 1, which getView fills on every call. Click and long-click are set on the row
 * itself and forwarded to the AdapterView-style listeners held by the adapter.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;

/** The comments of a photo, one row each: "name: text" and how long ago it was written. */
public class PhotoCommentListAdapter extends BaseListAdapter<PhotoCommentInfo> {
    private final Context context;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    public PhotoCommentListAdapter(Context context) {
        this.context = context;
    }

    /** Told when a row is tapped; the adapter view and view id are not passed. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast relies on every convertView being one of this adapter's two-child
        // LinearLayouts.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // The padding is 12dp across and 6dp up and down, scaled by density: at density 2.0
            // that is 24 px and 12 px.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.addView(new TextView(context));
            TextView time = new TextView(context);
            time.setTextSize(11);
            row.addView(time);
        }
        PhotoCommentInfo info = getItem(position);
        ((TextView) row.getChildAt(0)).setText(info.nickName + ": " + info.content);
        ((TextView) row.getChildAt(1)).setText(DateUtils.getRelativeTimeSpanString(info.addTime * 1000L));
        // The listeners are set again on every bind because a recycled row must report its new
        // position. They read the adapter's fields at tap time, so a listener set later still
        // applies.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, position);
                }
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no long-click listener the event is left unconsumed.
                return onItemLongClickListener != null
                        && onItemLongClickListener.onItemLongClick(null, v, position, position);
            }
        });
        return row;
    }
}
