/*
 * Feeds a RecyclerView page that mixes a banner, a horizontal template strip, a catalog tab bar, a
 * grid of beat (ka dian) cards and a closing no-more row. updateCategories flattens one
 * SvNewCategoryEntity into dataList as header rows plus beat items, keeps each source list in
 * itemsByType and records section positions in typeOffsets. bindViewHolder picks a holder by row
 * type and, for grid rows, subtracts the section offset to decide left or right padding. Clicks
 * return through ItemClickListener with the view type, while tab clicks in the single cached
 * TabBarViewHolder use typeOffsets to tell CategoryCallback which adapter position to scroll to.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.category.view.SVCategoryTitleItemView;
import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.modul.mainframe.banner.BannerAdapter;
import com.zaltatro.fanxing.modul.mainframe.banner.BannerController;
import com.zaltatro.fanxing.modul.mainframe.banner.ISvBanner;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVDayMvItemView;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.base.BaseCallback.ItemHolder;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.BeatListFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.VideoBeatConfig;
import com.zaltatro.video.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * View types: 0 banner, 1 ka dian item, 2 templates, 3 videos, 4 title, 5 catalog tab bar, 6 no more.
 */
public class SvNewCategoryAdapter extends DelegateViewAdapter {

    /**
     * Source lists keyed by view type code (0 banner, 1 beat items, 2 templates, 3 videos, 5
     * catalogs); filled by updateCategories and read by binding, getItem and getItems.
     */
    private SparseArray<List<? extends ImageMarker>> itemsByType = new SparseArray<>();
    /**
     * Per-type positions in dataList. For types 0, 2, 5 and 6 the stored value is the list size
     * right after that row is added, i.e. the row's index plus one; for type 1 it is the index of
     * the first beat item. Unrecorded types read as 0 through getTypeOffset.
     */
    private SparseIntArray typeOffsets = new SparseIntArray();
    /**
     * Template card size in pixels, 102 by 135 dp, handed to each TemplateViewHolder's inner
     * adapter.
     */
    int itemWidth = DisplayUtils.dip2px(AppContext.getContext(), 102f);
    int itemHeight = DisplayUtils.dip2px(AppContext.getContext(), 135f);
    /**
     * Banner row height, 45% of the screen width: on a 1080 px wide screen that is 486 px.
     */
    private int bannerHeight = (int) (DisplayUtils.getScreenWidth(AppContext.getContext()) * 0.45f);
    /**
     * Kept so setBannerAutoPlay can reach the attached banner holders.
     */
    private RecyclerView recyclerView;
    /**
     * Single tab bar holder, created on first request and reused for every type 5 row, so
     * updateCategories can push new catalogs into it directly.
     */
    private TabBarViewHolder tabBarHolder;
    /**
     * Receives tab-selection targets and catalog list changes from the tab bar.
     */
    CategoryCallback<Integer> listener;

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createHolderForType(group, viewType);
    }

    public SvNewCategoryAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Type 3 reads from dataList with a bounds check and returns null when out of range; other
     * types index their itemsByType list directly, so a missing list gives null but an
     * out-of-range position throws from List.get. The cast to E is unchecked.
     */
    public <E extends ImageMarker> E getItem(int position, int type) {
        if (itemsByType != null) {
            if (type == 3) {
                if (position > -1 && position < dataList.size()) {
                    return (E) dataList.get(position);
                }
            } else {
                List<E> values = (List<E>) itemsByType.get(type);
                if (values != null) {
                    return values.get(position);
                }
            }
        }
        return null;
    }

    public List<? extends ImageMarker> getItems(int type) {
        return itemsByType != null ? itemsByType.get(type) : null;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemViewType = getItemViewType(position);
                    if (itemViewType == 1) {
                        return 3;
                    } else if (itemViewType == 3) {
                        return 3;
                    }
                    return gridLayoutManager.getSpanCount();
                }
            });
        }
    }

    /**
     * Rebuilds the flattened rows. With banner, templates, catalogs and four beat items the rows
     * are 0 banner, 1 templates, 2 tab bar, 3 to 6 beat items, 7 no-more, and the offsets become
     * 0→1, 2→2, 5→3, 1→3, 6→8. A null entity leaves the data untouched but still refreshes the
     * view.
     */
    public void updateCategories(SvNewCategoryEntity mCategoryEntity) {
        if (mCategoryEntity != null) {
            dataList.clear();
            typeOffsets.clear();
            itemsByType.clear();
            // Lists are stored even when empty or null, so getItems can still return them; video
            // items go only into this map and get no rows here.
            itemsByType.put(0, mCategoryEntity.banner);
            itemsByType.put(2, mCategoryEntity.templates);
            itemsByType.put(5, mCategoryEntity.catalogs);
            itemsByType.put(1, mCategoryEntity.kadian);
            itemsByType.put(3, mCategoryEntity.videos);

            if (!ListUtils.isEmpty(mCategoryEntity.banner)) {
                dataList.add(new SvHeadMvEntity(0, ""));
                typeOffsets.put(0, dataList.size());
            }
            if (!ListUtils.isEmpty(mCategoryEntity.templates)) {
                dataList.add(new SvHeadMvEntity(2, "视频模板"));
                typeOffsets.put(2, dataList.size());
            }
            if (!ListUtils.isEmpty(mCategoryEntity.catalogs)) {
                dataList.add(new SvHeadMvEntity(5, ""));
                typeOffsets.put(5, dataList.size());
            }
            if (!ListUtils.isEmpty(mCategoryEntity.kadian)) {
                // The shared static beat list is replaced with the new beat items before they
                // become rows.
                VideoBeatConfig.beatList.clear();
                VideoBeatConfig.beatList.addAll(mCategoryEntity.kadian);
                // The offset is taken before adding, so it is the index of the first beat item and
                // position minus offset gives 0 for that item.
                typeOffsets.put(1, dataList.size());
                dataList.addAll(mCategoryEntity.kadian);
            }
            // The no-more row closes the list only when beat items exist.
            if (!ListUtils.isEmpty(mCategoryEntity.kadian)) {
                dataList.add(new SvHeadMvEntity(6, ""));
                typeOffsets.put(6, dataList.size());
            }
        }
        notifyDataSetChanged();
        // The cached tab bar is also updated directly with the new catalog list; any exception,
        // such as from the unchecked cast, is printed and swallowed.
        try {
            if (tabBarHolder != null) {
                tabBarHolder.updateCatalogs((List<CatalogEntity>) itemsByType.get(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the tab bar once; later calls return the same holder regardless of the parent
     * passed in.
     */
    public TabBarViewHolder createTabBarHolder(ViewGroup group) {
        if (tabBarHolder == null) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.sv_new_category_tabbar_item, group, false);
            tabBarHolder = new TabBarViewHolder(view);
        }
        return tabBarHolder;
    }

    /**
     * Rows are cast to ISvNewCategory; a position at or past the end of dataList gives null.
     */
    public ISvNewCategory getCategory(int position) {
        if (dataList != null && position < dataList.size()) {
            return (ISvNewCategory) dataList.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return getCategory(position).getType();
    }

    /**
     * Returns 0 when no offset was recorded for the type.
     */
    public int getTypeOffset(int type) {
        return typeOffsets.get(type, 0);
    }

    /**
     * Maps each view type code to its layout and holder; type 5 reuses the cached tab bar, and any
     * other code falls back to the parent adapter.
     */
    public ItemHolder<ISvNewCategory> createHolderForType(ViewGroup group, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.fx_livehall_banner_indicator, group, false);
            return new BannerViewHolder(view, bannerHeight);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.sv_new_category_ka_dian_mv_item, group, false);
            return new KaDianMvViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.sv_new_category_head_mv_item, group, false);
            return new TemplateViewHolder(view, new int[]{itemWidth, itemHeight});
        } else if (viewType == 3) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.sv_new_category_tips_mv_item, group, false);
            return new TipsMvViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.sv_new_category_title_item, group, false);
            return new TitleViewHolder(view);
        } else if (viewType == 5) {
            return createTabBarHolder(group);
        } else if (viewType == 6) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.sv_new_category_no_more_item, group, false);
            return new NoMoreViewHolder(view);
        }
        return (ItemHolder) super.onCreateViewHolder(group, viewType);
    }

    @Override
    public void bindViewHolder(ItemHolder holder, int position) {
        super.bindViewHolder(holder, position);
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            bannerViewHolder.setBanners((List<ISvBanner>) (List) itemsByType.get(itemViewType));
        } else if (itemViewType == 1) {
            KaDianMvViewHolder kadianViewHolder = (KaDianMvViewHolder)holder;
            // E.g. with the first beat item at row 3, row 4 gives index 1, an odd index, so the
            // card pads as the right-hand column.
            kadianViewHolder.applyLayout(position - getTypeOffset(itemViewType));
            holder.bind(getCategory(position));
        } else if (itemViewType == 2) {
            ((TemplateViewHolder) holder).updateTemplates((List<SvMvTemplateEntity>) itemsByType.get(itemViewType));
        } else if (itemViewType == 3) {
            ((TipsMvViewHolder) holder).bindPosition(position - getTypeOffset(itemViewType));
            holder.bind(getCategory(position));
        } else if (itemViewType == 4) {
            ((TitleViewHolder)holder).applyPadding(position);
            holder.bind(getCategory(position));
        } else if (itemViewType == 5) {
            // push the tab bar below the status bar when it is the first item
            if (typeOffsets.get(itemViewType) == 1) {
                ViewUtils.setMargins(((TabBarViewHolder) holder).itemView, 0, DisplayUtils.getStatusBarHeight(AppContext.getContext()), 0, 0);
            }
            ((TabBarViewHolder) holder).updateCatalogs((List<CatalogEntity>) itemsByType.get(itemViewType));
        }
    }

    /**
     * Beat card in the two-column grid with a square cover.
     */
    static class KaDianMvViewHolder extends ItemHolder<ISvNewCategory> {

        /**
         * Adapter position captured at bind time.
         */
        public int position;
        public SVDayMvItemView mvItemView;
        int smallPadding;
        int largePadding;
        int coverWidth;
        int coverHeight;

        public KaDianMvViewHolder(View itemView) {
            super(itemView);
            mvItemView = (SVDayMvItemView) itemView;
            smallPadding = DisplayUtils.dip2px(context, 6f);
            largePadding = DisplayUtils.dip2px(context, 15f);
            // Each cover is half the screen minus both paddings; at 1080 px wide and density 3
            // that is 540 - 18 - 45 = 477 px, and the height equals the width.
            coverWidth = Math.round(DisplayUtils.getScreenWidth(context) / 2f) - smallPadding - largePadding;
            coverHeight = coverWidth;
            // Clicks report type 1 only when the holder's listener is this adapter's
            // ItemClickListener; other listener types are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseCallback.ItemClickListener callback = getListener();
                    if (callback instanceof ItemClickListener) {
                        ((ItemClickListener) callback).onItemClick(view, getAdapterPosition(), 1);
                    }
                }
            });
        }

        /**
         * The index is within the beat section: even indexes are left-column cards with the wide
         * padding on the outer left, odd ones get it on the outer right.
         */
        public void applyLayout(int position) {
            ViewGroup.LayoutParams lp = mvItemView.getCoverIv().getLayoutParams();
            lp.width = coverWidth;
            lp.height = coverHeight;
            boolean leftLayout = position % 2 == 0;
            if (leftLayout) {
                itemView.setPadding(largePadding, smallPadding, smallPadding, smallPadding);
            } else {
                itemView.setPadding(smallPadding, smallPadding, largePadding, smallPadding);
            }
        }

        @Override
        public void bind(ISvNewCategory mvEntity) {
            if (mvEntity instanceof SvMvKaDianEntity) {
                itemView.setTag(((SvMvKaDianEntity) mvEntity).cid);
                position = getAdapterPosition();
                BeatEntity.ConfBean conf = ((SvMvKaDianEntity) mvEntity).conf;
                String coverUrl = null;
                mvItemView.getPlayNumsTv().setVisibility(View.VISIBLE);
                if (null != conf) {
                    mvItemView.getAuthorTv().setText(NumberUtils.formatCount(conf.users) + "人使用");
                    coverUrl = conf.cover;
                }
                AudioEntity audio = ((SvMvKaDianEntity) mvEntity).audio;
                if (null != audio) {
                    mvItemView.getTitleTv().setText(audio.audio_name);
                    if (TextUtils.isEmpty(coverUrl)) {
                        coverUrl = audio.cover;
                    }
                }

                ImageLoader.with(mvItemView.getCoverIv())
                        .load(coverUrl)
                        .resize(coverWidth, coverHeight)
                        .roundingParams(RoundingParams.fromCornersRadius(DisplayUtils.dip2px(mvItemView.getContext(), 4f)))
                        .placeholder(R.drawable.sv_ka_dian_empty)
                        .show();
            }
        }
    }


    /**
     * Section title row whose padding depends on its adapter position.
     */
    static class TitleViewHolder extends ItemHolder<ISvNewCategory> {

        SVCategoryTitleItemView titleView;
        int paddingLeft, paddingTopFirst, paddingTop;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (SVCategoryTitleItemView) itemView;
            paddingLeft = DisplayUtils.dip2px(context, 15f);
            paddingTopFirst = DisplayUtils.dip2px(context, 34f);
            paddingTop = DisplayUtils.dip2px(context, 10f);
        }

        /**
         * Rows 0 and 1 get 21 dp top and 5 dp bottom padding; later rows get 34 dp top and 10 dp
         * bottom, with 15 dp on the left in both cases.
         */
        public void applyPadding(int position){
            if (position < 2){
                titleView.setPadding(paddingLeft, DisplayUtils.dip2px(context, 21f), 0, DisplayUtils.dip2px(context, 5f));
            } else {
                titleView.setPadding(paddingLeft, paddingTopFirst, 0, paddingTop);
            }
        }

        @Override
        public void bind(ISvNewCategory mvEntity) {
            if (mvEntity instanceof SvHeadMvEntity) {
                titleView.getTitleView().setText(((SvHeadMvEntity)mvEntity).mTitle);
            }
        }
    }

    /**
     * Template strip: a fixed title plus a horizontal RecyclerView whose adapter is created once
     * per holder and refilled through updateTemplates.
     */
    static class TemplateViewHolder extends ItemHolder<ISvNewCategory> {
        public RecyclerView recyclerView;
        private SVCategoryTitleItemView titleView;
        public KaDianMvAdapter adapter;

        public TemplateViewHolder(View view, int[] itemSize) {
            super(view);
            view.setPadding(DisplayUtils.dip2px(view.getContext(), 15f), 0, 0, 0);
            titleView = (SVCategoryTitleItemView) view.findViewById(R.id.sv_new_category_tile_layout);
            titleView.getTitleView().setText("视频模板");

            recyclerView = (RecyclerView) view.findViewById(R.id.sv_new_category_rv);
            recyclerView.setHasFixedSize(true);
            // Zero change duration keeps refreshed template cards from animating.
            recyclerView.getItemAnimator().setChangeDuration(0);
            FixLinearLayoutManager linearLayoutManager = new FixLinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            initAdapter(itemSize);
        }

        public void initAdapter(int[] itemSize) {
            // The inner adapter gets the 102 × 135 dp card size and a 5 dp spacing value.
            adapter = new KaDianMvAdapter(itemSize, DisplayUtils.dip2px(itemView.getContext(), 5f));
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void bind(ISvNewCategory mMvTitleEntity) {
            adapter.setOnItemClickListener(getListener());
        }

        public void updateTemplates(List<SvMvTemplateEntity> templates) {
            if (adapter != null) {
                adapter.setData(templates);
            }
        }
    }

    /**
     * Video card in the two-column grid with a 3:4 cover.
     */
    static class TipsMvViewHolder extends ItemHolder<ISvNewCategory> {
        SVFrescoImageView cover;
        TextView label;
        int itemWidth = DisplayUtils.getScreenWidth(context) / 2;
        /**
         * Height is the width divided by 0.75: a 540 px wide card is 720 px tall.
         */
        int itemHeight = Math.round(itemWidth / 0.75f);
        /**
         * Half of 13 dp, so two neighbouring cards together leave about 13 dp between them.
         */
        int smallPadding = DisplayUtils.dip2px(context, 13f) / 2;
        int largePadding = DisplayUtils.dip2px(context, 15f);

        public TipsMvViewHolder(View view) {
            super(view);
            cover = (SVFrescoImageView) view.findViewById(R.id.sv_tip_mv_iv);
            label = (TextView) view.findViewById(R.id.sv_tips_mv_label_tv);

            // Clicks report type 3 when the listener is this adapter's ItemClickListener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseCallback.ItemClickListener callback = getListener();
                    if (callback instanceof ItemClickListener) {
                        ((ItemClickListener) callback).onItemClick(view, getAdapterPosition(), 3);
                    }
                }
            });
        }

        @Override
        public void bind(ISvNewCategory mvEntity) {
            SvMvTipsEntity trendEntity = (SvMvTipsEntity) mvEntity;
            if (null != trendEntity) {
                String coverSize = getCoverSize();
                String url = ImageUrlBuilder.build(trendEntity.getListShowCover(), coverSize);
                ImageLoader.with(cover)
                        .load(url)
                        .roundingParams(RoundingParams.fromCornersRadius(DisplayUtils.dip2px(cover.getContext(), 4f)))
                        .placeholder(R.color.fx_sv_img_emtry)
                        .show();

                label.setText(NumberUtils.formatCount(trendEntity.views));
            }
        }

        /**
         * Sets the card size and picks padding by index within the section, even on the left and
         * odd on the right, as the beat cards do; returns the holder for chaining.
         */
        public TipsMvViewHolder bindPosition(int position) {
            if (itemView != null) {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = itemWidth;
                lp.height = itemHeight;
                if (position % 2 == 0) {
                    itemView.setPadding(largePadding, smallPadding, smallPadding, smallPadding);
                } else {
                    itemView.setPadding(smallPadding, smallPadding, largePadding, smallPadding);
                }
            }
            return this;
        }
    }

    /**
     * Fixed size string passed to ImageUrlBuilder for video covers.
     */
    private static String getCoverSize() {
        return "373x497";
    }

    /**
     * Banner row; its height is forced to bannerHeight and its data arrives through setBanners, so
     * bind does nothing.
     */
    static class BannerViewHolder extends BannerController<ISvNewCategory> {
        public BannerViewHolder(View view, int height) {
            super(view);

            view.getLayoutParams().height = height;
            setListener(new BannerAdapter.OnBannerListener<ISvBanner>() {

                @Override
                public void onBannerClicked(View v, int position, ISvBanner data) {
                    // Banner clicks report the banner's own index with type 0, not the adapter
                    // position.
                    BaseCallback.ItemClickListener callback = getListener();
                    if (callback instanceof ItemClickListener) {
                        ((ItemClickListener) callback).onItemClick(v, position, 0);
                    }
                }

                @Override
                public void onBannerSelected(int position, ISvBanner data) {

                }
            });
        }

        public void setBanners(List<ISvBanner> banners) {
            setData(banners);
        }

        @Override
        public void bind(ISvNewCategory data) {
        }
    }

    /**
     * Stores the callback used by the tab bar for tab-selection and catalog-change events.
     */
    public void setListener(CategoryCallback<Integer> listener) {
        this.listener = listener;
    }

    /**
     * Non-static so its click handlers can reach the adapter's listener, getItems and
     * getTypeOffset. Holds the catalogs shown as tabs, the navigator that renders them and a
     * FragmentContainerHelper that moves the selection indicator.
     */
    public class TabBarViewHolder extends ItemHolder<ISvNewCategory> {

        /**
         * Catalogs as shown, with the explore-more entry (id -1) appended as the last tab once
         * built by updateCatalogs.
         */
        public List<CatalogEntity> catalogs;
        public CommonNavigator navigator;
        public CommonNavigatorAdapter navigatorAdapter;
        public FragmentContainerHelper pageHelper = new FragmentContainerHelper();

        public TabBarViewHolder(View view) {
            super(view);

            final MagicIndicator mi = (MagicIndicator) view.findViewById(R.id.mi_layout);
            mi.setBackgroundColor(Color.parseColor("#ffffff"));
            navigator = new CommonNavigator(view.getContext());
            navigatorAdapter = new CommonNavigatorAdapter() {
                int lineWidth = DisplayUtils.dip2px(AppContext.getContext(), 20f);
                int lineHeight = DisplayUtils.dip2px(AppContext.getContext(), 3f);

                @Override
                public int getCount() {
                    // No tabs until updateCatalogs has built the list.
                    return catalogs == null ? 0 : catalogs.size();
                }

                @Override
                public IPagerTitleView getTitleView(final Context context, final int index) {
                    // Titles grow from size 15 to 19, darken and turn bold when selected.
                    SimplePagerTitleView title = new ColorTransitionPagerTitleView(context);
                    title.setText(catalogs.get(index).getName());
                    title.setNormalTextSize(15);
                    title.setNormalColor(Color.parseColor("#999999"));
                    title.setSelectedColor(Color.parseColor("#1F1F1F"));
                    title.setSelectedSize(19);
                    title.setSelectedBold(true);
                    title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Id -1 marks the appended explore-more tab.
                            CatalogEntity entity = catalogs.get(index);
                            if (entity.getId() == -1) {//跳转到更多界面
                                BeatPointStatistics.reportHomeCollectionClick("2", "");
                                BeatListFragment.start(context, null);
                            } else {
                                BeatPointStatistics.reportHomeCollectionClick("1", entity.getId() + "");
                                pageHelper.handlePageSelected(index, true);
                                // Otherwise the first beat item whose cid matches the catalog id
                                // is searched; its row is its index in the beat list plus the tab
                                // bar offset, which equals the first beat row when beat items
                                // follow the tab bar directly. No match sends nothing.
                                if (listener != null) {
                                    List<? extends ImageMarker> kaDianes = getItems(1);
                                    for (int i = 0; i < kaDianes.size(); i++) {
                                        SvMvKaDianEntity kaDian = (SvMvKaDianEntity) kaDianes.get(i);
                                        if (entity.getId() == kaDian.cid){
                                            // E.g. a tab bar offset of 3 and a match at index 4
                                            // gives row 7.
                                            int target = i + getTypeOffset(5);
                                            LogUtil.debug("onTabClick " + target);
                                            listener.onSelected(target);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
                    return title;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // Fixed-width 20 dp line, 3 dp tall, with corners rounded by its full height.
                    LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                    linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    linePagerIndicator.setColors(Color.parseColor("#ffffdd22"));
                    linePagerIndicator.setLineWidth(lineWidth);
                    linePagerIndicator.setLineHeight(lineHeight);
                    linePagerIndicator.setRoundRadius(lineHeight);
                    return linePagerIndicator;
                }
            };
            // The adapter is set before the navigator is given to the indicator, and the page
            // helper is attached last so it can drive the indicator's selection.
            navigator.setAdapter(navigatorAdapter);
            mi.setNavigator(navigator);
            pageHelper.attachMagicIndicator(mi);
        }

        /**
         * An empty or null input clears the tabs; a first non-empty input builds the list plus the
         * explore-more entry at once; a later input that differs from the current tabs, excluding
         * the trailing entry, is applied 50 ms later on the main executor and reported through
         * onCatalogsChanged. Equal input changes nothing.
         */
        public void updateCatalogs(final List<CatalogEntity> newCatalogs) {
            if (navigatorAdapter == null) {
                return;
            }
            if (ListUtils.isEmpty(newCatalogs)) {
                if (catalogs != null) {
                    catalogs.clear();
                    navigator.notifyDataSetChanged();
                }
                return;
            }

            // the last tab is always the "explore more" entry with id -1
            if (ListUtils.isEmpty(catalogs)) {
                CatalogEntity moreEntity = new CatalogEntity();
                moreEntity.setId(-1);
                moreEntity.setName("探索更多");
                catalogs = new ArrayList<>();
                catalogs.addAll(newCatalogs);
                catalogs.add(moreEntity);
                // The first build does not call onCatalogsChanged.
                navigator.notifyDataSetChanged();
            } else if (!ListUtils.isEqual(newCatalogs, catalogs.subList(0, catalogs.size() - 1))) {
                ThreadExecutor.MAIN.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // The rebuilt list again ends with a fresh explore-more entry; exceptions
                        // during the update are printed and swallowed.
                        try {
                            CatalogEntity moreEntity = new CatalogEntity();
                            moreEntity.setId(-1);
                            moreEntity.setName("探索更多");
                            catalogs.clear();
                            catalogs.addAll(newCatalogs);
                            catalogs.add(moreEntity);
                            navigatorAdapter.notifyDataSetChanged();
                            if (listener != null) {
                                listener.onCatalogsChanged(catalogs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
        }

        @Override
        public void bind(ISvNewCategory data) {
        }
    }

    /**
     * Closing row; its click reports type 3 to statistics and forwards view type 6.
     */
    class NoMoreViewHolder extends ItemHolder<ISvNewCategory> {

        public NoMoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ISvNewCategory data) {
            // The click listener is set on each bind, replacing the previous one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseCallback.ItemClickListener callback = getListener();
                    if (callback instanceof ItemClickListener) {
                        BeatPointStatistics.reportHomeCollectionClick("3", "");
                        ((ItemClickListener) callback).onItemClick(v, getAdapterPosition(), 6);
                    }
                }
            });
        }
    }

    /**
     * Only holders currently attached to the layout manager are reached; banners not attached at
     * call time are not touched. Returns early with no RecyclerView.
     */
    public void setBannerAutoPlay(boolean isAutoPlay) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if (child != null) {
                RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(child);
                if (childViewHolder instanceof BannerController) {
                    BannerController viewHolder = (BannerController) childViewHolder;
                    if (isAutoPlay) {
                        viewHolder.startAutoScroll();
                    } else {
                        viewHolder.stopAutoScroll();
                    }
                }
            }
        }
    }

    /**
     * Click callback whose type argument is the view type code of the clicked row: 0 banner, 1
     * beat, 3 video, 6 no-more.
     */
    public interface ItemClickListener extends BaseCallback.ItemClickListener {
        void onItemClick(View view, int position, int type);

        void onItemLongClick(View view, int position);
    }

    /**
     * onSelected gets the adapter position to scroll to for a tab; onCatalogsChanged gets the tab
     * list including the explore-more entry.
     */
    public interface CategoryCallback<T>{
        void onSelected(T t);

        void onCatalogsChanged(List<CatalogEntity> catalogs);
    }
}
