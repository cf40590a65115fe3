/*
 * Shows a list of OpusInfo works in a three-column grid, optionally preceded by one header view
 * that spans the whole row. With a header set, adapter positions are shifted by one, and
 * getItemPosition converts a holder's layout position back to a list index. Each bound work gets a
 * computed height and margins, a label badge, a rank icon for the first three, a formatted view
 * count and a Fresco-loaded cover. A GIF cover starts animating when it finishes loading, but only
 * while autoPlay is on and the cell is fully visible. Cover taps hand the whole list and the index
 * to the AdapterCallback.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.adapter;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.core.common.utils.ViewVisibilityUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品列表的适配器。支持播放GIF封面
 */
public class TopicOpusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView recyclerView;
    private final int typeHeader = 0;
    private final int typeItem = 1;
    /**
     * Created empty and only changed in place, so getItems returns the live list and it is always
     * an ArrayList.
     */
    private List<OpusInfo> opusList = new ArrayList<OpusInfo>();
    private View headerView;
    private Activity activity;
    private AdapterCallback callback;
    private int spacing;
    private int itemHeight;
    private int itemWidth;
    /**
     * Read only when a cover finishes loading, so changing it does not start or stop animations
     * that are already running.
     */
    private boolean autoPlay = true;

    public TopicOpusAdapter(Activity activity) {
        this.activity = activity;
        // Three cells share the screen width minus two spacings. If the screen is 1080px and 5dp
        // is 15px, the width is (1080-30)/3 = 350px, and the 316/273 ratio gives 350*316/273 ≈
        // 405.1, rounded to 405px; adding 0.5 before the int cast rounds to the nearest value.
        spacing = DisplayUtils.dip2px(activity, 5.0F);
        itemWidth = (int) ((DisplayUtils.getScreenWidth(activity) - spacing * 2) / 3.0f + 0.5f);
        itemHeight = (int) (itemWidth * 316.0f / 273.0f + 0.5f);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // The header takes adapter position 0, which pushes every work down by one.
        notifyItemInserted(0);
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null)
            return typeItem;
        if (position == 0)
            return typeHeader;
        return typeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The single header view is wrapped as-is, so it is never inflated or bound here.
        if (headerView != null && viewType == typeHeader) {
            return new HeaderViewHolder(headerView);

        }
        View v = LayoutInflater.from(activity).inflate(R.layout.fx_shortvideo_music_detail_item, parent, false);
        return new OpusViewHolder(v);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only grid layouts get the lookup: the header spans every column, and each work takes one
        // column.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == typeHeader) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header arrives fully built, so nothing is bound for it.
        if (getItemViewType(position) == typeHeader) {
            return;
        }
        // List index of the work, one less than the layout position when a header exists; the
        // click listener below captures it.
        final int index = getItemPosition(holder);
        if (holder instanceof OpusViewHolder && opusList.get(index) != null) {
            final OpusViewHolder opusHolder = (OpusViewHolder) holder;
            OpusInfo info = opusList.get(index);
            opusHolder.position = index;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            params.height = itemHeight;
            // Every cell gets a top spacing and a right spacing, and only the first column also
            // gets a left spacing; cases 1 and 2 give the same margins.
            switch (index % 3) {
                case 0:
                    params.setMargins(spacing, spacing, spacing, 0);
                    break;
                case 1:
                    params.setMargins(0, spacing, spacing, 0);
                    break;
                case 2:
                    params.setMargins(0, spacing, spacing, 0);
                    break;
            }
            opusHolder.itemView.setLayoutParams(params);
            // Both badges are hidden first, so a recycled holder does not keep a badge from its
            // previous work; label types 2 and 4 choose an image for starStatus, and type 5 shows
            // cgcStatus.
            opusHolder.starStatus.setVisibility(View.GONE);
            opusHolder.cgcStatus.setVisibility(View.GONE);
            if (info.getLable_type() == 2) {
                opusHolder.starStatus.setImageResource(R.drawable.dk_pub_label_img_cases_70x30);
                opusHolder.starStatus.setVisibility(View.VISIBLE);
            } else if (info.getLable_type() == 5) {
                opusHolder.cgcStatus.setVisibility(View.VISIBLE);
            } else if (info.getLable_type() == 4) {
                opusHolder.starStatus.setImageResource(R.drawable.dk_pub_label_img_yc_70x30);
                opusHolder.starStatus.setVisibility(View.VISIBLE);
            } else {
                opusHolder.starStatus.setVisibility(View.GONE);
                opusHolder.cgcStatus.setVisibility(View.GONE);
            }
            // The cover is given the same height as the cell.
            ViewGroup.LayoutParams lp = opusHolder.cover.getLayoutParams();
            lp.height = itemHeight;
            opusHolder.cover.setLayoutParams(lp);
            // 排名
            if (index == 0) {
                opusHolder.rankIcon.setImageResource(R.drawable.fx_pub_label_icon_1st_44x44);
                opusHolder.rankIcon.setVisibility(View.VISIBLE);
            } else if (index == 1) {
                opusHolder.rankIcon.setImageResource(R.drawable.fx_pub_label_icon_2nd_44x44);
                opusHolder.rankIcon.setVisibility(View.VISIBLE);
            } else if (index == 2) {
                opusHolder.rankIcon.setImageResource(R.drawable.fx_pub_label_icon_3rd_44x44);
                opusHolder.rankIcon.setVisibility(View.VISIBLE);
            } else {
                opusHolder.rankIcon.setVisibility(View.GONE);
            }

            // 播放次数
            opusHolder.viewsText.setText(NumberUtils.formatCount(info.getViews()));
            // 预览图
            opusHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClick((ArrayList<OpusInfo>) opusList, index);
                    }
                }
            });

            // 预览图
            String thumb = null;
            // A GIF cover takes precedence. Otherwise the list cover is requested at a fixed size,
            // and with neither, the controller is cleared.
            if (!TextUtils.isEmpty(info.getGif_cover())) {
                thumb = info.getGif_cover();
            } else if (!TextUtils.isEmpty(info.getListShowCover())) {
                thumb = ImageUrlBuilder.build(info.getListShowCover(), coverSize());
            }

            // Passing the old controller lets Fresco reuse the holder's existing controller when a
            // cell is rebound.
            if (!TextUtils.isEmpty(thumb)) {
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(thumb).setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo,
                                    Animatable anim) {
                                // 只有完全显示才可以播放
                                if (anim != null && autoPlay
                                        && ViewVisibilityUtils.isVisible(opusHolder.itemView, 1.0f)) {
                                    anim.start(); // 自动播放
                                }
                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {
                                super.onIntermediateImageFailed(id, throwable);
                            }
                        })
                        .setOldController(opusHolder.cover.getController()).build();
                opusHolder.cover.setController(controller);
            } else {
                // Clearing the controller keeps a recycled cell from showing the previous work's
                // cover.
                opusHolder.cover.setController(null);
            }
        }
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.autoPlay = isAutoPlay;
    }

    public int getItemPosition(RecyclerView.ViewHolder holder) {
        // For example, with a header, layout position 4 maps to list index 3.
        int position = holder.getLayoutPosition();
        return (headerView != null) ? position - 1 : position;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // An empty list with a header still counts one row, so the header stays visible.
        if (isEmpty()) {
            count = (headerView == null) ? 0 : 1;
        } else {
            count = (headerView == null) ? opusList.size() : opusList.size() + 1;
        }
        return count;
    }

    public boolean isEmpty() {
        return (opusList == null) ? true : opusList.isEmpty();
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    public interface AdapterCallback {
        void onItemClick(ArrayList<OpusInfo> opusList, int position);
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);

            if (itemView == headerView) {
            }
        }
    }

    /**
     * 作品视图
     */
    public class OpusViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set to the list index on each bind.
         */
        int position;
        public SimpleDraweeView cover;
        public SimpleDraweeView animCover;
        TextView viewsText;
        ImageView rankIcon;
        public ImageView starStatus;
        public ImageView cgcStatus;

        public OpusViewHolder(View v) {
            super(v);
            cover = (SimpleDraweeView) v.findViewById(R.id.fx_video_webp_img);
            animCover = (SimpleDraweeView) v.findViewById(R.id.fx_video_webp_anim_img);
            viewsText = (TextView) v.findViewById(R.id.fx_video_topic_detail_item_views_tv);
            rankIcon = (ImageView) v.findViewById(R.id.fx_video_topic_detail_item_position);
            starStatus = (ImageView) v.findViewById(R.id.fx_video_star_status);
            cgcStatus = (ImageView) v.findViewById(R.id.fx_video_cgc_status);
        }
    }

    public void appendItems(List<OpusInfo> items) {
        // New works start after the old last one, plus one for the header; for example, with a
        // header and 10 works, the first new work is at adapter position 11.
        int insertPos = (headerView != null) ? opusList.size() + 1 : opusList.size();
        opusList.addAll(items);
        notifyItemRangeInserted(insertPos, items.size());
    }

    public void setItems(List<OpusInfo> items) {
        opusList.clear();
        opusList.addAll(items);
        // A full refresh, since the new list may differ from the old one at any position.
        notifyDataSetChanged();
    }

    public List<OpusInfo> getItems() {
        return opusList;
    }

    private String coverSize() {
        // Size string passed to ImageUrlBuilder for list covers that are not GIFs.
        return "373x497";
    }

}
