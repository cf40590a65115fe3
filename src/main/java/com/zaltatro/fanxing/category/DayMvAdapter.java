/*
 * Shows a horizontal row of day MV cards from a list of OpusInfo, each sized from the pixel
 * dimensions given at construction. Sizing is fixed once per holder in onCreateViewHolder. The
 * last position gets its own view type, so its card carries spacing on both sides while the others
 * carry it only on the left. onBindViewHolder loads the cover through ImageLoader with rounded
 * corners and fills in play count, title and author. A tap reports the item, its position and the
 * sourceType from the latest setData to the shared click listener.
 */
package com.zaltatro.fanxing.category;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVDayMvItemView;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.video.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 日播MV适配器
 */
public class DayMvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OpusInfo> items;

    private CategoryParentAdapter.OnItemClickListener listener;

    private int itemWidth;

    private int itemHeight;

    private int itemSpacing;

    /**
     * Passed back with every click; it is replaced on each setData call and starts as 1.
     */
    private int sourceType = 1;

    public DayMvAdapter(CategoryParentAdapter.OnItemClickListener listener, int[] itemSize, int spacing) {
        this.items = new ArrayList<>();

        this.listener = listener;

        itemWidth = itemSize[0];
        itemHeight = itemSize[1];
        itemSpacing = spacing;
    }

    /**
     * Replaces the whole list; a null list leaves it empty.
     */
    public void setData(List<OpusInfo> infos, int sourceType) {
        this.sourceType = sourceType;

        items.clear();
        if (infos != null) {
            items.addAll(infos);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_category_day_mv_item,
                parent, false);
        viewHolder = new DayMvViewHolder(item);

        // Layout depends only on viewType, so it is applied once here and not on every bind;
        // RecyclerView recycles holders separately per view type, so the two widths never mix.
        applyLayout((DayMvViewHolder) viewHolder, viewType);

        return viewHolder;
    }

    private void applyLayout(DayMvViewHolder viewHolder, int viewType) {
        if (viewHolder == null) {
            return;
        }

        if (viewHolder.itemView != null) {
            // The width includes the spacing because the spacing is applied as padding inside the
            // item. itemWidth 291 with spacing 15 gives 306, or 321 for the last card.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            if (params == null) {
                return;
            }
            if (viewType != 1) {
                params.width = itemWidth + itemSpacing;
                viewHolder.itemView.setPadding(itemSpacing, 0, 0, 0);
            } else {
                params.width = itemWidth + 2 * itemSpacing;
                viewHolder.itemView.setPadding(itemSpacing, 0, itemSpacing, 0);
            }

            viewHolder.itemView.setLayoutParams(params);
        }

        // The cover is sized after the outer width; this step is skipped if the card has no cover
        // view.
        if (viewHolder.dayMvView == null || viewHolder.dayMvView.getCoverIv() == null) {
            return;
        }
        ViewGroup.LayoutParams params = viewHolder.dayMvView.getCoverIv().getLayoutParams();
        if (params == null) {
            return;
        }

        params.width = itemWidth;
        params.height = itemHeight;

        viewHolder.dayMvView.getCoverIv().setLayoutParams(params);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final OpusInfo itemData = items.get(position);
        // A null entry is skipped without binding anything.
        if (itemData == null) {
            return;
        }

        DayMvViewHolder viewHolder = (DayMvViewHolder) holder;
        final SVDayMvItemView itemView = viewHolder.dayMvView;
        viewHolder.position = position;

        String imageUrl = ImageUrlBuilder.build(itemData.getListShowCover(), getCoverSpec());
        //图片
        ImageLoader.with(itemView.getCoverIv()).load(imageUrl)
                .roundingParams(RoundingParams.fromCornersRadius(DisplayUtils.dip2px(itemView.getCoverIv().getContext(), 4)))
                .placeholder(R.color.fx_sv_img_emtry).show();
        //视频播放量
        itemView.getPlayNumsTv().setText(NumberUtils.formatCount(itemData.getViews()));
        //视频标题
        itemView.getTitleTv().setText(itemData.getTitle());
        //作者昵称
        itemView.getAuthorTv().setText(itemData.getNick_name());

        itemView.setVisibility(View.VISIBLE);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the index captured when this item was bound.
                    listener.onItemClick(v, itemData, position, sourceType);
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
        // Only the final position returns 1, which applyLayout uses to add right-side spacing; a
        // single item is also the last one.
        return position == getItemCount() - 1 ? 1 : 0;
    }


    private String getCoverSpec() {
        // A fixed spec passed to ImageUrlBuilder with every cover URL.
        return "373x497";
    }


    public static class DayMvViewHolder extends RecyclerView.ViewHolder {
        public int position;

        public SVDayMvItemView dayMvView;

        public DayMvViewHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must be an SVDayMvItemView, or this cast fails.
            dayMvView = (SVDayMvItemView) itemView;
        }
    }
}
