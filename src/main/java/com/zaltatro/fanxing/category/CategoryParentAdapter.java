/*
 * Drives a category page list in which each position is one of seven row kinds: a row of
 * sub-category icons, horizontal day-MV, music-MV and city strips, a title row, a single
 * recommended video, or a topic banner pager. A CategoryListManager created with this adapter
 * supplies the item count, each position's view type, the row sizes and a parent entity; the bind
 * methods read their lists from that entity. One StringBuffer is handed to the strip holders and
 * to the exposure reporter, so each statistics event is sent at most once per adapter. A scrolling
 * owner calls getPlayingItems with its visible range to collect the video rows for GIF playback
 * and to report section exposure.
 */
package com.zaltatro.fanxing.category;

import android.content.Context;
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
import com.zaltatro.fanxing.category.entity.CategoryDataItem;
import com.zaltatro.fanxing.category.entity.CategoryEntry;
import com.zaltatro.fanxing.category.entity.SVCategoryParentEntity;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.category.entity.SVCategoryTitleEntity;
import com.zaltatro.fanxing.category.view.SVCategoryTitleItemView;
import com.zaltatro.fanxing.category.view.SVSubCategoryChildItemView;
import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.view.ShortVideoItemView;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.ImageUrlUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.homepage.ui.CityFragment;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.video.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for the category page. View types are decided by dataProvider, and the
 * nested holders are built and sized from it in onCreateViewHolder.
 */
public class CategoryParentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Created in the constructor and never reassigned in this class. It is the single source for
     * getItemCount, getItemViewType, row sizes and the SVCategoryParentEntity whose lists every
     * bind method reads.
     */
    private CategoryListManager dataProvider;
    /**
     * Attached to the pager container when a type 6 holder is created, and given the banner list
     * when bindTopicItem finds topicLoaded set.
     */
    private BannerController topicListener;
    /**
     * Read at click time by the header, video and sub-category handlers. It is also captured by
     * value into the strip adapters when their holders are created.
     */
    private OnItemClickListener itemClickListener;
    private Fragment fragment;

    // Comma-separated ids of the statistics events already reported
    private StringBuffer statsRecord;

    /**
     * Pixel margins for video cells, worked out in bindOpusItem from the first bound video's
     * context: 2.5dp on the side and 5dp in the center. A value of zero means they are not
     * computed yet.
     */
    private int sideMargin;
    private int centerMargin;

    private final String tag = "CategoryParentRecycler";
    /**
     * Starts true, is set again by refreshData, and is only read and cleared in bindTopicItem, so
     * banners are pushed to the controller once for each time it is set.
     */
    private boolean topicLoaded;

    /**
     * Click callback shared by all rows. Header "more" clicks pass pos 0 and type 4. Video and
     * sub-category clicks pass their list index and the row's own view type, and marker is the
     * clicked entity.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ImageMarker marker, int pos, int type);
    }

    /**
     * topicLoaded starts true, so the first topic bind pushes the banners. statsRecord is created
     * here and passed to the type 1, 2 and 3 holders so that they and reportExposure share one
     * record of sent events.
     */
    public CategoryParentAdapter(Fragment fragment) {
        topicLoaded = true;
        this.fragment = fragment;
        dataProvider = new CategoryListManager(this);
        statsRecord = new StringBuffer("");
    }

    /**
     * Only read when a type 6 holder is created or bound. A topic holder created before this is
     * set never gets attachTo called on it.
     */
    public void setTopicListener(BannerController topicListener) {
        this.topicListener = topicListener;
    }

    /**
     * Day, music and city holders pass the current value to their child adapters at creation, so
     * setting a new listener later does not reach strips that already exist.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is only installed for a GridLayoutManager. Any other layout manager lays
        // out rows without it.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            // Video items take one span, every other row takes the full width
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, for example, a video row takes 1 span so three
                    // videos share a line, while types 0 to 4 and 6 each take all 3 spans.
                    return getItemViewType(position) == 5 ? 1 : gridManager
                            .getSpanCount();
                }
            });
        }
    }

    // View types: 0 sub categories, 1 day mv, 2 music mv, 3 city, 4 title, 5 video, 6 topic pager
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is cached from the first parent's context and reused for every later
        // holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        switch (viewType) {
            case 0:
                SubCategoryViewHolder subViewHolder = new SubCategoryViewHolder(
                        inflater.inflate(R.layout.fx_sv_category_sub_item, parent, false));
                // getSubSize gives {width, height} in pixels, and setItemSize applies it to all
                // four icon slots.
                subViewHolder.setItemSize(dataProvider.getSubSize());
                return subViewHolder;
            case 1:
                DayMvViewHolder dayMvViewHolder = new DayMvViewHolder(
                        inflater.inflate(R.layout.fx_sv_category_day_mv_item, parent, false), statsRecord);
                // The strip adapter is created once per holder. Later binds only swap its data
                // through setDayMvData.
                dayMvViewHolder.setupDayMvList(dataProvider.getDayMvSize(), itemClickListener);
                return dayMvViewHolder;
            case 2:
                MusicMvViewHolder musicMvViewHolder = new MusicMvViewHolder(
                        inflater.inflate(R.layout.fx_sv_category_music_mv_item, parent, false), statsRecord);
                musicMvViewHolder.setupMusicMvList(dataProvider.getMusicSize(), itemClickListener);
                return musicMvViewHolder;
            case 3:
                CityViewHolder cityViewHolder = new CityViewHolder(
                        inflater.inflate(R.layout.fx_sv_category_city_item, parent, false), statsRecord);
                // The city holder extends DayMvViewHolder, so it is sized with the day-MV
                // dimensions and uses the same strip setup.
                cityViewHolder.setupDayMvList(dataProvider.getDayMvSize(), itemClickListener);
                return cityViewHolder;
            case 4:
                return new TitleViewHolder(
                        inflater.inflate(R.layout.fx_sv_category_title_item, parent, false));
            // Java matches case 6 to its own label even though default comes first. This branch
            // therefore handles type 5 and any unknown type, building a video cell whose cover is
            // sized from getRecommendSize.
            default:
                VideoViewHolder videoViewHolder = new VideoViewHolder(
                        inflater.inflate(R.layout.fx_short_video_list_item, parent, false));
                videoViewHolder.setCoverSize(dataProvider.getRecommendSize());
                return videoViewHolder;
            case 6:
                TopicPagerViewHolder topicViewHolder = new TopicPagerViewHolder(
                        inflater.inflate(R.layout.fx_sv_category_topic_pager_item, parent, false));
                // The pager height is set before the controller attaches its content to
                // pagerContainer.
                topicViewHolder.setPagerHeight(dataProvider.getBannerHeight());
                if (topicListener != null) {
                    topicListener.attachTo(topicViewHolder.pagerContainer);
                }
                return topicViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each cast depends on onCreateViewHolder having built the matching holder class for the
        // same view type.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                bindSubCategoryRow((SubCategoryViewHolder) holder, position, type);
                break;
            case 1:
                bindDayMvItem((DayMvViewHolder) holder, position, type);
                break;
            case 2:
                bindMusicMvItem((MusicMvViewHolder) holder, position, type);
                break;
            case 3:
                bindCityItem((CityViewHolder) holder, position, type);
                break;
            case 4:
                bindTitleItem((TitleViewHolder) holder, position, type);
                break;
            case 5:
                bindOpusItem((VideoViewHolder) holder, position, type);
                break;
            case 6:
                bindTopicItem((TopicPagerViewHolder) holder, position, type);
                break;
            default:

                break;
        }
    }

    /**
     * If the entity is missing, or permission is granted but cityList is null, the method returns
     * without touching visibility, so a recycled holder keeps whatever it showed before.
     */
    private void bindCityItem(CityViewHolder holder, int position, int type) {
        if (dataProvider.getParentEntity() == null) {
            return;
        }
        // With permission, the city strip and its header are shown. Without it, only
        // permissionLayout is shown, and its click opens CityFragment (wired in CityViewHolder).
        if (dataProvider.getParentEntity().hasLocationPermission) {
            if (dataProvider.getParentEntity().cityList == null) {
                return;
            }
            holder.cityContent.setVisibility(View.VISIBLE);
            holder.permissionLayout.setVisibility(View.GONE);
            final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("\u540c\u57ce\u7cbe\u5f69", SVCategoryTitleEntity.TitleType.city);
            holder.titleView.getTitleView().setText(titleEntity.title);
            holder.titleView.getMoreView().setText("\u66f4\u591a");
            holder.titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The header click reports type 4, the title type, rather than this row's
                        // type 3. The receiver tells sections apart by the SVCategoryTitleEntity's
                        // TitleType.
                        itemClickListener.onItemClick(v, titleEntity, 0, 4);
                    }
                }
            });


            List<OpusInfo> cityList = dataProvider.getParentEntity().cityList;

            // Scrolling to the start before swapping data stops a recycled strip from opening at
            // the scroll offset of its previous binding.
            holder.recyclerView.scrollToPosition(0);
            holder.setDayMvData(cityList, type);
        } else {
            holder.cityContent.setVisibility(View.GONE);
            holder.permissionLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebinds the header on every call, but hands the banners to the controller only while
     * topicLoaded is set. Scrolling the pager row off and back on screen therefore does not
     * restart the controller.
     */
    private void bindTopicItem(TopicPagerViewHolder holder, int position, int type) {
        if (dataProvider.getParentEntity() == null || dataProvider.getParentEntity().bannerEntities == null) {
            return;
        }
        final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("\u8bdd\u9898\u4e13\u533a", SVCategoryTitleEntity.TitleType.Topic);
        holder.topicTitleView.getTitleView().setText(titleEntity.title);
        holder.topicTitleView.getMoreView().setText("\u66f4\u591a");
        holder.topicTitleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, titleEntity, 0, 4);
                }
            }
        });
        // The flag is cleared even when topicListener is null at this point. In that case the
        // banners are not pushed until refreshData sets the flag again and the row is rebound.
        if (topicLoaded) {
            topicLoaded = false;
            List<TopicBannerEntity> bannerEntities = dataProvider.getParentEntity().bannerEntities;
            if (topicListener != null && bannerEntities != null) {
                topicListener.setBanners(bannerEntities);
                topicListener.start();
            }
        }
    }

    /**
     * The row's CategoryDataItem.index is an index into recommendOpusList, not the adapter
     * position. It decides both the cell's column margins and which opus is shown.
     */
    private void bindOpusItem(VideoViewHolder holder, int position, int type) {
        CategoryDataItem item = (CategoryDataItem) dataProvider.getItem(position);
        if (dataProvider.getParentEntity() == null || dataProvider.getParentEntity().recommendOpusList == null) {
            return;
        }
        Context context = holder.videoItemView.getContext();
        // Margins are computed once, on the first bound video. Either field still being zero
        // triggers the computation again.
        if (sideMargin == 0 || centerMargin == 0) {
            sideMargin = DisplayUtils.dip2px(context, 2.5f);
            centerMargin = DisplayUtils.dip2px(context, 5f);
        }
        int idx = item.index;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.videoItemView.getLayoutParams();

        // The margin is chosen by idx % 3. For example, idx 3 gives 5dp on the left and 2.5dp on
        // the right, idx 4 gives 2.5dp on both sides, and idx 5 gives 2.5dp on the left and 5dp on
        // the right.
        switch (idx % 3) {
            case 0:
                lp.setMargins(centerMargin, 0, sideMargin, 0);
                break;
            case 1:
                lp.setMargins(sideMargin, 0, sideMargin, 0);
                break;
            default:
                lp.setMargins(sideMargin, 0, centerMargin, 0);
                break;
        }

        List<OpusInfo> infos = dataProvider.getParentEntity().recommendOpusList;
        int length = infos.size();
        // An index outside the list yields null. For example, with 10 opuses and idx 10,
        // bindOpusClick then only clears the click listener and leaves the recycled cell's old
        // text and cover in place.
        final OpusInfo opus = (idx < 0 || idx >= length) ? null : infos.get(idx);
        final int finalIdx = idx;
        bindOpusClick(holder.videoItemView, finalIdx, opus, type);

    }

    /**
     * Fills a video cell's counters, author, title, avatar and cover, then wires the click to
     * report the list index, the opus and the row type.
     */
    private void bindOpusClick(final ShortVideoItemView view, final int position, final OpusInfo opus, final int type) {

        // With no opus, only the click is removed. Text, images and visibility stay as they were.
        if (opus == null) {
            view.setOnClickListener(null);
            return;
        }

        // The distance label is always hidden in this list.
        view.getDistanceTv().setVisibility(View.GONE);

        view.getLikeNumsTv().setText(NumberUtils.formatCount(opus.likes));
        view.getPlayNumsTv().setText(NumberUtils.formatCount(opus.views));
        view.getAuthorNameTv().setText(opus.nick_name);
        view.getTitleTv().setText(opus.title);

        // The avatar URL is formatted, then requested at 85x85, drawn as a circle, with a
        // placeholder color until it loads.
        String avatarUrl = ImageUrlUtils.formatUrl(opus.img);
        ImageLoader.with(view.getAuthorAvatarIv())
                .load(ImageUrlBuilder.build(avatarUrl, "85x85")).roundingParams(RoundingParams.asCircle()).placeholder(R.color
                .fx_sv_img_emtry).show();

        // The cover is picked in order: the GIF cover URL as given, otherwise the list cover
        // resized to getCoverSize(), otherwise an empty string passed to loadCover.
        String coverUrl;
        if (!TextUtils.isEmpty(opus.getGif_cover())) {
            coverUrl = opus.getGif_cover();
        } else if (!TextUtils.isEmpty(opus.getListShowCover())) {
            coverUrl = ImageUrlBuilder.build(opus.getListShowCover(), getCoverSize());
        } else {
            coverUrl = "";
        }
        view.loadCover(coverUrl, view.getCoverPhotoIv());

        view.setVisibility(View.VISIBLE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, opus, position, type);
                }
            }
        });
    }

    /**
     * Same flow as the day-MV row: a fixed header whose click reports type 4, a reset of the
     * strip's scroll, then the music list handed to the strip adapter. It stops early if the
     * entity or its list is null.
     */
    private void bindMusicMvItem(MusicMvViewHolder holder, int position, int type) {
        CategoryDataItem item = (CategoryDataItem) dataProvider.getItem(position);
        if (dataProvider.getParentEntity() == null || dataProvider.getParentEntity().musicMvEntityList == null) {
            return;
        }
        final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("\u70ed\u95e8\u97f3\u4e50", SVCategoryTitleEntity.TitleType.MusicMv);
        holder.titleView.getTitleView().setText(titleEntity.title);
        holder.titleView.getMoreView().setText("\u66f4\u591a");
        holder.titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, titleEntity, 0, 4);
                }
            }
        });
        List<SVMusicMVInfoEntity> musicMvList = dataProvider.getParentEntity().musicMvEntityList;

        // Resets the horizontal offset so a recycled strip starts at its first item.
        holder.recyclerView.scrollToPosition(0);
        holder.setMusicMvData(musicMvList, type);


    }

    /**
     * Binds the day-MV strip from dayMvList. The header's click carries a DayMv title entity with
     * type 4.
     */
    private void bindDayMvItem(DayMvViewHolder holder, int position, int type) {
        CategoryDataItem item = (CategoryDataItem) dataProvider.getItem(position);
        if (dataProvider.getParentEntity() == null || dataProvider.getParentEntity().dayMvList == null) {
            return;
        }
        final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("\u6bcf\u65e5\u7cbe\u9009", SVCategoryTitleEntity.TitleType.DayMv);
        holder.titleView.getTitleView().setText(titleEntity.title);
        holder.titleView.getMoreView().setText("\u66f4\u591a");
        holder.titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, titleEntity, 0, 4);
                }
            }
        });
        List<OpusInfo> dayMvList = dataProvider.getParentEntity().dayMvList;

        holder.recyclerView.scrollToPosition(0);
        holder.setDayMvData(dayMvList, type);


    }

    /**
     * Each row shows item.spanSize entities starting at item.index * spanSize, spread over at most
     * four slots. For example, with spanSize 4, index 2 and 10 entities, slots 0 and 1 show
     * entities 8 and 9, and slots 2 and 3 get null.
     */
    private void bindSubCategoryRow(SubCategoryViewHolder holder, int position, int type) {
        CategoryDataItem item = (CategoryDataItem) dataProvider.getItem(position);
        if (dataProvider.getParentEntity() == null || dataProvider.getParentEntity().subEntityList == null) {
            return;
        }
        List<SVCategorySubEntity> subEntities = dataProvider.getParentEntity().subEntityList;
        int totalSub = subEntities.size();
        int totalPos = holder.subItemViews.length;
        int spanCount = item.spanSize;
        for (int i = 0; i < totalPos; ++i) {
            SVCategorySubEntity subItem = null;
            int pos = item.index * spanCount + i;
            // Slots inside the span but past the list end get null and become INVISIBLE, keeping
            // their space. Slots beyond the span, for example slot 3 when spanSize is 3, get
            // needHide and become GONE.
            if (i < spanCount && pos < totalSub) {
                subItem = subEntities.get(pos);
            }
            bindSubCategoryItem(holder.subItemViews[i], pos, subItem, type, subItem == null && i >= spanCount);

        }

    }

    /**
     * GONE removes a slot from the row's layout, while INVISIBLE keeps its space. Both clear the
     * click listener so a recycled slot cannot report a stale entity.
     */
    private void bindSubCategoryItem(SVSubCategoryChildItemView view,
                                     final int position,
                                     final SVCategorySubEntity item,
                                     final int type,
                                     boolean needHide) {
        if (needHide) {
            view.setVisibility(View.GONE);
            view.setOnClickListener(null);
            return;
        }
        if (item == null) {
            view.setVisibility(View.INVISIBLE);
            view.setOnClickListener(null);
            return;
        }
        String ico = item.ico;
        // The icon URL is loaded as given, without the size formatting used for video images.
        ImageLoader.with(view.getLogoIv()).load(ico).placeholder(R.color.fx_sv_img_emtry).show();
        view.getTitleTv().setText(item.name);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // position is the entity's index in subEntityList, not the adapter position.
                    itemClickListener.onItemClick(v, item, position, type);
                }
            }
        });

    }

    /**
     * Sets a fixed title and an empty "more" label. No click listener is set on this row.
     */
    private void bindTitleItem(TitleViewHolder holder, int position, int type) {
        CategoryDataItem item = (CategoryDataItem) dataProvider.getItem(position);
        holder.titleView.getTitleView().setText("\u63a8\u8350\u89c6\u9891");
        holder.titleView.getMoreView().setText("");
    }

    @Override
    public int getItemCount() {
        // Delegates to the provider, and returns 0 only if the provider is null.
        return dataProvider == null ? 0 : dataProvider.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the base type, which is 0, only when there is no provider. Otherwise the
        // provider decides the type for every position.
        return dataProvider == null ? super.getItemViewType(position) : dataProvider.getItemType
                (position);
    }

    /**
     * Returns the provider's entry list as it holds it, or null without a provider.
     */
    public List<CategoryEntry> getCategoryList() {
        return dataProvider == null ? null : dataProvider.getItems();
    }

    public SVCategoryParentEntity getParentEntity() {
        return dataProvider == null ? null : dataProvider.getParentEntity();
    }

    public void setSubCategories(List<SVCategorySubEntity> dataList) {
        if (dataProvider == null) {
            return;
        }
        dataProvider.setSubCategories(dataList);
    }

    /**
     * Forwards the list to the provider's setDayMvList.
     */
    public void setRecommendList(List<OpusInfo> dataList) {
        if (dataProvider == null) {
            return;
        }
        dataProvider.setDayMvList(dataList);
    }

    /**
     * Forwards the list and the refresh flag to the provider's setCityList.
     */
    public void setOpusList(List<OpusInfo> dataList, boolean refresh) {
        if (dataProvider == null) {
            return;
        }
        dataProvider.setCityList(dataList, refresh);
    }

    public void setMusicMvList(List<SVMusicMVInfoEntity> dataList) {
        if (dataProvider == null) {
            return;
        }
        dataProvider.setMusicMvList(dataList);
    }

    /**
     * Forwards the list to the provider's setRecommendList.
     */
    public void setDayMvList(List<OpusInfo> dataList) {
        if (dataProvider == null) {
            return;
        }
        dataProvider.setRecommendList(dataList);
    }

    /**
     * Appends the list to the provider's recommend list through appendRecommendList, rather than
     * replacing it.
     */
    public void setTopicOpusList(List<OpusInfo> list) {
        if (dataProvider == null) {
            return;
        }
        dataProvider.appendRecommendList(list);
    }

    /**
     * Re-arms topicLoaded so the next topic bind pushes banners again, then has the provider
     * rebuild its placeholder entries.
     */
    public void refreshData() {
        if (dataProvider == null) {
            return;
        }
        topicLoaded = true;
        dataProvider.initPlaceholders();
    }

    /**
     * Scans the inclusive layout range. Positions with no attached holder are skipped. Every found
     * holder reports exposure for its view type, and only video holders are returned as
     * PlayGifItems carrying their layout position.
     */
    public List<PlayGifItem> getPlayingItems(RecyclerView recyclerView, int startEnablePosition, int endEnablePosition) {
        List<PlayGifItem> playGifItemList = new ArrayList<>();
        for (int i = startEnablePosition; i <= endEnablePosition; i++) {
            RecyclerView.ViewHolder itemholder = recyclerView.findViewHolderForLayoutPosition(i);
            if(itemholder != null){
                // The holder's view type is passed. reportExposure only acts on types 1, 2 and 5
                // and ignores the rest.
                reportExposure(itemholder.getItemViewType());
                if (itemholder instanceof CategoryParentAdapter.VideoViewHolder) {
                    final CategoryParentAdapter.VideoViewHolder holder = (CategoryParentAdapter.VideoViewHolder) recyclerView
                            .findViewHolderForLayoutPosition(i);
                    PlayGifItem currentItem = new PlayGifItem();
                    currentItem.setItemView(holder.videoItemView);
                    currentItem.setPosition(i);
                    playGifItemList.add(currentItem);
                }
            }
        }
        return playGifItemList;
    }

    /**
     * The parameter is a view type, not a position. Types 1, 2 and 5 map to an event id only when
     * their list is non-empty, and an event is sent only if a fragment is set.
     */
    private void reportExposure(int pos){
        if (dataProvider == null || dataProvider.getParentEntity() == null) {
            return;
        }
        String statsID = "";
        if (pos == 1) {
            if (dataProvider.getParentEntity().dayMvList != null && dataProvider.getParentEntity()
                    .dayMvList.size() > 0) {
                statsID = "dk_class_dailyEssence_display";
            }
        } else if (pos == 2) {
            if (dataProvider.getParentEntity().musicMvEntityList != null && dataProvider
                    .getParentEntity().musicMvEntityList.size() > 0) {
                statsID = "dk_class_musicHot_display";
            }
        } else if (pos == 5) {
            if (dataProvider.getParentEntity().recommendOpusList != null && dataProvider
                    .getParentEntity().recommendOpusList.size() > 0) {
                statsID = "dk_class_recommend_display";
            }
        }
        if (!TextUtils.isEmpty(statsID) && fragment != null) {
            // Duplicates are detected by a substring match on the comma-separated record. Since
            // nothing in this class removes entries, each id is sent at most once per adapter
            // instance.
            if (statsRecord.toString().contains(statsID)) {
                return;
            }
            statsRecord.append(statsID);
            statsRecord.append(",");
            StatisticsReporter.onEvent(statsID);
        }
    }

    /**
     * Holds the container the banner controller attaches to, and the topic section's header.
     */
    public static class TopicPagerViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout pagerContainer;
        private SVCategoryTitleItemView topicTitleView;

        public TopicPagerViewHolder(View itemView) {
            super(itemView);
            pagerContainer = (FrameLayout) itemView
                    .findViewById(R.id.layout_pager_container);
            topicTitleView = (SVCategoryTitleItemView) itemView.findViewById(
                    R.id.sv_category_topic_title_layout);
        }

        public void setPagerHeight(int h) {
            // Changes the height on the existing layout params. It is called right after
            // inflation, before the first layout, so the new height is used when the row is
            // measured.
            pagerContainer.getLayoutParams().height = h;
        }
    }

    public static class SubCategoryViewHolder extends RecyclerView.ViewHolder {

        /**
         * Fixed at four slots to match the four child ids in the layout, so a row never shows more
         * than four sub-categories.
         */
        private SVSubCategoryChildItemView[] subItemViews = new SVSubCategoryChildItemView[4];

        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            subItemViews[0] = (SVSubCategoryChildItemView) itemView
                    .findViewById(R.id.fx_sv_sub_category_item_1);
            subItemViews[1] = (SVSubCategoryChildItemView) itemView
                    .findViewById(R.id.fx_sv_sub_category_item_2);
            subItemViews[2] = (SVSubCategoryChildItemView) itemView
                    .findViewById(R.id.fx_sv_sub_category_item_3);
            subItemViews[3] = (SVSubCategoryChildItemView) itemView
                    .findViewById(R.id.fx_sv_sub_category_item_4);
        }

        /**
         * size[0] is the width and size[1] the height, in pixels. Slots missing from the layout
         * are skipped.
         */
        public void setItemSize(int[] size) {
            for (SVSubCategoryChildItemView ssc : subItemViews) {
                if (ssc == null) {
                    continue;
                }
                ViewGroup.LayoutParams lp = ssc.getLayoutParams();
                lp.width = size[0];
                lp.height = size[1];
            }
        }
    }

    public static class MusicMvViewHolder extends RecyclerView.ViewHolder {

        private SVCategoryTitleItemView titleView;
        private RecyclerView recyclerView;
        private MusicMvAdapter musicMvAdapter;

        /**
         * statsRecord is the adapter's shared buffer. Appending here keeps reportExposure and the
         * other strips aware of which events have already gone out.
         */
        public MusicMvViewHolder(View itemView, final StringBuffer statsRecord) {
            super(itemView);
            titleView = (SVCategoryTitleItemView) itemView.findViewById(
                    R.id.sv_category_music_mv_title_layout);
            recyclerView = (RecyclerView) itemView.findViewById(R.id
                    .sv_category_music_mv_rv_layout);
            recyclerView.setHasFixedSize(true);
            // A zero change duration makes item change animations in the strip run instantly.
            recyclerView.getItemAnimator().setChangeDuration(0L);
            recyclerView.setLayoutManager(new FixLinearLayoutManager(itemView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));

            // Reports the left swipe once, when the fifth item has become visible
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // The check runs on every scroll state change. Once the id is in the shared
                    // record, the listener does nothing more for any music holder of this adapter.
                    if (statsRecord.toString().contains("dk_class_musicHot_leftSwipe")) {
                        return;
                    }
                    boolean canScrollHorizon = false;
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        canScrollHorizon = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() >= 4;
                    }
                    if (canScrollHorizon) {
                        StatisticsReporter.onEvent("dk_class_musicHot_leftSwipe");
                        statsRecord.append("dk_class_musicHot_leftSwipe");
                        statsRecord.append(",");
                    }
                }
            });
        }

        public void setupMusicMvList(int[] size, OnItemClickListener itemClickListener) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // The strip's height is the card height plus 34dp of extra room below the card.
            lp.height = size[1] + DisplayUtils.dip2px(itemView.getContext(), 34f);
            recyclerView.setLayoutParams(lp);
            // A fresh MusicMvAdapter is created with the click listener, the card size and 5dp
            // spacing. Before this call, setMusicMvData is a no-op.
            musicMvAdapter = new MusicMvAdapter(itemClickListener, size, DisplayUtils.dip2px(itemView.getContext(), 5f));
            recyclerView.setAdapter(musicMvAdapter);
        }

        public void setMusicMvData(List<SVMusicMVInfoEntity> list, int type) {
            if (musicMvAdapter != null) {
                musicMvAdapter.setData(list, type);
            }
        }
    }

    public static class DayMvViewHolder extends RecyclerView.ViewHolder {

        SVCategoryTitleItemView titleView;
        RecyclerView recyclerView;

        private DayMvAdapter dayMvAdapter;

        /**
         * Builds the horizontal strip shared by the day-MV and city rows, including the once-only
         * swipe report.
         */
        public DayMvViewHolder(View itemView, final StringBuffer statsRecord) {
            super(itemView);
            titleView = (SVCategoryTitleItemView) itemView.findViewById(
                    R.id.sv_category_day_mv_title_layout);
            recyclerView = (RecyclerView) itemView.findViewById(R.id
                    .sv_category_day_mv_rv_layout);
            recyclerView.setHasFixedSize(true);
            recyclerView.getItemAnimator().setChangeDuration(0L);
            recyclerView.setLayoutManager(new FixLinearLayoutManager(itemView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));

            // Reports the left swipe once, when the fifth item has become visible
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Because CityViewHolder inherits this constructor, a swipe in the city strip
                    // also reports the dailyEssence left-swipe event and uses the same once-only
                    // key.
                    if (statsRecord.toString().contains("dk_class_dailyEssence_leftSwipe")) {
                        return;
                    }

                    boolean canScrollHorizon = false;
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        canScrollHorizon = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() >= 4;
                    }
                    if (canScrollHorizon) {
                        StatisticsReporter.onEvent("dk_class_dailyEssence_leftSwipe");
                        statsRecord.append("dk_class_dailyEssence_leftSwipe");
                        statsRecord.append(",");
                    }

                }
            });
        }

        public void setupDayMvList(int[] size, OnItemClickListener itemClickListener) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // Adds 50dp below the card height, more than the 34dp the music strip adds.
            lp.height = size[1] + DisplayUtils.dip2px(itemView.getContext(), 50f);
            recyclerView.setLayoutParams(lp);
            dayMvAdapter = new DayMvAdapter(itemClickListener, size, DisplayUtils.dip2px(itemView.getContext(), 5f));
            recyclerView.setAdapter(dayMvAdapter);
        }

        /**
         * Does nothing until setupDayMvList has created the adapter.
         */
        public void setDayMvData(List<OpusInfo> list, int type) {
            if (dayMvAdapter != null) {
                dayMvAdapter.setData(list, type);
            }
        }
    }

    /**
     * A non-static inner class, so its permission click can reach the adapter's fragment. It
     * reuses the day-MV strip for the city list and adds a content layout and a permission prompt,
     * which bindCityItem toggles.
     */
    public class CityViewHolder extends DayMvViewHolder {

        View cityContent;
        View permissionLayout;

        public CityViewHolder(View itemView, StringBuffer statsRecord) {
            super(itemView, statsRecord);
            cityContent = itemView.findViewById(R.id.sv_category_topic_layout);
            permissionLayout = itemView.findViewById(R.id.sv_category_topic_allow_location_permission_layout);
            permissionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SVFragContainerActivity.start(fragment.getActivity(), CityFragment.class, null, null);
                }
            });

        }

    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        private SVCategoryTitleItemView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            // The inflated root is itself the title view, so no child lookup is needed.
            titleView = (SVCategoryTitleItemView) itemView;
        }
    }

    /**
     * Wraps one recommended video cell. bindOpusItem sets its margins and content, and
     * getPlayingItems hands its view to GIF playback.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private ShortVideoItemView videoItemView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoItemView = (ShortVideoItemView) itemView.findViewById(R.id
                    .fx_short_video_list_root);
        }

        /**
         * Sizes the cover image to {width, height} in pixels, and does nothing if the cell or its
         * cover view is missing.
         */
        public void setCoverSize(int[] size) {
            if (videoItemView != null) {
                View cover = videoItemView.getCoverPhotoIv();
                if (cover != null) {
                    ViewGroup.LayoutParams lp = cover.getLayoutParams();
                    lp.width = size[0];
                    lp.height = size[1];
                    cover.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Builds the size string "373x497", which ImageUrlBuilder uses for list covers when no GIF
     * cover is present.
     */
    private String getCoverSize() {
        StringBuilder sb = new StringBuilder();
        sb.append(373).append("x").append(497);
        return sb.toString();
    }

}
