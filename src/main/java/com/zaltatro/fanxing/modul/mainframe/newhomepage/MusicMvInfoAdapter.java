/*
 * Shows a list of music MV entities as fixed-size cards. setItems replaces the backing list and
 * refreshes the whole list. onCreateViewHolder inflates a card and sizes it by view type, and
 * onBindViewHolder fills in the cover, song name and video count and wires clicks to the shared
 * listener. Only the last position gets view type 1, which pads both sides; every other card is
 * padded on the left only. The item style given to setItems is handed back in every click
 * callback.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVMusicInfoChildItemView;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.video.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MusicMvInfoAdapter extends DelegateViewAdapter {
    /**
     * Owned by the adapter: setItems copies entries into it, so later changes to the caller's list
     * do not show here.
     */
    private List<SVMusicMVInfoEntity> items = new ArrayList<>();
    private CategoryParentAdapter.OnItemClickListener clickListener;
    private int itemWidth;
    private int itemHeight;
    /**
     * Not used for layout; it is only forwarded to the click listener together with the entity and
     * position.
     */
    private int itemStyle = 1;
    private int padding;

    /**
     * sizes[0] is the cover width and sizes[1] its height, so the array needs at least two
     * elements or this throws ArrayIndexOutOfBoundsException.
     */
    public MusicMvInfoAdapter(CategoryParentAdapter.OnItemClickListener listener, int[] sizes, int style) {
        clickListener = listener;
        itemWidth = sizes[0];
        itemHeight = sizes[1];
    }


    /**
     * Clearing first makes this a full replace; a null list leaves the adapter empty, and
     * notifyDataSetChanged rebinds every visible card with the new style.
     */
    public void setItems(List<SVMusicMVInfoEntity> entities, int itemStyle) {
        this.itemStyle = itemStyle;
        items.clear();
        if (entities != null) {
            items.addAll(entities);
        }
        notifyDataSetChanged();
    }

    public BaseCallback.ItemHolder<ImageMarker> createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_music_mv_info_item, parent, false);
        MusicMvInfoViewHolder holder = new MusicMvInfoViewHolder(view);
        applyItemLayout(holder, viewType);

        return holder;
    }

    private void applyItemLayout(MusicMvInfoViewHolder holder, int viewType) {
        if (holder == null) {
            return;
        }

        if (holder.itemView != null) {
            // The cast relies on inflating with the RecyclerView as parent (attachToRoot false),
            // which yields RecyclerView.LayoutParams.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (lp == null) {
                return;
            }
            // Example: itemWidth 300 and padding 10 make the last card 320 wide with 10 on each
            // side, and every other card 310 wide with 10 on the left only.
            if (viewType == 1) {
                lp.width = itemWidth + padding * 2;
                holder.itemView.setPadding(padding, 0, padding, 0);
            } else {
                lp.width = itemWidth + padding;
                holder.itemView.setPadding(padding, 0, 0, 0);
            }
            holder.itemView.setLayoutParams(lp);
        }

        if (holder.musicItemView != null && holder.musicItemView.getCoverIv() != null) {
            ViewGroup.LayoutParams lp = holder.musicItemView.getCoverIv().getLayoutParams();
            // Returning here skips only the cover sizing; the card width was already applied
            // above.
            if (lp == null) {
                return;
            }
            // Assumes the cover image sits directly inside a RelativeLayout; any other parent type
            // would throw ClassCastException.
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) lp;
            lp1.width = itemWidth;
            lp1.height = itemHeight;
            holder.musicItemView.getCoverIv().setLayoutParams(lp1);
        }
    }

    @Override
    public void bindViewHolder(BaseCallback.ItemHolder holder, final int position) {
        // A null entry returns early, so a recycled holder keeps showing whatever it was last
        // bound to.
        final SVMusicMVInfoEntity entity = items.get(position);
        if (entity == null) {
            return;
        }

        MusicMvInfoViewHolder infoHolder = (MusicMvInfoViewHolder) holder;

        SVMusicInfoChildItemView childItemView = infoHolder.musicItemView;
        infoHolder.boundPosition = position;

        // Requests the cover at a fixed 200x200 size rather than the card size.
        String portrait = ImageUrlBuilder.build(entity.cover, "200x200");
        ImageLoader.with(childItemView.getCoverIv()).load(portrait).roundingParams(RoundingParams.fromCornersRadius(DisplayUtils.dip2px(childItemView.getCoverIv().getContext(), 4.0F))).placeholder(R.color.fx_sv_img_emtry).show();
        childItemView.getNameTv().setText(entity.song_name);
        childItemView.getCountTv().setText(childItemView.getContext().getResources().getString(R.string.sv_music_mv_video_count_text, NumberUtils.formatCount(entity.videos)));

        // A new listener is set on every bind and captures this bind's entity and position, so
        // clicks report the values from the most recent bind.
        childItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onItemClick(v, entity, position, itemStyle);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list has no last position, so no holder gets type 1.
        if (position == getItemCount() - 1) {
            return 1;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder(((BaseCallback.ItemHolder<ImageMarker>) viewHolder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    public static class MusicMvInfoViewHolder extends BaseCallback.ItemHolder<ImageMarker> {

        public SVMusicInfoChildItemView musicItemView;
        public int boundPosition;

        public MusicMvInfoViewHolder(View itemView) {
            super(itemView);
            // The root of the item layout must itself be an SVMusicInfoChildItemView, or this cast
            // fails.
            musicItemView = (SVMusicInfoChildItemView) itemView;
        }

        @Override
        public void bind(ImageMarker item) {

        }
    }
}
