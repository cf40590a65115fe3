/*
 * Keeps the chosen materials in the base class's dataList and shows them in a RecyclerView, with
 * one extra footer cell for the sort button only in split mode with a non-empty list.
 * createItemHolder makes item or footer holders, and onBindViewHolder sizes every cell as the same
 * square before binding it. Remove and sort taps are only passed to the listeners; the adapter
 * never changes the list on a tap. paused starts true, so no thumbnail loads until resume is
 * called.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.MediaSelection;
import com.zaltatro.video.utils.ImageLoader;

import java.util.List;

/**
 * The strip of chosen materials on the selection page: one thumbnail per item with its length
 * and a remove mark, then a sort button while the items are split. Thumbnails load only while
 * the strip is not paused (it pauses while it scrolls).
 */
public class MaterialAdapter extends BaseCallback<MaterialItem, RecyclerView.ViewHolder> {

    /** Cell size and spacing in pixels; 0 takes the defaults (60dp cells, 6dp apart). */
    public static class ItemConfig {
        public int itemSize;
        public int itemMargin;
    }

    public interface OnItemRemoveListener {
        void onRemove(MaterialItem item);
    }

    public interface OnSortClickListener {
        void onSortClick(View view);
    }

    /**
     * View types. The footer is always the last position.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Activity activity;
    private final MediaSelection selection;
    private final int itemSize;
    private final int itemMargin;
    private OnItemRemoveListener removeListener;
    private OnSortClickListener sortClickListener;
    private boolean splitMode;
    private boolean smartSort;
    /**
     * Starts true, so nothing loads until the first resume.
     */
    private boolean paused = true;
    /** The number of chosen items when the split started. */
    private int preCount;

    public MaterialAdapter(Activity activity, ItemConfig config, MediaSelection selection) {
        this.activity = activity;
        this.selection = selection;
        int size = config != null ? config.itemSize : 0;
        int margin = config != null ? config.itemMargin : 0;
        // Any size or margin of 0 or less falls back, and a null config takes both defaults.
        this.itemSize = size > 0 ? size : DisplayUtils.dip2px(activity, 60.0F);
        this.itemMargin = margin > 0 ? margin : DisplayUtils.dip2px(activity, 6.0F);
    }

    public void setOnItemRemoveListener(OnItemRemoveListener listener) {
        this.removeListener = listener;
    }

    public void setOnSortClickListener(OnSortClickListener listener) {
        this.sortClickListener = listener;
    }

    /**
     * Replaces the items in place, so lists handed out by getItems stay current; smartSort tells
     * the sort button which order is shown.
     */
    public void setItems(List<MaterialItem> items, boolean smartSort) {
        this.smartSort = smartSort;
        // When the adapter's own list is passed back, clearing it first would empty it before the
        // copy, so the copy is skipped and only the redraw runs.
        if (items != dataList) {
            dataList.clear();
            if (items != null) {
                dataList.addAll(items);
            }
        }
        notifyDataSetChanged();
    }

    public void addItem(MaterialItem item) {
        // Appends without checking for duplicates.
        dataList.add(item);
        notifyDataSetChanged();
    }

    /** Removes the entry with the item's id, if there is one. */
    public void removeItem(MaterialItem item) {
        for (int i = 0; i < dataList.size(); i++) {
            // Matched by media id alone, so only the first entry with that id is removed, even
            // when two clips share it.
            if (dataList.get(i).id == item.id) {
                dataList.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /** In split mode the items are cut pieces and the sort button shows after them. */
    public void setSplitMode(boolean splitMode) {
        // preCount is taken only on the switch into split mode, so repeated calls while already
        // split keep the first count. Example: with 3 items chosen, later split pieces leave
        // getPreCount at 3.
        if (splitMode && !this.splitMode) {
            preCount = dataList.size();
        }
        this.splitMode = splitMode;
        notifyDataSetChanged();
    }

    /** The number of chosen items, counted before any split. */
    public int getPreCount() {
        return splitMode ? preCount : dataList.size();
    }

    public boolean hasHeader() {
        return getHeaderCount() > 0;
    }

    public int getItemMargin() {
        return itemMargin;
    }

    /**
     * Doesn't redraw: thumbnails already shown stay, and only later binds skip loading.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        // Redraws only on the change from paused to running, so the binds run again and load the
        // thumbnails that were skipped.
        if (paused) {
            paused = false;
            notifyDataSetChanged();
        }
    }

    /** Drops the items' thumbnails from the image memory cache. */
    public void release() {
        for (MaterialItem item : dataList) {
            if (item.uri != null) {
                // Only the memory cache is cleared; the items stay in the list.
                Fresco.getImagePipeline().evictFromMemoryCache(item.uri);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: split with 4 pieces gives 5 positions with the footer at 4; split with no
        // pieces gives 0, so no footer stands alone.
        return dataList.size() + (splitMode && !dataList.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the items is the footer.
        return position < dataList.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public ItemHolder<?> createItemHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_FOOTER ? new FooterViewHolder(new TextView(activity)) : new MaterialViewHolder(new FrameLayout(activity));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Every cell, the footer too, is an itemSize square with a left margin, and only the last
        // cell adds a right margin, so n cells leave n + 1 gaps. Example: 3 cells of 60 px with 6
        // px margins take 3 × 60 + 4 × 6 = 204 px.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemSize, itemSize);
        params.leftMargin = itemMargin;
        params.rightMargin = position == getItemCount() - 1 ? itemMargin : 0;
        holder.itemView.setLayoutParams(params);
        // The footer binds with null, since it shows no item.
        if (holder instanceof MaterialViewHolder) {
            ((MaterialViewHolder) holder).bind(dataList.get(position));
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(null);
        }
    }

    class MaterialViewHolder extends ItemHolder<MaterialItem> {
        final SimpleDraweeView cover;
        final TextView durationView;
        final TextView removeView;

        MaterialViewHolder(FrameLayout itemView) {
            super(itemView);
            cover = new SimpleDraweeView(itemView.getContext());
            itemView.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            durationView = new TextView(itemView.getContext());
            durationView.setTextColor(Color.WHITE);
            durationView.setTextSize(10);
            durationView.setShadowLayer(2f, 0f, 0f, Color.BLACK);
            itemView.addView(durationView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            removeView = new TextView(itemView.getContext());
            removeView.setText("×");
            removeView.setTextColor(Color.WHITE);
            removeView.setBackgroundColor(0x99000000);
            removeView.setGravity(Gravity.CENTER);
            // The remove mark is a third of the cell, by integer division. Example: a 180 px cell
            // gives a 60 px mark.
            int size = itemSize / 3;
            itemView.addView(removeView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }

        @Override
        public void bind(final MaterialItem item) {
            // While paused the load is skipped, and resume redraws so this bind runs again.
            if (!paused && item.uri != null) {
                ImageLoader.with(cover).load(item.uri).resize(itemSize, itemSize).show();
            }
            // The length shown is the clip, endTime minus startTime, not the whole file.
            durationView.setText(item.isVideo() ? DateTimeUtil.formatDuration(item.endTime - item.startTime, false) : "");
            // The listener is set on every bind, so a tap reports the item bound now, not one from
            // an earlier bind of a reused holder.
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (removeListener != null) {
                        removeListener.onRemove(item);
                    }
                }
            });
        }
    }

    /** The sort button after the split pieces; it can't be dragged. */
    public class FooterViewHolder extends ItemHolder<Object> {
        final TextView sortView;

        /**
         * The footer's whole view is the text view itself.
         */
        FooterViewHolder(TextView itemView) {
            super(itemView);
            sortView = itemView;
            sortView.setGravity(Gravity.CENTER);
            sortView.setTextSize(11);
            sortView.setTextColor(Color.WHITE);
            sortView.setBackgroundColor(0xFF3A3A3A);
        }

        @Override
        public void bind(Object item) {
            // The label follows smartSort, which only setItems changes, so a new order shows after
            // that call.
            sortView.setText(smartSort ? "恢复顺序" : "智能排序");
            sortView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortClickListener != null) {
                        sortClickListener.onSortClick(v);
                    }
                }
            });
        }
    }
}
