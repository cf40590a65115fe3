package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVDayMvItemView;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.video.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds its own copy of the items and builds a view holder per card.
 */
public class DayMvAdapter extends DelegateViewAdapter {
    /**
     * Owned copy, filled only by setItems, so later changes to the caller's list do not show here.
     */
    private List<OpusInfo> items = new ArrayList<>();
    private CategoryParentAdapter.OnItemClickListener clickListener;
    private int cardWidth;
    private int cardHeight;
    private int itemPadding;
    /**
     * Passed to the click listener as the fourth argument.
     */
    private int sourceType = 1;

    /**
     * itemPadding is in px. sourceType keeps its default of 1 until setItems supplies one.
     */
    public DayMvAdapter(CategoryParentAdapter.OnItemClickListener clickListener, int[] cardSize, int itemPadding) {
        // cardSize must have at least two elements: index 0 is the cover width and index 1 the
        // cover height, both in px.
        this.clickListener = clickListener;
        cardWidth = cardSize[0];
        cardHeight = cardSize[1];
        this.itemPadding = itemPadding;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseCallback.ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * A null list clears the adapter; the new sourceType applies to clicks bound after this call.
     */
    public void setItems(List<OpusInfo> items, int sourceType) {
        this.sourceType = sourceType;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Sizing happens once at creation, which relies on RecyclerView reusing a holder only for the
     * same view type.
     */
    public BaseCallback.ItemHolder<ImageMarker> createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_category_day_mv_item, parent, false);
        DayMvViewHolder viewHolder = new DayMvViewHolder(view);
        bindCardSize(viewHolder, viewType);
        return viewHolder;
    }

    private void bindCardSize(DayMvViewHolder viewHolder, int viewType) {
        if (viewHolder == null) {
            return;
        }

        if (viewHolder.itemView != null) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            if (lp == null) {
                return;
            }
            // E.g. a 300px card with 15px padding: other cards are 315 wide with left padding
            // only, and the last card is 330 wide with padding on both sides.
            if (viewType != 1) {
                lp.width = cardWidth + itemPadding;
                viewHolder.itemView.setPadding(itemPadding, 0, 0, 0);
            } else {
                lp.width = cardWidth + itemPadding * 2;
                viewHolder.itemView.setPadding(itemPadding, 0, itemPadding, 0);
            }
            viewHolder.itemView.setLayoutParams(lp);
        }

        // The cover keeps the exact card size, and the padding sits outside it on the item view.
        if (viewHolder.mvView != null && viewHolder.mvView.getCoverIv() != null) {
            ViewGroup.LayoutParams coverLp = viewHolder.mvView.getCoverIv().getLayoutParams();
            if (coverLp == null) {
                return;
            }
            coverLp.width = cardWidth;
            coverLp.height = cardHeight;
            viewHolder.mvView.getCoverIv().setLayoutParams(coverLp);
        }
    }

    @Override
    public void bindViewHolder(BaseCallback.ItemHolder holder, final int position) {
        // A null entry returns before any binding, so a recycled view keeps what it showed before.
        final OpusInfo opus = items.get(position);
        if (opus == null) {
            return;
        }
        DayMvAdapter.DayMvViewHolder viewHolder = (DayMvAdapter.DayMvViewHolder) holder;
        SVDayMvItemView mvView = viewHolder.mvView;
        viewHolder.position = position;

        // Every cover is requested at the fixed spec size, whatever the card's pixel size is.
        String coverUrl = ImageUrlBuilder.build(opus.getListShowCover(), getCoverSpec());
        ImageLoader
                .with(mvView.getCoverIv())
                .load(coverUrl)
                .roundingParams(RoundingParams.fromCornersRadius(DisplayUtils.dip2px(mvView.getCoverIv().getContext(), 4)))
                .placeholder(R.color.fx_sv_img_emtry)
                .show();

        mvView.getPlayNumsTv().setText(NumberUtils.formatCount(opus.getViews()));
        mvView.getTitleTv().setText(opus.getTitle());
        mvView.getAuthorTv().setText(opus.getNick_name());

        mvView.setVisibility(View.VISIBLE);
        // The listener captures the position and opus as they are at bind time.
        mvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, opus, position, sourceType);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position gets type 1, which bindCardSize uses for the extra right padding;
        // an empty list has no such position.
        if (position == getItemCount() -1) {
            return 1;
        }
        return 0;
    }

    /**
     * @return widthxheight
     */
    private String getCoverSpec() {
        return "373x497";
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The inflated root view must be an SVDayMvItemView, since the constructor casts it.
     */
    public static class DayMvViewHolder extends BaseCallback.ItemHolder<ImageMarker> {
        public SVDayMvItemView mvView;
        public int position;

        public DayMvViewHolder(View itemView) {
            super(itemView);
            mvView = (SVDayMvItemView) itemView;
        }

        @Override
        public void bind(ImageMarker data) {

        }
    }
}
