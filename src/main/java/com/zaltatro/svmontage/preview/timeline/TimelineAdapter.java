/*
 * Adapter for the horizontal clip timeline. Each item shows a clip's first-frame cover, with the
 * left corners rounded on the first clip, the right corners on the last, and a yellow border on
 * the selected one. Items are spaced 2 dp apart by an item decoration added on attach and removed
 * on detach, and a data observer recomputes the total content width. Taps are timed in the holder,
 * and a second tap within 500 ms is reported as a double-click to listeners that implement
 * ItemClickListener.
 */
package com.zaltatro.svmontage.preview.timeline;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.svmontage.R;
import com.zaltatro.video.utils.ImageLoader;

public class TimelineAdapter extends DelegateViewAdapter<AudioSegementEntity, TimelineAdapter.BlankViewHolder> {
    /**
     * Adapter position of the highlighted clip; -1 means none.
     */
    private int selectedIndex = -1;
    /**
     * Lazily set to 97 dp in pixels by getItemWidth; -1 marks it as not yet computed.
     */
    private int itemWidth = -1;
    private int totalWidth = -1;
    private RecyclerView.ItemDecoration spacingDecoration;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final int spacing = DisplayUtils.dip2px(recyclerView.getContext(), 2);
        spacingDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 2 dp of space to the right of each item and none on the other sides.
                outRect.set(0, 0, spacing, 0);
            }
        };
        recyclerView.addItemDecoration(spacingDecoration);
        // The observer is registered only while attached, paired with the unregister in
        // onDetachedFromRecyclerView.
        registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        unregisterAdapterDataObserver(dataObserver);
        recyclerView.removeItemDecoration(spacingDecoration);
    }

    public void setSelectedIndex(int selectIdx) {
        // Both the new and the previous positions are refreshed, so the highlight moves without
        // rebinding every item. Repeating the current index does nothing.
        if (selectedIndex != selectIdx) {
            int old = selectedIndex;
            selectedIndex = selectIdx;
            notifyItemChanged(selectedIndex);
            notifyItemChanged(old);
        }
    }
    public int getItemWidth() {
        if (itemWidth <= 0) {
            itemWidth = DisplayUtils.dip2px(AppContextHolder.getContext(), 97);
        }
        return itemWidth;
    }

    @Override
    public BlankViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Items built here are ClipViewHolders, which bindViewHolder fills in.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_preview_video_item_layout, parent, false);
        ClipViewHolder holder = new ClipViewHolder(view);
        return holder;
    }

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        int previousCount = 0;

        @Override
        public void onChanged() {
            // totalWidth is itemWidth times the item count less getLeadingItemCount() and
            // getTrailingItemCount(). For example, 291 px items, 8 items and both counts 1 give 291*6 =
            // 1746.
            if (previousCount != getItemCount()) {
                // did count changed ?
                totalWidth = getItemWidth() * (getItemCount() - getLeadingItemCount() - getTrailingItemCount());
            }
        }
    };

    @Override
    public void bindViewHolder(BlankViewHolder h, int position) {
        super.bindViewHolder(h, position);
        if (LogUtil.DEBUG) {
            LogUtil.debug("onBindViewHolder: " + h.getClass().getSimpleName());
        }
        // Only clip holders get data; other holders keep the empty bind.
        if (h instanceof ClipViewHolder) {
            ClipViewHolder holder = (ClipViewHolder) h;
            // head is the first item after getLeadingItemCount() leading items. tail sits
            // getTrailingItemCount() items before the end. With 8 items and both counts 1, head is 1 and
            // tail is 6.
            boolean isHead = position - getLeadingItemCount() == 0;
            boolean isTail = position == (getItemCount() - 1 - getTrailingItemCount());
            holder.bindData(
                    (AudioSegementEntity) getItem(position),
                    position == selectedIndex, isHead, isTail);
        }
    }

    static class ClipViewHolder extends BlankViewHolder {
        SVFrescoImageView coverView;
        int cornerRadius;

        public ClipViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.sm_cover_iv);
            cornerRadius = DisplayUtils.dip2px(itemView.getContext(), 5);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tap timing uses elapsedRealtime, which clock adjustments do not change.
                    // lastClickTime starts at 0, so the first tap is always a single click. For
                    // example, taps at 1000, 1300 and 1700 ms give one click and then two
                    // double-clicks, since each tap resets lastClickTime.
                    long now = SystemClock.elapsedRealtime();
                    long delta = now - lastClickTime;
                    BaseCallback.ItemClickListener listener = getListener();
                    if(delta < 500) {
                        // A plain listener gets no call at all for the second tap of a pair.
                        if (listener instanceof ItemClickListener) {
                            ItemClickListener doubleClickListener = (ItemClickListener)listener;
                            doubleClickListener.onItemDoubleClick(v, getAdapterPosition());
                        }
                    } else {
                        if (listener != null) {
                            listener.onItemClick(v, getAdapterPosition());
                        }
                    }
                    lastClickTime = now;
                }
            });
        }
        private long lastClickTime;

        public void bindData(AudioSegementEntity data, boolean selected, boolean head, boolean tail) {
            // A clip without data or material is not loaded, and the holder's image is left as it
            // was.
            if (data ==  null || data.mMaterial == null) {
                if (LogUtil.DEBUG) {
                    LogUtil.debug("onBindData: null pos = " + getAdapterPosition());
                }
                return;
            }
            // 数据绑定
            String imgPath = data.mMaterial.firstFrameImg;
            int lc = head ? cornerRadius : 0;
            int rc = tail ? cornerRadius : 0;
            // Corner radii run top-left, top-right, bottom-right, bottom-left, so lc rounds the
            // left side and rc the right. A single clip that is both head and tail is rounded on
            // all four corners.
            RoundingParams params = RoundingParams.fromCornersRadii(lc, rc, rc, lc);
            if (selected) {
                // The 2.5 dp yellow border marks the selected clip.
                params.setBorder(0xFFFFDD22, DisplayUtils.dip2px(itemView.getContext(), 2.5f));
            }
            ImageLoader.with(coverView)
                    .roundingParams(params)
                    .load(imgPath)
                    .show();
        }
    }

    /**
     * bind is a no-op; binding happens in bindViewHolder.
     */
    static class BlankViewHolder extends BaseCallback.ItemHolder<AudioSegementEntity> {
        public BlankViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(AudioSegementEntity data) {

        }
    }

    public interface ItemClickListener extends BaseCallback.ItemClickListener {
        /**
         * Called with the adapter position when a tap comes within 500 ms of the previous tap on
         * the same holder.
         */
        void onItemDoubleClick(View v, int pos);
    }
}
