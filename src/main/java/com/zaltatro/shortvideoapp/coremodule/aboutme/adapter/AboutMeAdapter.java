/*
 * Shows a user's works in a grid, with up to three kinds of row: a draft-box entrance at position
 * 0 when a draft is set, one full-width placeholder when there is neither draft nor data, and one
 * cell per topic. The row kind decides the view type, the span size, the holder created, and the
 * offset used to map a row position back to a topic index. Grid geometry is read from the
 * GridLayoutManager when the adapter is attached, so attachment must come before any holder is
 * created. The draft, error flag, empty height, ownership flag and reload listener are held here
 * and pushed into holders each time a row is bound.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.repository.DraftManager;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.itemview.MineOpusItemView;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.route.module.shortvideo.DraftListener;
import com.zaltatro.video.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品adapter
 */
public class AboutMeAdapter extends DelegateViewAdapter<TopicEntity, BaseCallback.ItemHolder<TopicEntity>> {

    /**
     * Column count copied from the GridLayoutManager on attach. It stays 0 under any other layout
     * manager, and sizeItemView divides by it.
     */
    private int spanCount;
    private boolean hasError;
    //宽高尺寸
    private int itemWidth;
    private int itemHeight;

    /**
     * Passed to EmptyViewHolder: type 1 selects the "liked works" empty texts, and role 1 selects
     * the texts that depend on login state.
     */
    private int type;
    private int role;
    /**
     * Height in pixels applied to the placeholder row.
     */
    private int emptyHeight;
    private boolean self;

    /**
     * Current draft; non-null adds the entrance row at position 0 and keeps the list from counting
     * as empty.
     */
    private VideoDraft draft;

    private ReloadListener reloadListener;

    public AboutMeAdapter(int type, int role) {
        this.type = type;
        this.role = role;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is installed only for a grid, because it needs the span count to give
        // full-width rows all columns.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            spanCount = gridLayoutManager.getSpanCount();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // view types 0 and 3 (empty placeholder) take the full row
                    return getItemViewType(position) != 0 &&
                            getItemViewType(position) != 3
                            ? 1 : spanCount;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Empty is checked first, so with no draft and no data every position reports the
        // placeholder type.
        if (isEmpty()) {
            // empty placeholder
            return 3;
        } else if (position == 0 && getDraftCount() > 0) {
            // draft box entrance
            return 100;
        }
        // opus item
        return 2;
    }

    public void setEmptyHeight(int emptyHeight) {
        this.emptyHeight = emptyHeight;
        // Only the placeholder row uses this height, so a redraw is needed only while it is shown.
        if (isEmpty()) {
            notifyDataSetChanged();
        }
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
        // Always redraws, because the placeholder reads the error flag only when it is bound.
        notifyDataSetChanged();
    }

    /**
     * 无内容显示一个空占位
     */
    @Override
    public int getItemCount() {
        // Example: a draft with 5 topics and no header gives 5 + 0 + 0 + 1 = 6 rows. No draft and
        // no topics gives 0 + 1 + 0 + 0 = 1 row, the placeholder.
        return super.getItemCount() + getEmptyCount() + getHeaderCount() + getDraftCount();
    }

    private int getEmptyCount() {
        return isEmpty() ? 1 : 0;
    }

    public int getDraftCount() {
        return draft == null ? 0 : 1;
    }

    @Override
    public boolean isEmpty() {
        // A draft alone is enough content. With a draft but no topics, the list shows only the
        // entrance row and no placeholder.
        return draft == null && super.isEmpty();
    }

    @Override
    public void addData(List<TopicEntity> items) {
        // The insert position counts the draft row in front of the data. Example: with a draft and
        // 4 topics, adding 3 inserts at 5 with count 3.
        int oldSize = dataList.size() + getDraftCount();
        boolean wasEmpty = isEmpty();
        if (items != null && items.size() > 0) {
            dataList.addAll(items);
            // Going from empty to filled replaces the placeholder row, which a plain range insert
            // would not describe, so the whole list is redrawn.
            if (wasEmpty) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(oldSize, items.size());
            }
        }
    }

    @Override
    public BaseCallback.ItemHolder<TopicEntity> createItemHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.sv_about_me_sub_fragment_adapter, parent, false);
            // Opus cells and the draft cell share the same computed height, so both stay aligned
            // in the grid.
            sizeItemView(parent, view);
            return new OpusViewHolder(view, spanCount);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.fx_common_wait_refresh_layout, parent, false);
            // The placeholder gets its height when inflated. It is checked again on bind in case
            // setEmptyHeight changed it later.
            view.getLayoutParams().height = emptyHeight;
            PlaceholderViewHolder holder = new EmptyViewHolder(view);
            ((EmptyViewHolder) holder).setTypeAndRole(type, role);
            return holder;
        } else if (viewType == 100) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.sv_about_me_sub_draft_entrance, parent, false);
            sizeItemView(parent, view);
            return new DraftViewHolder(view, spanCount, draft);
        }
        // Any view type other than 2, 3 or 100 gets no holder.
        return null;
    }

    private void sizeItemView(ViewGroup parent, View view) {
        // Recomputes when the size is unset or does not fit the 3:4 shape. Example: a 1080 px
        // parent, 15 px spacing and 3 columns give (1080 - 15*4) / 3 = 340 wide and 340*4/3 = 453
        // tall.
        if (itemWidth == 0 || itemHeight == 0 || itemWidth > itemHeight) {
            int totalWidth = parent.getMeasuredWidth();
            int itemSpace = view.getResources().getDimensionPixelOffset(R.dimen.fx_common_5dp);
            itemWidth = (totalWidth - itemSpace * (spanCount + 1)) / spanCount;
            itemHeight = itemWidth * 4 / 3; //宽高比（3:4）
            Logger.debug("jdoe", "makeItemSize: {width=" + totalWidth + ",space=" + itemSpace + ",itemWidth=" + itemWidth + "]");
        }
        // Only the height is forced; the width comes from the grid span.
        view.getLayoutParams().height = itemHeight;
    }

    @Override
    public void bindViewHolder(BaseCallback.ItemHolder<TopicEntity> holder, int position) {
        super.bindViewHolder(holder, position);
        if (holder != null) {
            // The holder kept the draft it was created with, so the current one is passed in
            // before bind reads it.
            if (holder instanceof DraftViewHolder) {
                ((DraftViewHolder) holder).setDraft(draft);
            } else if (holder instanceof EmptyViewHolder) {
                EmptyViewHolder holder1 = (EmptyViewHolder) holder;
                if (holder1.itemView.getLayoutParams().height != emptyHeight) {
                    holder1.itemView.getLayoutParams().height = emptyHeight;
                }
                // These setters must run before holder.bind below, because EmptyViewHolder.bind
                // reads the flags and listener set here.
                holder1.setSelf(self);
                holder1.setHasError(hasError);
                holder1.setReloadListener(reloadListener);
            }
            holder.bind(getTopic(position));
            holder.setHolderExtra(getHolderExtra());
        }
    }

    @Override
    public TopicEntity getItem(int position) {
        return getTopic(position);
    }

    public TopicEntity getTopic(int position) {
        // Shifts a row position past the header, placeholder and draft rows to reach the topic
        // index. Example: with a draft, row 3 maps to topic 2.
        return super.getItem(position - getHeaderCount() - getEmptyCount() - getDraftCount());
    }

    /** Rebinds the draft row, if shown, so its count and cover are read again. */
    public void refreshDrafts() {
        if (getDraftCount() > 0) {
            notifyItemChanged(0);
        }
    }

    public void setDraft(VideoDraft draft) {
        // The previous draft is kept aside because the row change reported depends on both old and
        // new values. The field is updated only after the notification is chosen.
        VideoDraft draft1 = this.draft;
        if (draft1 == null) {
            if (draft != null) {
                // With no topics, row 0 was the placeholder and becomes the draft row. The row
                // count stays 1, so it is a change, not an insert.
                if (super.isEmpty()) {
                    notifyItemChanged(0);
                } else {
                    notifyItemInserted(0);
                }
            }
        } else {
            if (draft == null) {
                // Removing the last draft while there are no topics turns row 0 back into the
                // placeholder, so the row is changed, not removed.
                if (super.isEmpty()) {
                    notifyItemChanged(0);
                } else {
                    notifyItemRemoved(0);
                }
            } else if (!draft.equals(draft1)) {
                notifyItemChanged(0);
            }
        }
        this.draft = draft;
    }

    /**
     * 收集播放的item
     */
    public List<PlayGifItem> collectPlayItems(RecyclerView recyclerView, int startPosition, int lastPosition) {
        List<PlayGifItem> list = new ArrayList<>();
        int firstVisibleItemPosition = startPosition;
        int lastVisibleItemPosition = lastPosition;
        // Both bounds are inclusive layout positions. Rows with no holder, and rows that are not
        // opus cells (draft or placeholder), are skipped.
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
            if (viewHolder != null && viewHolder instanceof OpusViewHolder) {
                OpusViewHolder holder = (OpusViewHolder) viewHolder;
                PlayGifItem playGifItem = new PlayGifItem();
                playGifItem.setItemView(holder.opusView);
                // The position recorded is the adapter row, not the topic index, so the draft row
                // shifts it by one.
                playGifItem.setPosition(i);
                list.add(playGifItem);
            }
        }
        return list;
    }

    /**
     * 作品布局holder
     */
    public static class OpusViewHolder extends BaseCallback.ItemHolder<TopicEntity> {
        private int columns;
        private MineOpusItemView opusView;
        private float cornerRadius;

        public OpusViewHolder(View itemView, int columns) {
            super(itemView);
            this.columns = columns;
            this.opusView = (MineOpusItemView) itemView;
            cornerRadius = DisplayUtils.dip2px(itemView.getContext(), 4.0F);
        }

        @Override
        public void bind(TopicEntity data) {
            int numColumns = columns;
            // Spacing depends on the row's layout position and column count, so it is reapplied on
            // every bind as the holder moves.
            BaseCallback.applyItemSpacing(itemView, getLayoutPosition(), numColumns,
                    itemView.getResources().getDimensionPixelOffset(R.dimen.fx_common_5dp));
            if (data != null) {
                // The view count is formatted and its "万" unit is shortened to "w".
                opusView.getNumTv().setText(NumberUtils.formatCount(data.getViews()).replace("万", "w"));
                String url = "";
                // The GIF cover is used as-is and comes first. Otherwise the list cover is
                // requested at getCoverSize. With neither, the URL stays empty.
                if (!TextUtils.isEmpty(data.getGif_cover())) {
                    url = data.getGif_cover();
                } else if (!TextUtils.isEmpty(data.getListShowCover())) {
                    url = ImageUrlBuilder.build(data.getListShowCover(), getCoverSize());
                }
                Object tag = opusView.getTag();
                // The URL is kept as the view's tag, so rebinding the same topic does not reload
                // the image.
                if (tag == null || !tag.equals(url)) {
                    opusView.setTag(url);
                    opusView.setImage(url, opusView.getImageView());
                }
                // Both labels are hidden first, so a recycled view never keeps a label from its
                // previous topic.
                opusView.getStarState().setVisibility(View.GONE);
                opusView.getCgcState().setVisibility(View.GONE);
                // Label types 4, 2 and 6 each show a different image in the star label, and 5
                // shows the other label instead.
                if (data.getLable_type() == 4) {
                    opusView.getStarState().setImageResource(R.drawable.dk_pub_label_img_yc_70x30);
                    opusView.getStarState().setVisibility(View.VISIBLE);
                } else if (data.getLable_type() == 2) {
                    opusView.getStarState().setImageResource(R.drawable.dk_pub_label_img_cases_70x30);
                    opusView.getStarState().setVisibility(View.VISIBLE);
                } else if (data.getLable_type() == 5) {
                    opusView.getCgcState().setVisibility(View.VISIBLE);
                } else if (data.getLable_type() == 6) {
                    opusView.getStarState().setImageResource(R.drawable.dk_pub_label_tj_70x30);
                    opusView.getStarState().setVisibility(View.VISIBLE);
                } else {
                    opusView.getStarState().setVisibility(View.GONE);
                    opusView.getCgcState().setVisibility(View.GONE);
                }
            }
        }

        /**
         * Fixed size passed to ImageUrlBuilder for list covers; it has the same 3:4 shape as the
         * cell.
         */
        public String getCoverSize() {
            return "373x497";
        }
    }

    /**
     * 空数据占位holder
     */
    public static class PlaceholderViewHolder extends BaseCallback.ItemHolder<TopicEntity> {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(TopicEntity data) {

        }
    }

    /**
     * 默认空数据布局holder
     */
    public static class EmptyViewHolder extends PlaceholderViewHolder {
        private int type;
        private int role;
        private ImageView imageView;
        private TextView textView;
        private boolean hasError;
        private boolean self;
        private ReloadListener reloadListener;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.fx_common_refresh_img);
            textView = itemView.findViewById(R.id.fx_common_refresh_text);
            // Adds 20 dp of top padding to the image.
            imageView.setPadding(0, DisplayUtils.dip2px(imageView.getContext(), 20.0F), 0, 0);
        }

        public void setTypeAndRole(int type, int role) {
            this.type = type;
            this.role = role;
        }

        public void setSelf(boolean self) {
            this.self = self;
        }

        public void setHasError(boolean hasError) {
            this.hasError = hasError;
        }

        public void setReloadListener(ReloadListener reloadListener) {
            this.reloadListener = reloadListener;
        }

        @Override
        public void bind(TopicEntity data) {
            // In the error state, tapping anywhere on the row calls the reload listener, if one is
            // set.
            if (hasError) {
                imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.sv_list_empty_anim));
                textView.setText("网络链接出错，点击屏幕重新刷新");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reloadListener != null) {
                            reloadListener.onReload();
                        }
                    }
                });
            } else {
                // The click listener is cleared so a holder reused after an error no longer
                // triggers a reload.
                itemView.setOnClickListener(null);
                int res = R.drawable.dk_pub_empty_img_works_240x240;
                String text;
                // Text is chosen by type, then role, then login or ownership. Example: type 1,
                // role 2 and self false give the "ta has no liked works" text, while role 1 while
                // logged out gives the "not logged in" text.
                if (type == 1) {
                    text = role == 1 ? (UserInfoManager.isLogin() ? "你还没有喜欢的作品哦" : "你还没有登录")
                            : (self ? "你还没有喜欢的作品哦" : "ta还没有喜欢的作品哦");
                } else {
                    text = role == 1 ? (UserInfoManager.isLogin() ? "你还没有作品哦" : "你还没有登录")
                            : (self ? "你还没有作品哦" : "ta还没有作品哦");
                }
                imageView.setImageResource(res);
                textView.setText(text);
                textView.setTextColor(Color.parseColor("#666666"));
            }
        }
    }

    /**
     * 草稿箱入口
     */
    public static class DraftViewHolder extends BaseCallback.ItemHolder<TopicEntity> {
        private int columns;
        private SVFrescoImageView coverView;
        private TextView countView;
        private VideoDraft draft;
        private float cornerRadius;

        public DraftViewHolder(View itemView, int columns, VideoDraft draft) {
            super(itemView);
            this.draft = draft;
            this.columns = columns;
            coverView = itemView.findViewById(R.id.dk_draft_entrance_iv);
            countView = itemView.findViewById(R.id.dk_draft_num);
            cornerRadius = DisplayUtils.dip2px(itemView.getContext(), 4.0F);
        }

        @Override
        public void bind(TopicEntity data) {
            // Without a draft, the row is left as it was last bound.
            if (draft != null) {
                //获取草稿箱数量
                DraftManager.getInstance().loadDrafts(new DraftListener.DraftSaveResultCallback() {
                    @Override
                    public void onDraftsLoaded(List<VideoDraft> drafts) {
                        super.onDraftsLoaded(drafts);
                        if (drafts != null && !drafts.isEmpty()) {
                            countView.setText("草稿箱" + drafts.size());
                        }
                    }
                });
                BaseCallback.applyItemSpacing(itemView, getLayoutPosition(), columns,
                        itemView.getResources().getDimensionPixelOffset(R.dimen.fx_common_5dp));
                String coverPath = draft.getCoverPath();
                // The cover loads only while logged in, and only when the path differs from the
                // tag on the view, which avoids reloading on every bind.
                if (UserInfoManager.isLogin() && !ViewUtils.isTagEqual(coverView, coverPath)) {
                    Logger.debug("DraftViewHolder", coverPath);
                    coverView.setTag(coverPath);
                    // The draft cover is a local file path, so it is loaded with a file scheme, a
                    // placeholder color and rounded corners.
                    ImageLoader.with(coverView)
                            .placeholder(R.color.fx_sv_img_emtry)
                            .load("file://" + coverPath)
                            .roundingParams(RoundingParams.fromCornersRadius(cornerRadius))
                            .show();
                }
            }
        }

        public void setDraft(VideoDraft draft) {
            this.draft = draft;
        }
    }

    /**
     * Called when the user taps the placeholder while it shows the error state.
     */
    public interface ReloadListener {
        void onReload();
    }
}
