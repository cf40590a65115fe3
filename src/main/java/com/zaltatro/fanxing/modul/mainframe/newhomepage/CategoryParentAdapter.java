/*
 * Feeds a RecyclerView for a category page with several kinds of rows: sub-category tiles (up to
 * four per row), horizontal daily-MV and music-MV strips, a topic banner, a title row and a grid
 * of short videos. Item count, view types and the per-position data item all come from a
 * CategoryDataManager that the constructor builds around this adapter. Each bind method reads its
 * list from that manager's parent entity and returns early when the entity or list is null. The
 * public setters hand new lists to the same manager. A shared StringBuffer of reported event names
 * is passed into the MV holders, so each exposure or swipe statistic is sent once per adapter
 * instance.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.category.BannerController;
import com.zaltatro.fanxing.category.entity.CategoryDataItem;
import com.zaltatro.fanxing.category.entity.CategoryEntry;
import com.zaltatro.fanxing.category.entity.SVCategoryParentEntity;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.category.entity.SVCategoryTitleEntity;
import com.zaltatro.fanxing.category.view.SVCategoryTitleItemView;
import com.zaltatro.fanxing.category.view.SVSubCategoryChildItemView;
import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.view.ShortVideoItemView;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.ImageUrlUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.video.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * View types used here are 0 sub-category row, 1 daily MV strip, 2 music MV strip, 4 title row, 5
 * short video, 6 topic banner. Any other value gets a short-video holder at creation, but
 * bindViewHolder does nothing for it.
 */
public class CategoryParentAdapter extends DelegateViewAdapter {
    private final String TAG = "CategoryParentRecycler";
    private LayoutInflater inflater;
    /**
     * Pixel margins for short-video cells, computed lazily on the first short-video bind. A value
     * of 0 means they have not been computed yet.
     */
    private int smallMargin;
    private int largeMargin;
    /**
     * True until the first topic-banner bind gives the banner list to the controller and starts
     * it. Nothing here sets it back to true, so only the first such bind feeds the controller.
     */
    private boolean bannerPending = true;
    /**
     * Optional controller for the topic banner pager. It is attached to the pager container only
     * when a topic holder is created, so it must be set before that row is first laid out.
     */
    private BannerController categoryListener;
    private Fragment fragment;
    private CategoryDataManager dataProvider;
    /**
     * Comma-separated names of statistics events already sent, for example
     * "dk_class_musicHot_display,". The MV holders share this buffer and append to it, and every
     * report checks it with a substring test first.
     */
    private StringBuffer reportedEvents;

    public void setCategoryListener(BannerController categoryListener) {
        this.categoryListener = categoryListener;
    }

    /**
     * Creates the data manager right away, so the count and type lookups below have data to work
     * from. The event buffer starts empty.
     */
    public CategoryParentAdapter(Fragment fragment) {
        this.fragment = fragment;
        dataProvider = new CategoryDataManager(this);
        reportedEvents = new StringBuffer("");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // short videos take one column, every other row spans the whole grid
                    return type == 5 ? 1 : gridManager.getSpanCount();
                }
            });
        }
    }

    /**
     * Builds the holder for a view type and sizes it from the data manager: large cards for
     * sub-categories, medium for daily MVs, small for music MVs, wide cards for video covers, and
     * cover height for the banner. The MV holders also get their inner adapter and the click
     * listener at this point.
     */
    public BaseCallback.ItemHolder<ImageMarker> createItemHolder(ViewGroup parent, int viewType) {
        // The inflater is cached from the first parent's context and reused for every later
        // holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        switch (viewType) {
            case 0: // sub categories
                SubCategoryViewHolder subViewHolder = new SubCategoryViewHolder(inflater.inflate(R.layout.fx_sv_category_sub_item, parent, false));
                subViewHolder.setSubItemSize(dataProvider.getLargeCardSize());
                return subViewHolder;
            case 1: // daily mv
                DayMvViewHolder dayMvViewHolder = new DayMvViewHolder(inflater.inflate(R.layout.fx_sv_category_day_mv_item, parent, false), reportedEvents);
                dayMvViewHolder.setupAdapter(dataProvider.getMediumCardSize(), itemClickListener);
                return dayMvViewHolder;
            case 2: // music mv
                MusicMvViewHolder musicMvViewHolder = new MusicMvViewHolder(inflater.inflate(R.layout.fx_sv_category_music_mv_item, parent, false), reportedEvents);
                musicMvViewHolder.setupAdapter(dataProvider.getSmallCardSize(), itemClickListener);
                return musicMvViewHolder;
            case 4: // title
                return new TitleViewHolder(inflater.inflate(R.layout.fx_sv_category_title_item, parent, false));
            // A default label placed before case 6 still matches only values no case lists,
            // because a switch jumps straight to the matching label.
            default: // short video
                ShortVideoViewHolder shortVideoViewHolder = new ShortVideoViewHolder(inflater.inflate(R.layout.fx_short_video_list_item, parent, false));
                shortVideoViewHolder.setCoverSize(dataProvider.getWideCardSize());
                return shortVideoViewHolder;
            case 6: // topic banner
                TopicViewHolder topicViewHolder = new TopicViewHolder(inflater.inflate(R.layout.fx_sv_category_topic_pager_item, parent, false));
                topicViewHolder.setHeight(dataProvider.getCoverHeight());
                // The banner controller is attached only if it has already been set. A holder
                // created before setCategoryListener is never attached.
                if (categoryListener != null)
                    categoryListener.attachTo(topicViewHolder.container);
                return topicViewHolder;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseCallback.ItemHolder) holder, position);
    }

    @Override
    public void bindViewHolder(BaseCallback.ItemHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                bindSubCategory((SubCategoryViewHolder) holder, position, type);
                break;
            case 1:
                bindDayMv((DayMvViewHolder) holder, position, type);
                break;
            case 2:
                bindMusicMv((MusicMvViewHolder) holder, position, type);
                break;
            case 4:
                bindTitle((TitleViewHolder) holder, position, type);
                break;
            case 5:
                bindShortVideo((ShortVideoViewHolder) holder, position, type);
                break;
            case 6:
                bindTopicBanner((TopicViewHolder) holder, position, type);
                break;

        }
    }

    /**
     * Sets a fixed section title and a "more" label on the banner's title view. Clicking it sends
     * the title entity with position 0 and type 4, the same type as a title row, so listeners
     * treat all section-title clicks alike.
     */
    private void bindTopicBanner(TopicViewHolder holder, int position, int type) {
        if (dataProvider.getParentEntity() == null || dataProvider.getParentEntity().bannerEntities == null) return;
        final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("话题专区", SVCategoryTitleEntity.TitleType.Topic);
        holder.titleView.getTitleView().setText(titleEntity.title);
        holder.titleView.getMoreView().setText("更多");
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, titleEntity, 0, 4);
            }
        });

        // The banners are pushed and started only once, even though RecyclerView may bind this row
        // many times while scrolling.
        if (bannerPending) {
            bannerPending = false;
            List<TopicBannerEntity> bannerEntities = dataProvider.getParentEntity().bannerEntities;
            if (categoryListener != null && bannerEntities != null) {
                categoryListener.setBanners(bannerEntities);
                categoryListener.start();
            }
        }
    }

    /**
     * 绑定短视频数据
     *
     * @param holder   ShortVideoViewHolder
     * @param position 当前数据项索引值
     * @param type     当前数据项类型
     */
    private void bindShortVideo(ShortVideoViewHolder holder, int position, int type) {
        // The data item's index is the position inside recommendOpusList, not the adapter
        // position. This index chooses both the grid column and the video shown.
        CategoryDataItem dataItem = (CategoryDataItem) dataProvider.getItem(position);
        if (dataProvider.getParentEntity() == null || dataProvider.getParentEntity().recommendOpusList == null)
            return;
        // Converts 2.5dp and 5dp to pixels once, using the first bound cell's context.
        if (smallMargin == 0 || largeMargin == 0) {
            smallMargin = DisplayUtils.dip2px(holder.videoView.getContext(), 2.5f);
            largeMargin = DisplayUtils.dip2px(holder.videoView.getContext(), 5f);
        }

        int dataPositionIndex = dataItem.index;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.videoView.getLayoutParams();
        // three columns: outer columns get the larger margin on their outer side
        int remainder = dataPositionIndex % 3;
        // Example: index 7 gives 7 % 3 = 1, a middle cell with 2.5dp on both sides. Index 9 gives
        // 0, a left cell with 5dp on its left and 2.5dp on its right.
        if (remainder == 0) {
            layoutParams.setMargins(largeMargin, 0, smallMargin, 0);
        } else if (remainder == 1) {
            layoutParams.setMargins(smallMargin, 0, smallMargin, 0);
        } else {
            layoutParams.setMargins(smallMargin, 0, largeMargin, 0);
        }

        List<OpusInfo> opusInfoList = dataProvider.getParentEntity().recommendOpusList;
        int listSize = opusInfoList.size();
        OpusInfo opusInfo = null;
        // An index outside the list leaves opusInfo null. bindOpusItem then only clears the click
        // listener.
        if (dataPositionIndex >= 0 && dataPositionIndex < listSize) {
            opusInfo = opusInfoList.get(dataPositionIndex);
        }
        // Passes the list index, not the adapter position, so click listeners receive the video's
        // index in recommendOpusList.
        bindOpusItem(holder.videoView,dataPositionIndex, opusInfo, type);
    }

    /**
     * Fills one video cell with counts, author, title, avatar and cover, then makes it visible and
     * clickable. For a null info it only removes the click listener and leaves the view's previous
     * contents as they are.
     */
    private void bindOpusItem(final ShortVideoItemView itemView, final int position, final OpusInfo info, final int type) {
        if (info == null) {
            itemView.setOnClickListener(null);
            return;
        } else {
            itemView.getDistanceTv().setVisibility(View.GONE);
            itemView.getLikeNumsTv().setText(NumberUtils.formatCount(info.likes));
            itemView.getPlayNumsTv().setText(NumberUtils.formatCount(info.views));
            itemView.getAuthorNameTv().setText(info.nick_name);
            itemView.getTitleTv().setText(info.title);
            // The avatar URL is normalised by ImageUrlUtils, then an 85x85 size is requested
            // through ImageUrlBuilder, and it is drawn as a circle.
            String headUrl = ImageUrlBuilder.build(ImageUrlUtils.formatUrl(info.img), "85x85");
            ImageLoader.with(itemView.getAuthorAvatarIv()).load(headUrl).roundingParams(RoundingParams.asCircle()).placeholder(R.color.fx_sv_img_emtry).show();
            // A GIF cover is preferred and used as given. Only when it is empty does the static
            // list cover get the 373x497 size spec. If both are empty, an empty string goes to
            // loadCover.
            String photoUrl = info.getGif_cover();
            if (TextUtils.isEmpty(photoUrl)) {
                photoUrl = info.getListShowCover();
                if (!TextUtils.isEmpty(photoUrl)) {
                    photoUrl = ImageUrlBuilder.build(photoUrl, getCoverSpec());
                } else {
                    photoUrl = "";
                }

            }
            itemView.loadCover(photoUrl, itemView.getCoverPhotoIv());
            itemView.setVisibility(View.VISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(v, info, position, type);
                }
            });
        }
    }

    private String getCoverSpec() {
        return "373x497";
    }

    /**
     * Binds the music MV strip: a fixed section title whose click reports type 4, then the whole
     * musicMvEntityList goes to the strip's inner adapter.
     */
    private void bindMusicMv(final MusicMvViewHolder holder, int position, int type) {
        CategoryDataItem dataItem = (CategoryDataItem) dataProvider.getItem(position);
        if (dataProvider.getParentEntity() == null || dataProvider.getParentEntity().musicMvEntityList == null)
            return;
        final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("热门音乐", SVCategoryTitleEntity.TitleType.MusicMv);
        holder.titleView.getTitleView().setText(titleEntity.title);
        holder.titleView.getMoreView().setText("更多");
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, titleEntity, 0, 4);
            }
        });

        List<SVMusicMVInfoEntity> dayMvList = dataProvider.getParentEntity().musicMvEntityList;
        // Resets the horizontal scroll, because a recycled holder keeps the scroll offset from its
        // earlier binding.
        holder.recyclerView.scrollToPosition(0);
        holder.updateMusicMvList(dayMvList, type);
    }

    /**
     * Binds the daily MV strip in the same way as the music strip, using dayMvList and its own
     * fixed title.
     */
    private void bindDayMv(final DayMvViewHolder holder, int position, int type) {
        CategoryDataItem dataItem = (CategoryDataItem) dataProvider.getItem(position);
        if (dataProvider.getParentEntity() == null || dataProvider.getParentEntity().dayMvList == null)
            return;
        final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("每日精选", SVCategoryTitleEntity.TitleType.DayMv);
        holder.titleView.getTitleView().setText(titleEntity.title);
        holder.titleView.getMoreView().setText("更多");
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, titleEntity, 0, 4);
            }
        });

        List<OpusInfo> dayMvList = dataProvider.getParentEntity().dayMvList;
        holder.recyclerView.scrollToPosition(0);
        holder.updateDayMvList(dayMvList, type);
    }

    /**
     * A sub-category row shows spanSize entries starting at index * spanSize. Example: with
     * spanSize 4, row index 2 covers entries 8 to 11. If only 10 entries exist, slots 2 and 3 get
     * null and become INVISIBLE, keeping their space. With spanSize 3, slot 3 is past the span and
     * becomes GONE.
     */
    private void bindSubCategory(SubCategoryViewHolder holder, int position, int type) {
        CategoryDataItem dataItem = (CategoryDataItem) dataProvider.getItem(position);
        if (dataProvider.getParentEntity() == null || dataProvider.getParentEntity().subEntityList == null)
            return;
        List<SVCategorySubEntity> dataList = dataProvider.getParentEntity().subEntityList;
        int dataSize = dataList.size();
        int viewSize = holder.subViews.length;
        int spanSize = dataItem.spanSize;
        for (int i = 0; i < viewSize; i++) {
            int dataPosition = dataItem.index * spanSize + i;
            SVCategorySubEntity data = null;
            if (i < spanSize && dataPosition < dataSize) {
                data = dataList.get(dataPosition);
            }
            // The last argument is true only for slots past spanSize. Slots inside the span that
            // run past the list end stay invisible but keep their layout space.
            bindSubItem(holder.subViews[i], dataPosition, data, type, data == null && i >= spanSize);
        }
    }

    /**
     * Chooses one of three states: GONE with no listener, INVISIBLE with no listener, or visible
     * with icon, name and a click listener. The click passes the entity and its index in
     * subEntityList.
     */
    private void bindSubItem(SVSubCategoryChildItemView view, final int position, final SVCategorySubEntity entity, final int type, final boolean gone) {
        if (gone) {
            view.setVisibility(View.GONE);
            view.setOnClickListener(null);
            return;
        }
        if (entity == null) {
            view.setVisibility(View.INVISIBLE);
            view.setOnClickListener(null);
        } else {
            String ico = entity.ico;
            ImageLoader.with(view.getLogoIv()).load(ico).placeholder(R.color.fx_sv_img_emtry).show();
            view.getTitleTv().setText(entity.name);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(v, entity, position, type);
                }
            });
        }
    }

    /**
     * Title rows always show a fixed heading and an empty "more" text, and get no click listener
     * here.
     */
    private void bindTitle(TitleViewHolder holder, int position, int type) {
        CategoryDataItem item = (CategoryDataItem) dataProvider.getItem(position);
        holder.titleView.getTitleView().setText("推荐视频");
        holder.titleView.getMoreView().setText("");
    }

    @Override
    public int getItemCount() {
        return dataProvider == null ? 0 : dataProvider.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (dataProvider != null)
            return dataProvider.getItemType(position);
        return super.getItemViewType(position);
    }

    /**
     * Returns the manager's item list directly, or null only when there is no manager.
     */
    public List<CategoryEntry> getCategoryList() {
        if (dataProvider == null)
            return null;
        return dataProvider.getItems();
    }

    public SVCategoryParentEntity getParentEntity() {
        if (dataProvider != null)
            return dataProvider.getParentEntity();
        return null;
    }

    public void setSubEntities(List<SVCategorySubEntity> entities) {
        if (dataProvider == null)
            return;
        this.dataProvider.updateSubCategories(entities);
    }

    public void setRecommendOpusList(List<OpusInfo> infos) {
        if (dataProvider == null)
            return;
        this.dataProvider.updateDayMvs(infos);
    }

    /**
     * The refresh flag is passed through unchanged, so the data manager decides whether to replace
     * or extend the list.
     */
    public void setOpusList(List<OpusInfo> infos, boolean refresh) {
        if (dataProvider == null)
            return;
        this.dataProvider.updateCities(infos, refresh);
    }

    public void setMusicMvList(List<SVMusicMVInfoEntity> mvList) {
        if (dataProvider == null)
            return;
        this.dataProvider.updateMusicMvs(mvList);
    }

    public void setDayMvList(List<OpusInfo> dayMvList) {
        if (dataProvider == null)
            return;
        this.dataProvider.updateRecommendOpus(dayMvList);
    }

    public void appendOpusList(List<OpusInfo> dataList) {
        if (dataProvider == null)
            return;
        this.dataProvider.appendRecommendOpus(dataList);
    }

    /**
     * Asks the data manager to rebuild its default item layout from the data it already holds.
     */
    public void refreshData() {
        if (dataProvider == null)
            return;
        this.dataProvider.initDefaultItems();
    }

    /**
     * Walks layout positions start to end inclusive and skips any position with no laid-out
     * holder. Every visible row type goes through exposure reporting. Short-video holders are
     * collected with their adapter position as PlayGifItems for GIF playback.
     */
    public List<PlayGifItem> getVisiblePlayItems(RecyclerView recyclerView, int start, int end) {
        List<PlayGifItem> items = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
            if (viewHolder == null)
                continue;
            int type = viewHolder.getItemViewType();
            // Exposure is counted only when this method is called, and only for rows that are laid
            // out inside the given range at that moment.
            reportExposure(type);
            if (viewHolder instanceof ShortVideoViewHolder) {
                ShortVideoViewHolder holder = (ShortVideoViewHolder) viewHolder;
                PlayGifItem item = new PlayGifItem();
                item.setItemView(holder.videoView);
                item.setPosition(i);
                items.add(item);
            }

        }
        return items;
    }

    /**
     * Only types 1, 2 and 5 map to display events, and each needs its list to be non-empty.
     * Nothing is sent without a fragment, and an event name already in the buffer is skipped.
     */
    private void reportExposure(int type) {
        if (dataProvider == null || dataProvider.getParentEntity() == null)
            return;
        String event = "";
        if (type == 1) {
            if (dataProvider.getParentEntity().dayMvList == null || dataProvider.getParentEntity().dayMvList.size() <= 0)
                return;
            event = "dk_class_dailyEssence_display";
        } else if (type == 2) {
            if (dataProvider.getParentEntity().musicMvEntityList == null || dataProvider.getParentEntity().musicMvEntityList.size() <= 0)
                return;
            event = "dk_class_musicHot_display";
        } else if (type == 5) {
            if (dataProvider.getParentEntity().recommendOpusList == null || dataProvider.getParentEntity().recommendOpusList.size() <= 0)
                return;
            event = "dk_class_recommend_display";
        }
        if (!TextUtils.isEmpty(event) && fragment != null) {
            // each exposure event is reported only once
            String content = reportedEvents.toString();
            // Substring check against the comma-separated buffer. Once an event name is recorded,
            // later calls for it return here.
            if (content.contains(event)) return;
            reportedEvents.append(event);
            reportedEvents.append(",");
            StatisticsReporter.onEvent(event);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Video, sub-category and title listeners read this field at click time, so a later setter
     * call still reaches them. The MV strip adapters are given the value held when their holders
     * are created, so it should be set before those rows are laid out.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        /**
         * Receives the clicked entity and its list index, plus the row's view type. Section-title
         * clicks use type 4 and position 0.
         */
        void onItemClick(View view, ImageMarker obj, int position, int type);
    }

    public static class SubCategoryViewHolder extends BaseCallback.ItemHolder<ImageMarker> {
        /**
         * Four fixed slots filled from the row layout. A row can show at most four sub-categories,
         * whatever spanSize says.
         */
        private SVSubCategoryChildItemView[] subViews = new SVSubCategoryChildItemView[4];

        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            subViews[0] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.fx_sv_sub_category_item_1);
            subViews[1] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.fx_sv_sub_category_item_2);
            subViews[2] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.fx_sv_sub_category_item_3);
            subViews[3] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.fx_sv_sub_category_item_4);
        }

        /**
         * size[0] is the width and size[1] the height, written into each non-null slot's existing
         * layout params.
         */
        public void setSubItemSize(int[] size) {
            for (SVSubCategoryChildItemView subView : subViews) {
                if (subView != null) {
                    ViewGroup.LayoutParams itemParams = subView.getLayoutParams();
                    itemParams.width = size[0];
                    itemParams.height = size[1];
                }
            }
        }

        /**
         * Left empty because the adapter's bind methods fill these holders directly.
         */
        @Override
        public void bind(ImageMarker t) {

        }
    }

    public static class MusicMvViewHolder extends BaseCallback.ItemHolder<ImageMarker> {
        private SVCategoryTitleItemView titleView;
        private RecyclerView recyclerView;
        private MusicMvInfoAdapter adapter;

        /**
         * The row has a title view and a horizontal list. The scroll listener sends the music
         * left-swipe event once per shared buffer, the first time a scroll state change happens
         * while the fifth item (position 4) or a later one is visible.
         */
        public MusicMvViewHolder(View itemView, final StringBuffer reportedEvents) {
            super(itemView);
            titleView = (SVCategoryTitleItemView) itemView.findViewById(R.id.sv_category_music_mv_title_layout);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.sv_category_music_mv_rv_layout);
            recyclerView.setHasFixedSize(true);
            // A change duration of 0 stops item change animations from cross-fading when the
            // strip's items are replaced.
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.setLayoutManager(new FixLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    String content = reportedEvents.toString();
                    // Returns early once the swipe event is in the shared buffer, so it is
                    // reported only once even across recycled holders.
                    if (content.contains("dk_class_musicHot_leftSwipe")) return;
                    boolean isToEnd = false;
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        int lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        isToEnd = lastVisible >= 4;
                    }
                    if (isToEnd) {
                        StatisticsReporter.onEvent("dk_class_musicHot_leftSwipe");
                        reportedEvents.append("dk_class_musicHot_leftSwipe");
                        reportedEvents.append(",");
                    }
                }
            });
        }

        /**
         * Sets the list height to the card height plus 34dp. For example, a 120px card on a 3x
         * screen gives 120 + 102 = 222px. It then installs a new adapter with 5dp spacing. Until
         * this runs, updateMusicMvList does nothing because the adapter is null.
         */
        public void setupAdapter(int[] размер, OnItemClickListener onItemClickListener) {
            LinearLayout.LayoutParams recyclerParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            recyclerParams.height = размер[1] + DisplayUtils.dip2px(itemView.getContext(), 34f);
            recyclerView.setLayoutParams(recyclerParams);
            adapter = new MusicMvInfoAdapter(onItemClickListener, размер, DisplayUtils.dip2px(itemView.getContext(), 5f));
            recyclerView.setAdapter(adapter);
        }

        public void updateMusicMvList(List<SVMusicMVInfoEntity> entities, int type) {
            if (adapter != null) {
                adapter.setItems(entities, type);
            }
        }

        @Override
        public void bind(ImageMarker t) {

        }
    }

    public static class DayMvViewHolder extends BaseCallback.ItemHolder<ImageMarker> {
        SVCategoryTitleItemView titleView;
        RecyclerView recyclerView;

        private DayMvAdapter adapter;

        /**
         * Same setup as the music strip, but it tracks the daily left-swipe event, also triggered
         * once position 4 is visible.
         */
        public DayMvViewHolder(View itemView, final StringBuffer reportedEvents) {
            super(itemView);
            titleView = (SVCategoryTitleItemView) itemView.findViewById(R.id.sv_category_day_mv_title_layout);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.sv_category_day_mv_rv_layout);
            recyclerView.setHasFixedSize(true);
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.setLayoutManager(new FixLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    String content = reportedEvents.toString();
                    if (content.contains("dk_class_dailyEssence_leftSwipe")) return;
                    boolean isToEnd = false;
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        int lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        isToEnd = lastVisible >= 4;
                    }
                    if (isToEnd) {
                        StatisticsReporter.onEvent("dk_class_dailyEssence_leftSwipe");
                        reportedEvents.append("dk_class_dailyEssence_leftSwipe");
                        reportedEvents.append(",");
                    }
                }
            });
        }

        /**
         * The height is the card height plus 50dp, larger than the music strip's 34dp. Until this
         * runs, updateDayMvList is ignored.
         */
        public void setupAdapter(int[] размер, OnItemClickListener onItemClickListener) {
            LinearLayout.LayoutParams recyclerParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            recyclerParams.height = размер[1] + DisplayUtils.dip2px(itemView.getContext(), 50f);
            recyclerView.setLayoutParams(recyclerParams);
            adapter = new DayMvAdapter(onItemClickListener, размер, DisplayUtils.dip2px(itemView.getContext(), 5f));
            recyclerView.setAdapter(adapter);
        }

        public void updateDayMvList(List<OpusInfo> entities, int type) {
            if (adapter != null) {
                adapter.setItems(entities, type);
            }
        }

        @Override
        public void bind(ImageMarker t) {

        }
    }

    public static class TitleViewHolder extends BaseCallback.ItemHolder<ImageMarker> {
        private SVCategoryTitleItemView titleView;

        /**
         * The inflated root itself is the title view, so it is cast directly rather than looked up
         * by id.
         */
        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (SVCategoryTitleItemView) itemView;
        }

        @Override
        public void bind(ImageMarker t) {

        }
    }

    public static class ShortVideoViewHolder extends BaseCallback.ItemHolder<ImageMarker> {
        private ShortVideoItemView videoView;

        /**
         * The cell's ShortVideoItemView is looked up by id inside the inflated layout.
         */
        public ShortVideoViewHolder(View itemView) {
            super(itemView);
            videoView = (ShortVideoItemView) itemView.findViewById(R.id.fx_short_video_list_root);
        }

        /**
         * Sets the cover image to width sizes[0] and height sizes[1]. It does nothing when the
         * item view or its cover view is missing.
         */
        public void setCoverSize(int[] sizes) {
            if (videoView == null) return;
            View cover = videoView.getCoverPhotoIv();
            if (cover != null) {
                ViewGroup.LayoutParams params = cover.getLayoutParams();
                params.width = sizes[0];
                params.height = sizes[1];
                cover.setLayoutParams(params);
            }
        }

        @Override
        public void bind(ImageMarker t) {

        }
    }

    public static class TopicViewHolder extends BaseCallback.ItemHolder<ImageMarker> {
        /**
         * Public so that the banner controller can be attached to this container when the holder
         * is created.
         */
        public FrameLayout container;
        private SVCategoryTitleItemView titleView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.layout_pager_container);
            titleView = (SVCategoryTitleItemView) itemView.findViewById(R.id.sv_category_topic_title_layout);
        }

        /**
         * Changes the container's existing layout params in place. This happens at creation,
         * before the view is first laid out.
         */
        public void setHeight(int height) {
            container.getLayoutParams().height = height;
        }

        @Override
        public void bind(ImageMarker t) {

        }
    }

}
