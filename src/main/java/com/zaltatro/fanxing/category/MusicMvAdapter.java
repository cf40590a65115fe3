/*
 * Shows a horizontal row of music MV cards, one for each SVMusicMVInfoEntity, using the same
 * sizing scheme as the day MV row. Each holder's width, padding and cover size are set once at
 * creation from its view type: the last position gets spacing on both sides, the others on the
 * left only. Binding loads a rounded cover and sets the song name and a video count formatted
 * through a string resource. A tap reports the entity, its position and the current sourceType to
 * the click listener.
 */
package com.zaltatro.fanxing.category;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVMusicInfoChildItemView;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.video.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MusicMvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SVMusicMVInfoEntity> items;

    private CategoryParentAdapter.OnItemClickListener listener;

    private int itemWidth;

    private int itemHeight;

    private int itemSpacing;

    /**
     * Source tag reported with each click; setData overwrites it.
     */
    private int sourceType = 1;

    public MusicMvAdapter(CategoryParentAdapter.OnItemClickListener listener, int[] itemSize, int spacing) {
        this.items = new ArrayList<>();
        this.listener = listener;

        // itemSize is [width, height] in pixels, so the array needs at least two entries.
        itemWidth = itemSize[0];
        itemHeight = itemSize[1];
        itemSpacing = spacing;
    }

    /**
     * Clears the list before copying, so a null argument empties the row.
     */
    public void setData(List<SVMusicMVInfoEntity> data, int sourceType) {
        this.sourceType = sourceType;

        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sv_music_mv_info_item
                , viewGroup, false);
        viewHolder = new MusicMvViewHolder(itemView);

        // applyLayout runs at creation only, since the sizes depend on view type and not on the
        // bound item.
        applyLayout((MusicMvViewHolder) viewHolder, i);

        return viewHolder;
    }

    private void applyLayout(MusicMvViewHolder viewHolder, int viewType) {
        if (viewHolder == null) {
            return;
        }

        if (viewHolder.itemView != null) {
            // If the params object is missing, the method returns here and skips the cover sizing
            // below as well.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            if (params == null) {
                return;
            }
            // With itemWidth 291 and spacing 15, ordinary cards are 306 wide with 15 px left
            // padding, and the last one is 321 wide with 15 px on each side, so the row ends with
            // a gap.
            if (viewType != 1) {
                params.width = itemWidth + itemSpacing;
                viewHolder.itemView.setPadding(itemSpacing, 0, 0, 0);
            } else {
                params.width = itemWidth + 2 * itemSpacing;
                viewHolder.itemView.setPadding(itemSpacing, 0, itemSpacing, 0);
            }

            viewHolder.itemView.setLayoutParams(params);
        }

        if (viewHolder.musicView == null || viewHolder.musicView.getCoverIv() == null) {
            return;
        }
        ViewGroup.LayoutParams params = viewHolder.musicView.getCoverIv().getLayoutParams();
        if (params == null) {
            return;
        }

        // The cover fills exactly the item width; the spacing lies outside it as padding.
        params.width = itemWidth;
        params.height = itemHeight;

        viewHolder.musicView.getCoverIv().setLayoutParams(params);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {

        final SVMusicMVInfoEntity itemData = items.get(i);
        if (itemData == null) {
            return;
        }

        MusicMvViewHolder musicMvViewHolder = (MusicMvViewHolder) viewHolder;
        final SVMusicInfoChildItemView itemView = musicMvViewHolder.musicView;
        musicMvViewHolder.position = i;

        //设置数据
        String imageUrl = ImageUrlBuilder.build(itemData.cover, "200x200");
        ImageLoader.with(itemView.getCoverIv()).load(imageUrl)
                .roundingParams(RoundingParams.fromCornersRadius(DisplayUtils.dip2px(itemView.getCoverIv().getContext(), 4)))
                .placeholder(R.color.fx_sv_img_emtry).show();
        //音乐名
        itemView.getNameTv().setText(itemData.song_name);
        //视频MV数量
        itemView.getCountTv().setText(itemView.getContext().getResources().getString(R.string.sv_music_mv_video_count_text
                , NumberUtils.formatCount(itemData.videos)));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v , itemData, i, sourceType);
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
        // Returns 1 only for the last position, which gets the wider layout with spacing on both
        // sides.
        return position == getItemCount() - 1 ? 1 : 0;
    }

    public static class MusicMvViewHolder extends RecyclerView.ViewHolder {

        public int position;

        public SVMusicInfoChildItemView musicView;

        public MusicMvViewHolder(View view) {
            super(view);
            // The layout root must be an SVMusicInfoChildItemView.
            musicView = (SVMusicInfoChildItemView) view;
        }
    }
}
