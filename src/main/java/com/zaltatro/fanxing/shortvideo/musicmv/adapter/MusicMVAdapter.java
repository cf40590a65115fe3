/*
 * Shows music entries as square cards in a three-column grid and passes card taps to one optional
 * listener. The constructor computes the card size once, and each new holder applies it to its
 * cover view. bindViewHolder stores the position on the holder before bind fills the card from the
 * entity. A null entity leaves its cell invisible and unclickable.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVMusicInfoChildItemView;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.video.utils.ImageLoader;

public class MusicMVAdapter extends DelegateViewAdapter<SVMusicMVInfoEntity, MusicMVAdapter.MusicMVViewHolder> {
    /**
     * Cover width and height in pixels; both hold the same value, so covers are square.
     */
    private int[] itemSizes = new int[2];
    private ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, ImageMarker entity, int position);
    }

    public MusicMVAdapter() {
        // Three columns leave four 5dp gaps, two at the edges and two between cards; on a 1080px
        // screen where 5dp is 15px, this gives (1080 - 60) / 3 = 340px per side.
        this.itemSizes[0] = (DisplayUtils.getScreenWidth(AppContext.getContext()) - DisplayUtils.dip2px(AppContext.getContext(), 5.0f) * 4) / 3;//（屏幕宽度 - 间距） / 每行显示个数
        this.itemSizes[1] = this.itemSizes[0];
    }

    @Override
    public MusicMVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MusicMVViewHolder holder = new MusicMVViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_music_mv_info_item, parent, false));
        // Applied once per holder rather than on every bind, since all cards share the same size.
        holder.setCoverSize(itemSizes);
        return holder;
    }

    @Override
    public void bindViewHolder(MusicMVViewHolder holder, int position) {
        // Set before bind because the click handler reads this field at tap time, so a recycled
        // holder reports its latest position.
        holder.position = position;
        holder.bind((SVMusicMVInfoEntity) getItem(position));
    }

    public class MusicMVViewHolder extends BaseCallback.ItemHolder<SVMusicMVInfoEntity> {
        public SVMusicInfoChildItemView childView;
        public int position;

        public MusicMVViewHolder(View itemView) {
            super(itemView);
            // The root of the inflated layout must be this view type, or the cast fails.
            childView = (SVMusicInfoChildItemView) itemView;
        }

        public void setCoverSize(int[] size) {
            ViewGroup.LayoutParams layoutParams = childView.getCoverIv().getLayoutParams();
            layoutParams.width = size[0];
            layoutParams.height = size[1];
        }

        @Override
        public void bind(SVMusicMVInfoEntity entity) {
            if (entity == null) {
                childView.setVisibility(View.INVISIBLE);
                // Clears a handler left over from an earlier bind of this recycled holder, so
                // hidden cells ignore taps.
                childView.setOnClickListener(null);
            } else {
                String coverUrl = ImageUrlBuilder.build(entity.cover, "200x200");
                ImageLoader.with(childView.getCoverIv()).load(coverUrl)
                        .roundingParams(RoundingParams.fromCornersRadius(DisplayUtils.dip2px(childView.getCoverIv().getContext(), 4.0f)))
                        .placeholder(R.drawable.dk_shape_dark_corners_4radius)
                        .show();
                childView.getNameTv().setText(entity.song_name);
                childView.getCountTv().setText(childView.getContext().getResources().getString(R.string.sv_music_mv_video_count_text, NumberUtils.formatCount(entity.videos)));
                childView.setVisibility(View.VISIBLE);
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // entity is the one captured at this bind, while position is read from
                            // the holder when the tap happens.
                            listener.onItemClick(v, entity, position);
                        }
                    }
                });
            }
        }
    }
}
