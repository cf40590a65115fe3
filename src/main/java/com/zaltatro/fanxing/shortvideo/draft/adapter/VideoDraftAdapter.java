/*
 * Shows the draft box as one flat list that mixes music headers and drafts. setItems replaces the
 * adapter's own copy of the list, getItemViewType tells the two kinds apart, onCreateViewHolder
 * builds each row in code, and onBindViewHolder fills the row and connects its taps to the
 * listener. The adapter does not group or sort anything, so the caller must put each header before
 * its drafts. The listener is never checked for null and is called from each tap or long press.
 */
package com.zaltatro.fanxing.shortvideo.draft.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;

import java.util.ArrayList;
import java.util.List;

/**
 * The draft box list: a header for each piece of music, then the drafts made with it. A tap
 * on a draft edits it, a long press deletes it, and a tap on a header records a new video
 * with that music.
 */
public class VideoDraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A GroupInfo is shown as a header only when its type equals TYPE_GROUP; any other type value
     * makes it an ordinary draft row.
     */
    private static final int TYPE_DRAFT = 1;
    /** Marks a group header. */
    private static final int TYPE_GROUP = 2;

    /** A group header: the music's name and a session to record again with. */
    public static class GroupInfo extends VideoDraft {
        private String groupTitle;
        private int type;

        public String getGroupTitle() {
            return groupTitle;
        }

        public void setGroupTitle(String groupTitle) {
            this.groupTitle = groupTitle;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public interface OnDraftClickListener {
        void onEdit(VideoDraft draft);

        void onDelete(VideoDraft draft);

        void onRecord(VideoDraft group);
    }

    /**
     * The adapter's own list: setItems copies into it, so later changes to the caller's list are
     * not shown until setItems runs again.
     */
    private final List<VideoDraft> items = new ArrayList<>();
    private final OnDraftClickListener listener;

    public VideoDraftAdapter(OnDraftClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<VideoDraft> drafts) {
        items.clear();
        // A null list empties the adapter instead of failing.
        if (drafts != null) {
            items.addAll(drafts);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        VideoDraft item = items.get(position);
        // Example: a GroupInfo with type 2 is a header, a GroupInfo with type 0 or a plain
        // VideoDraft is a draft row.
        return item instanceof GroupInfo && ((GroupInfo) item).getType() == TYPE_GROUP ? TYPE_GROUP : TYPE_DRAFT;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sizes are given in dp and converted by density: at density 2.0 the padding is 24 px and
        // the cover 108 by 144 px; the int casts round down.
        float density = parent.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        // Header rows get no cover, so the text view is always the last child; onBindViewHolder
        // relies on that to find it in both layouts.
        if (viewType == TYPE_DRAFT) {
            ImageView cover = new ImageView(parent.getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setBackgroundColor(Color.DKGRAY);
            row.addView(cover, new LinearLayout.LayoutParams((int) (54 * density), (int) (72 * density)));
        } else {
            row.setBackgroundColor(Color.rgb(235, 235, 235));
        }
        TextView text = new TextView(parent.getContext());
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewType == TYPE_GROUP ? 15 : 13);
        text.setPadding(pad, 0, 0, 0);
        row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoDraft item = items.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        TextView text = (TextView) row.getChildAt(row.getChildCount() - 1);
        if (getItemViewType(position) == TYPE_GROUP) {
            String title = ((GroupInfo) item).getGroupTitle();
            // A fixed label is used when the music title is null or empty.
            text.setText(title == null || title.isEmpty() ? "原声" : title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRecord(item);
                }
            });
            row.setOnLongClickListener(null);
            return;
        }
        ImageView cover = (ImageView) row.getChildAt(0);
        Bitmap bitmap = null;
        if (item.getCoverPath() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height: a 1080 by 1920 cover becomes about 270
            // by 480. A missing or unreadable file gives null, which clears the image, so a
            // recycled row does not keep the previous draft's cover.
            options.inSampleSize = 4;
            bitmap = BitmapFactory.decodeFile(item.getCoverPath(), options);
        }
        cover.setImageBitmap(bitmap);
        // Shows the draft's creation time down to the minute.
        text.setText(DateFormat.format("yyyy-MM-dd HH:mm", item.getCreateTime()));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEdit(item);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so a tap is not also reported as an
                // edit.
                listener.onDelete(item);
                return true;
            }
        });
    }
}
