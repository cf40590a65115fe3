/*
 * Sets up cards for MV template entries, with the card size fixed in the constructor from dp
 * values. Each new holder has its play-count label restyled and its item and cover sized once. The
 * holder's bind fills in a usage count, a title and a cover image, and reloads the image only when
 * the cover URL changes. Clicks go through the listener that the base adapter supplies to the
 * holder.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVDayMvItemView;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

public class KaDianMvAdapter extends DelegateViewAdapter {
    private int itemWidth;
    private int itemHeight;
    private int horizontalPadding;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The card is 102dp wide and its height is width/0.75, so a 306px width gives a 408px cover.
     */
    public KaDianMvAdapter(int[] cardSize, int sourceType) {
        Context context = AppContextHolder.getContext();
        // Used as horizontal spacing around each card.
        horizontalPadding = DisplayUtils.dip2px(context, 13f);
        itemWidth = Math.round(DisplayUtils.dip2px(context, 102f));
        itemHeight = Math.round(itemWidth / 0.75f);
    }


    /**
     * The layout's root view must be an SVDayMvItemView, which the holder casts it to.
     */
    public BaseCallback.ItemHolder<SvMvTemplateEntity> createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_new_category_ka_dian_mv_item, parent, false);
        KaDianMvViewHolder viewHolder = new KaDianMvViewHolder(view);
        bindCard(viewHolder, viewType);
        return viewHolder;
    }

    private void bindCard(KaDianMvViewHolder viewHolder, int viewType) {
        if (viewHolder == null) {
            return;
        }

        // setTextSize(float) takes sp units; the label gets 8dp side padding and 5dp bottom and
        // right margins.
        TextView playNumsTv = viewHolder.mvView.getPlayNumsTv();
        playNumsTv.setTextSize(12f);
        int pt = DisplayUtils.dip2px(playNumsTv.getContext(), 8);
        playNumsTv.setPadding(pt, 0, pt, 0);
        ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) playNumsTv.getLayoutParams());
        lp.bottomMargin = lp.rightMargin = DisplayUtils.dip2px(playNumsTv.getContext(), 5);

        if (viewHolder.itemView != null) {
            RecyclerView.LayoutParams lp2 = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            if (lp2 == null) {
                return;
            }
            if (viewType != 1) {
                lp2.width = itemWidth + horizontalPadding;
                viewHolder.itemView.setPadding(0, 0, horizontalPadding, 0);
            } else {
                lp2.width = itemWidth + horizontalPadding * 2;
                viewHolder.itemView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            }
            lp2.width = itemWidth + horizontalPadding;
            viewHolder.itemView.setPadding(0, 0, horizontalPadding, 0);
            viewHolder.itemView.setLayoutParams(lp2);
        }

        // The cover takes the full card size, and spacing stays on the item view.
        if (viewHolder.mvView != null && viewHolder.mvView.getCoverIv() != null) {
            ViewGroup.LayoutParams coverLp = viewHolder.mvView.getCoverIv().getLayoutParams();
            if (coverLp == null) {
                return;
            }
            coverLp.width = itemWidth;
            coverLp.height = itemHeight;
            viewHolder.mvView.getCoverIv().setLayoutParams(coverLp);
        }
    }

    /**
     * The last position gets type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() -1) {
            return 1;
        }
        return 0;
    }

    /**
     * Clicks reach the listener only when the base adapter's ItemClickListener is a
     * SvNewCategoryAdapter.ItemClickListener. It gets the current adapter position and type 2.
     */
    static class KaDianMvViewHolder extends BaseCallback.ItemHolder<SvMvTemplateEntity> {
        public SVDayMvItemView mvView;
        public int position;

        public KaDianMvViewHolder(View itemView) {
            super(itemView);
            mvView = (SVDayMvItemView) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseCallback.ItemClickListener callback = getListener();
                    if (callback instanceof SvNewCategoryAdapter.ItemClickListener) {
                        ((SvNewCategoryAdapter.ItemClickListener) callback).onItemClick(v, getAdapterPosition(), 2);
                    }
                }
            });
        }

        /**
         * data must not be null. A field that is missing leaves the recycled view's earlier text
         * in place.
         */
        @Override
        public void bind(SvMvTemplateEntity data) {
                SVDayMvItemView mvView = KaDianMvViewHolder.this.mvView;
                KaDianMvViewHolder.this.position = getAdapterPosition();

                String coverUrl = null;
                if (data.conf != null) {
                    // Shows the formatted user count followed by a fixed suffix.
                    mvView.getAuthorTv().setText(NumberUtils.formatCount(data.conf.users) + "人使用");
                    coverUrl = data.conf.cover;
                }

                // Falls back to the audio cover when the config gives no cover; e.g. an empty
                // conf.cover and an audio cover give the audio one.
                if (data.audio != null && TextUtils.isEmpty(coverUrl)) {
                    coverUrl = data.audio.cover;
                }

                AudioEntity entity = data.audio;
                // The template's resource name wins over the audio name for the title.
                if (data.res != null && !TextUtils.isEmpty(data.res.name)) {
                    mvView.getTitleTv().setText(data.res.name);
                } else if (entity != null) {
                    mvView.getTitleTv().setText(entity.audio_name);
                }
                SVFrescoImageView coverIv = mvView.getCoverIv();

                // The view tag holds the last loaded URL, so rebinding the same cover skips the
                // reload; the tag is set before loading.
                if (!ViewUtils.isTagEqual(coverIv, coverUrl)) {
                    coverIv.setTag(coverUrl);
                    ImageLoader
                            .with(coverIv)
                            .load(coverUrl)
                            .autoPlay(true)
                            .placeholder(R.drawable.dk_temp_emty)
                            .roundingParams(RoundingParams.fromCornersRadius(DisplayUtils.dip2px(mvView.getContext(), 4)))
                            .show();
                }
        }

    }

}
