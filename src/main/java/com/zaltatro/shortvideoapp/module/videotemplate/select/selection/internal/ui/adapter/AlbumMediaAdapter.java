/*
 * Backs a RecyclerView grid for one album. setItems copies a list in, and each bind loads the
 * thumbnail through SelectionSpec's image engine and draws the corner mark from the selection. A
 * tap on the mark changes the selection and redraws the whole grid, because removing one pick
 * renumbers every later pick. The album given at construction goes with each cell tap, so the
 * listener knows which album the position belongs to.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionSpec;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.MediaSelection;
import com.zaltatro.svmontage.material.provider.select.IncapableCause;

import java.util.ArrayList;
import java.util.List;

/**
 * The square cells of one album's media. A tap on a cell goes to
 * {@link SelectionSpec#onMediaClickListener}; a tap on its corner mark selects or deselects the
 * item in the selection, which shows its selection number there.
 */
public class AlbumMediaAdapter extends RecyclerView.Adapter<AlbumMediaAdapter.MediaViewHolder> {
    private final Album album;
    private final MediaSelection selection;
    /**
     * Kept as an own copy, so later changes to the caller's list don't show until setItems is
     * called again.
     */
    private final List<MaterialItem> items = new ArrayList<>();

    public AlbumMediaAdapter(Album album, MediaSelection selection) {
        this.album = album;
        this.selection = selection;
    }

    public void setItems(List<MaterialItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(parent.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Square cells: the height follows the column width.
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        // gridPadding from the spec goes on all four sides inside the square, so the thumbnail is
        // smaller than the cell by twice the gap.
        int gap = SelectionSpec.getInstance().gridPadding;
        cell.setPadding(gap, gap, gap, gap);
        return new MediaViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder holder, int position) {
        final MaterialItem item = items.get(position);
        SelectionSpec spec = SelectionSpec.getInstance();
        if (spec.imageEngine != null) {
            // The width passed is the cell's current width, which may be 0 for a cell that has not
            // been laid out yet. The null placeholder and the 0 are passed to the engine as they
            // stand.
            spec.imageEngine.loadImage(holder.itemView.getContext(), holder.itemView.getWidth(), null,
                    holder.thumbnail, item.uri, 0);
        }
        // Without a selection, no cell shows as picked.
        int index = selection == null ? -1 : selection.getSelectedIndex(item);
        if (index >= 0) {
            // The index is 0-based and shown 1-based, so the third pick shows 3.
            holder.mark.setText(String.valueOf(index + 1));
            holder.mark.setBackgroundColor(Color.parseColor("#FFFFDD22"));
        } else {
            // An unpicked video shows its length and an unpicked image shows nothing.
            holder.mark.setText(item.isVideo() ? formatDuration(item.duration) : "");
            holder.mark.setBackgroundColor(Color.parseColor("#80000000"));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnMediaClickListener listener = SelectionSpec.getInstance().onMediaClickListener;
                if (listener != null) {
                    // The position is read at tap time, not at bind time, so it follows later
                    // moves. It can be RecyclerView.NO_POSITION for a cell that is being removed.
                    listener.onMediaClick(album, item, holder.getAdapterPosition());
                }
            }
        });
        holder.mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(v, item);
            }
        });
    }

    private void toggle(View v, MaterialItem item) {
        if (selection == null) {
            return;
        }
        // Deselecting is always allowed. Selecting first asks checkIncapable, and a refusal shows
        // a toast and returns before the redraw, since nothing changed.
        if (selection.isSelected(item)) {
            selection.deselect(item);
        } else {
            IncapableCause cause = selection.checkIncapable(item);
            if (cause != null) {
                IncapableCause.showToast(v.getContext(), cause);
                return;
            }
            selection.select(item);
        }
        // The whole grid redraws because other cells' numbers may have changed.
        notifyDataSetChanged();
    }

    /** m:ss of a length in milliseconds. */
    private static String formatDuration(long durationMs) {
        // Truncates to whole seconds. Example: 125900 ms gives 125 s, shown as 2:05. Locale.US
        // keeps the digits ASCII.
        long seconds = durationMs / 1000;
        return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView mark;

        MediaViewHolder(FrameLayout cell) {
            super(cell);
            thumbnail = new ImageView(cell.getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setBackgroundColor(Color.LTGRAY);
            cell.addView(thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mark = new TextView(cell.getContext());
            mark.setTextColor(Color.WHITE);
            mark.setGravity(Gravity.CENTER);
            // densityDpi / 5 pixels is a fifth of an inch. Example: 480 dpi gives 96 px.
            mark.setMinWidth(cell.getResources().getDisplayMetrics().densityDpi / 5);
            // The mark sits in the top end corner, which is the top right in a left-to-right
            // layout.
            cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }

    /** A tap on an item of the grid. */
    public interface OnMediaClickListener {
        void onMediaClick(Album album, MaterialItem item, int adapterPosition);
    }
}
