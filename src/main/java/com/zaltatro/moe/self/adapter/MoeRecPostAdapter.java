/*
 * Drives a two-column staggered home feed. Adapter position 0 is one full-width header built from
 * an IndexEntity: a banner carousel, an icon row, a capsule image, search chips, plan/wish tabs
 * and a rotating topic line. Every later position is a post card bound from the base adapter's
 * list, shifted down by one. Header state lives in adapter fields (indexEntity, banners,
 * bannersPending, colorExtracted); setIndexEntity and setBanners write them, and
 * ItemTopVH.bindItem reads them when the header is rebound. Banner autoplay and topic rotation are
 * paused and resumed by the host through stopAutoPlay/startAutoPlay, and also by the window attach
 * and detach callbacks.
 */
package com.zaltatro.moe.self.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.HomeTracker;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.adapter.OnItemClickListener;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.NumberUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.SpanUtils;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.common.kotlin.UiExtKt;
import com.zaltatro.moe.common.request.PostLikeRequest;
import com.zaltatro.moe.community.entity.IMoeImage;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.district.entity.TrainEntity;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.plan.entity.PlanEntity;
import com.zaltatro.moe.self.entity.BannerColorBitmapEntity;
import com.zaltatro.moe.self.entity.IndexEntity;
import com.zaltatro.moe.video.ui.VideoListActivityV2;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.banner.Banner;
import com.zaltatro.moe.widget.banner.BannerJumpUtils;
import com.zaltatro.moe.widget.banner.LoopBannerView;
import com.zaltatro.moe.widget.elasticity.HorizontalScrollView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The base class holds the post list; this subclass inserts a header at adapter position 0, so a
 * base-list index is always the adapter position minus one.
 */
public class MoeRecPostAdapter extends TempletRecyclerViewAdapter<Post> {

    /**
     * Column count; here it is used only to derive itemWidth.
     */
    private final int spanCount = 2;
    /**
     * Fallback card width, used before a card has been laid out and has a real width.
     */
    private int itemWidth = 0;

    /**
     * Upper bound on a card's cover height; taller images are clipped to it.
     */
    private double imageHeightLimit = 0;

    private boolean loaded = false;

    /**
     * Header data. When it is null, bindItem hides the capsule, search chips, plan container and
     * topic row.
     */
    private IndexEntity indexEntity;

    /**
     * Set when new banners arrive and cleared by the header bind, so the carousel is rebuilt once
     * per update and not on every rebind.
     */
    private boolean bannersPending;
    private ArrayList<Banner> banners;

    /**
     * Weak references let stopAutoPlay/startAutoPlay reach the banner view without keeping it
     * alive after the header is gone.
     */
    private ArrayList<WeakReference<LoopBannerView>> bannerViews;
    /**
     * Once true, header binds no longer schedule bannerColorTask, so the theme colour is broadcast
     * from that task only once per adapter.
     */
    private boolean colorExtracted = false;
    /**
     * The single cached header holder; onCreateViewHolder reuses it for every type-1 request.
     */
    private ItemTopVH topHolder;


    public MoeRecPostAdapter(SourcePath source, ArrayList<Post> posts) {
        super(source, posts);
        // Two equal columns after 34dp of total spacing, using integer division. Example: 1080 px
        // screen, 34dp = 102 px at density 3, so (1080 - 102) / 2 = 489 px.
        itemWidth = (ScreenUtils.getScreenWidth(MyApplication.getContext()) - DimenUtils.dpToPx(MyApplication.getContext(), 34)) / spanCount;
        // Caps the cover at 2.18 times the card width; with the 489 px example this is about 1066
        // px.
        imageHeightLimit = 2.18 * itemWidth;
        bannerViews = new ArrayList<>();
    }

    /**
     * View type 1 yields the header and type 2 a new post card; any other type returns null.
     */
    @Override
    public TempletBaseVH<Post> onCreateViewHolder(ViewGroup parent, int viewType) {
        super.onCreateViewHolder(parent, viewType);
        TempletBaseVH<Post> itemVH;
        switch (viewType) {
            case 1:
                // Built only on the first request. Later requests return the same instance, so its
                // child adapters, selected tab and topic task survive a rebuild of the views.
                if (topHolder == null) {
                    topHolder = new ItemTopVH(inflateLayout(parent, R.layout.item_rec_top, false), this);
                }
                itemVH = topHolder;
                break;
            case 2:
                // The adapter passes itself as the source path for each card.
                itemVH = new StaggeredSpaceItemVH(inflateLayout(parent, R.layout.item_rec_post, false), this);
                break;
            default:
                itemVH = null;
                break;
        }
        return itemVH;
    }

    public ItemTopVH getTopHolder() {
        return topHolder;
    }

    /**
     * The header receives the raw position. Cards go to the base bind with position - 1, so
     * adapter position 1 shows base item 0.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (holder instanceof ItemTopVH) {
            ItemTopVH itemTopVH = (ItemTopVH) holder;
            itemTopVH.bindItem(position);
        } else {
            super.onBindViewHolder(holder, position - 1);
        }
    }

    /**
     * The header slot is added only when there is at least one post. With 10 posts the count is
     * 11; with none it is 0, so the header is not shown either.
     */
    @Override
    public int getItemCount() {
        if (super.getItemCount() > 0) {
            return super.getItemCount() + 1;
        } else {
            return super.getItemCount();
        }
    }

    /**
     * Replaces the header data. Setting currentTab to -1 defeats selectTab's same-tab early
     * return, so the next bind reloads the plan or wish list from the new entity.
     */
    public void setIndexEntity(IndexEntity indexEntity) {
        this.indexEntity = indexEntity;
        if (topHolder != null) {
            topHolder.currentTab = -1;
        }
        // Only a non-empty banner list is forwarded. Otherwise the previous banners stay, nothing
        // is notified here, and the header updates only on a later change notification.
        if (this.indexEntity != null && this.indexEntity.getBanner() != null && this.indexEntity.getBanner().size() > 0) {
            setBanners(this.indexEntity.getBanner());
        }
    }

    /**
     * Copies the given banners into the adapter's own list, marks them pending and rebinds
     * everything.
     */
    public void setBanners(ArrayList<Banner> banners) {
        if (this.banners == null) {
            this.banners = new ArrayList<>();
        }
        // A null argument keeps an existing non-empty list and returns without notifying. Example:
        // 3 stored banners with null passed leaves all 3 and triggers no rebind.
        if (this.banners.size() > 0 && banners == null) {
            return;
        }
        // Only a non-empty list replaces the contents. An empty or null argument on an empty store
        // still sets pending and notifies, and the bind then hides the carousel.
        if (banners != null && banners.size() > 0) {
            this.banners.clear();
            this.banners.addAll(banners);
        }
        bannersPending = true;
        notifyDataSetChanged();
    }

    /**
     * Acts on banner views only while banners exist. Live views stop autoplay and references whose
     * view has been collected are dropped; topic rotation is then paused.
     */
    public void stopAutoPlay() {
        if (this.banners != null && this.banners.size() > 0) {
            for (int i = 0; i < bannerViews.size(); i++) {
                WeakReference<LoopBannerView> reference = bannerViews.get(i);
                if (reference == null || reference.get() == null) {
                    bannerViews.remove(i);
                } else {
                    reference.get().stopAutoPlay();
                }
            }
        }
        if (topHolder != null) {
            topHolder.pauseTopicRotation();
        }
    }

    /**
     * Unlike stopAutoPlay, this runs whenever any banner view is registered, whether or not
     * banners are loaded, and then resumes topic rotation.
     */
    public void startAutoPlay() {
        if (bannerViews.size() > 0) {
            for (int i = 0; i < bannerViews.size(); i++) {
                WeakReference<LoopBannerView> reference = bannerViews.get(i);
                if (reference == null || reference.get() == null) {
                    bannerViews.remove(i);
                } else {
                    reference.get().startAutoPlay();
                }
            }
        }
        if (topHolder != null) {
            topHolder.resumeTopicRotation();
        }
    }

    /**
     * Resumes the header's topic rotation when it scrolls back into the window.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ItemTopVH) {
            ((ItemTopVH) holder).resumeTopicRotation();
        }
    }

    /**
     * Pauses the header's topic rotation when it leaves the window, so the rotation task stops
     * re-posting while off screen.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ItemTopVH) {
            ((ItemTopVH) holder).pauseTopicRotation();
        }
    }

    /**
     * Position 0 is always type 1 (header); every other position is type 2 (post card).
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * A post card. The cover goes into avatarIcon inside avatarLayout, and the user's 17dp avatar
     * goes into photoView.
     */
    private class StaggeredSpaceItemVH extends TempletBaseVH<Post> {

        private ViewGroup videoPlayLayout;
        private FrescoDraweeView photoView, avatarIcon;
        private TextView lookNumView;
        private BoldTextView titleView;
        private ImageView userVerifyIcon;
        private BoldTextView nicknameView;
        private RelativeLayout avatarLayout;
        private View longPhotoIcon;

        public StaggeredSpaceItemVH(View itemView, SourcePath source) {
            super(itemView, source);
        }

        @Override
        protected void findViews(View itemView) {
            avatarIcon = (FrescoDraweeView) itemView.findViewById(R.id.avatar_icon);
            avatarLayout = (RelativeLayout) itemView.findViewById(R.id.avatar_layout);
            videoPlayLayout = (ViewGroup) itemView.findViewById(R.id.video_post_play_layout);
            titleView = (BoldTextView) itemView.findViewById(R.id.title);
            photoView = (FrescoDraweeView) itemView.findViewById(R.id.photo);
            userVerifyIcon = (ImageView) itemView.findViewById(R.id.user_v);
            nicknameView = (BoldTextView) itemView.findViewById(R.id.nickname);
            lookNumView = (TextView) itemView.findViewById(R.id.look_num);
            longPhotoIcon = itemView.findViewById(R.id.iv_post_long_photo);
        }

        @Override
        protected void initViews() {
            // The small avatar and the nickname open the same visitor page for the post's author,
            // with the same source label.
            photoView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    MoeVisitorActivity.startActivity(v.getContext(), String.valueOf(data.getUser_id()), "首页信息流");
                }
            });

            nicknameView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    MoeVisitorActivity.startActivity(v.getContext(), String.valueOf(data.getUser_id()), "首页信息流");
                }
            });
            // The video overlay reports the click with the post id before opening the video list,
            // and ignores repeat taps within 1000 ms.
            videoPlayLayout.setOnClickListener(new DebouncedClickListener(1000) {
                @Override
                public void onDebouncedClick(View v) {
                    ShareTracker.reportXxClick("1", String.valueOf(data.getPost_id()));
                    VideoListActivityV2.start(v.getContext(), data);
                }
            });
            // A tap on the rest of the card opens the post detail. It passes the post's view type
            // and this holder along with the post.
            itemView.setOnClickListener(new DebouncedClickListener(1000) {
                @Override
                public void onDebouncedClick(View v) {
                    AppNavigator.openPostDetailTracked(v.getContext(), data.getPost_id(),
                            data, data.getViewType(), StaggeredSpaceItemVH.this);
                }
            });
        }

        private PostLikeRequest.UnlikeCallback likeListener = new PostLikeRequest.UnlikeCallback() {
            @Override
            public void onSuccess(Post entity) {

            }

            @Override
            public void onFailure(Post entity, String errMsg) {
                ToastUtils.show(itemView.getContext(), errMsg);
                data.setIs_like(1);
                refreshLike();
            }
        };

        private PostLikeRequest.LikeCallback unlikeListener = new PostLikeRequest.LikeCallback() {
            @Override
            public void onSuccess(Post entity) {

            }

            @Override
            public void onFailure(Post entity, String errMsg) {
                ToastUtils.show(itemView.getContext(), errMsg);
                data.setIs_like(0);
                refreshLike();
            }
        };

        private void refreshLike() {
            adjustLikeCount();
            updateLikeIcon();
        }

        private void showLikeCount() {
            NumberUtils.formatCountDefault(data.getLike_cnt());
        }

        private void updateLikeIcon() {
            if (data.getIs_like() == 1) {
                showLikeCount();
                Drawable like = ResourcesCompat.getDrawable(itemView.getContext().getResources(), R.drawable.moe_goodoksm_icon_h_samll, null);
                like.setBounds(0, 0, like.getIntrinsicWidth(), like.getIntrinsicHeight());
            } else {
                showLikeCount();
                Drawable like = ResourcesCompat.getDrawable(itemView.getContext().getResources(), R.drawable.moe_goodno_icon_h_small, null);
                like.setBounds(0, 0, like.getIntrinsicWidth(), like.getIntrinsicHeight());
            }
        }

        /**
         * Moves the like count one step in the direction of is_like. A decrement is clamped at
         * zero, so a count of 0 stays 0.
         */
        private void adjustLikeCount() {
            if (data.getIs_like() == 1) {
                data.setLike_cnt(data.getLike_cnt() + 1);
            } else {
                data.setLike_cnt(data.getLike_cnt() > 0 ? data.getLike_cnt() - 1 : 0);
            }
        }

        /**
         * Sizes the cover area to the image's aspect ratio before loading it, then fills the text
         * fields, the author row and the badges.
         */
        @Override
        protected void bindItem(int position) {
            // View type 4 marks a video post; its cover comes from the first video, and other
            // posts use the cover or their first image.
            final boolean isVideo = data.getViewType() == 4;
            final boolean longPhoto = data.isLongImage();
            IMoeImage image = isVideo ? data.getFirstVideo() : data.getCoverOrFirstImage();
            if (image != null) {
                //调整cover的尺寸
                int[] size = image.getDimension(0);
                // Uses the measured width once the card is laid out, and itemWidth before that.
                int width = itemView.getWidth() > 0 ? itemView.getWidth() : itemWidth;
                // Integer scaling by aspect ratio, capped next. Example: width 489 and a 1000x1500
                // image give 733; a 1000x4000 image gives 1956, which the cap cuts to 1066.
                int height = width * size[1] / size[0];
                height = height > imageHeightLimit ? (int) imageHeightLimit : height;
                UiExtKt.resize(avatarLayout, -1, height);
                // Requests the image at the computed pixel size so the loaded bitmap matches the
                // resized area.
                avatarIcon.setImageUrlWithPixelSize(image.getUrl(0), width, height);
                lookNumView.setText(String.format(" %s", NumberUtils.formatCount(data.getLook_num(), 1)));
            }
            videoPlayLayout.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            titleView.setText(data.getTitle());
            // getUser() is dereferenced here and below without a check, so every bound post must
            // carry a user.
            photoView.setImageUrlWithDpSize(data.getUser().getAvatar(), 17, 17);
            updateLikeIcon();
            UserViewUtils.showCoserIcon(data.getUser(), userVerifyIcon);
            nicknameView.setText(data.getUser().getNickname());
            // Shows the long-image badge only for posts that report a long image.
            longPhotoIcon.setVisibility(longPhoto ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The full-width header. It is public so the host can reach it through getTopHolder and use
     * its anchor and layout getters.
     */
    public class ItemTopVH extends TempletBaseVH<Post> {
        private LinearLayout iconLayout;
        private LoopBannerView bannerView;
        private FrescoDraweeView capsuleIcon;
        private RecyclerView searchListView;
        private LinearLayout itemTwoLayout;
        private View voteTab;
        private View wishTab;
        private RecyclerView planList;
        private View planContainer;
        private HorizontalScrollView scrollView;
        private HomePlanAdapter planAdapter;
        private HomeListSearchAdapter searchAdapter;
        private WishAdapter wishAdapter;
        /**
         * Index of the tab whose list is loaded: 0 plans, 1 wishes, -1 none yet. selectTab returns
         * early when asked for this value again.
         */
        private int currentTab = -1;
        private View topicLayout;
        private TextView topicTitle;
        private TopicRotateTask topicTask;
        /**
         * The post whose title the rotating topic line is showing now; the rotation task sets it.
         */
        private Post currentTopicPost;

        /**
         * Polls every 500 ms until the banner has both a colour and a bitmap under key 0. It then
         * broadcasts them once on EventBus and sets colorExtracted. It keeps re-posting itself on
         * bannerView until both appear.
         */
        Runnable bannerColorTask = new Runnable() {
            @Override
            public void run() {
                if (bannerView.getColors() != null && bannerView.getColors().containsKey(0)
                        && bannerView.getBitmaps() != null && bannerView.getBitmaps().containsKey(0)) {
                    colorExtracted = true;
                    BannerColorBitmapEntity bitmapEntity = new BannerColorBitmapEntity
                            (bannerView.getBitmaps().get(0), bannerView.getColors().get(0));
                    EventBus.getDefault().post(bitmapEntity);
                } else {
                    bannerView.postDelayed(this, 500);
                }
            }
        };

        /**
         * The tab selected when both lists are present; see the note in the constructor.
         */
        private int defaultTab;

        public ItemTopVH(View itemView, SourcePath source) {
            super(itemView, source);
            // The header must span both columns. The cast requires the RecyclerView to use
            // StaggeredGridLayoutManager, because inflating against it yields that manager's
            // layout params.
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.setFullSpan(true);
            // This is read once, when the holder is built. A tab clicked later is saved to prefs
            // and also kept in this field, so later rebinds with both lists stay on it.
            defaultTab = SharedPrefsUtil.getSharedInt(itemView.getContext(), "home_plan_tab", 0);
        }

        /**
         * Only a looping task (more than one topic post) can have a pending callback to remove.
         */
        public void pauseTopicRotation() {
            if (topicTask != null && topicTask.looping) {
                topicTitle.removeCallbacks(topicTask);
            }
        }

        /**
         * Re-posts the task 3 seconds out, matching the task's own rotation interval.
         */
        public void resumeTopicRotation() {
            if (topicTask != null && topicTask.looping) {
                topicTitle.postDelayed(topicTask, 3000L);
            }
        }

        /** The icon row under the banner; null until the views are found. */
        public View getAnchorView() {
            return iconLayout;
        }

        /**
         * Created lazily and then shared, so postIndex carries over between rebinds and
         * pause/resume cycles.
         */
        private Runnable getTopicTask() {
            if (topicTask == null) {
                topicTask = new TopicRotateTask();
            }
            return topicTask;
        }

        /**
         * Index 0 loads the plans into the shared planList view and index 1 the wishes; any other
         * index only records currentTab. The adapters are created on first use and swapped in each
         * time; the list is replaced and scrolled back to the start.
         */
        private void selectTab(int index) {
            if (currentTab == index) {
                return;
            }
            List list = null;
            currentTab = index;
            if (index == 0) {
                voteTab.setSelected(true);
                wishTab.setSelected(false);
                if (indexEntity != null) {
                    list = indexEntity.getPlans();
                }
                if (planAdapter == null) {
                    planAdapter = new HomePlanAdapter();
                    planAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, int position, long id) {
                            // Each plan item opens its plan page with the home source label.
                            PlanEntity planEntity = planAdapter.getItem(position);
                            AppNavigator.openPlanInsidePage(getContext(), planEntity, "首页");
                        }
                    });
                }
                planAdapter.replaceAll(list);
                planList.setAdapter(planAdapter);
                planList.scrollToPosition(0);
            } else if (index == 1) {
                // 许愿
                voteTab.setSelected(false);
                wishTab.setSelected(true);
                if (indexEntity != null) {
                    list = indexEntity.getWishes();
                }
                if (wishAdapter == null) {
                    wishAdapter = new WishAdapter();
                    wishAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, int position, long id) {
                            // Each wish item opens its detail page by train id.
                            TrainEntity entity2 = wishAdapter.getItem(position);
                            AppNavigator.openWishDetailDefault(getContext(), entity2.getTrainId(), "首页");
                        }
                    });
                }
                wishAdapter.replaceAll(list);
                planList.setAdapter(wishAdapter);
                planList.scrollToPosition(0);
            }
        }

        /**
         * Also gives planList a horizontal layout manager, and sets the banner's height and
         * registration through setupBannerHeight.
         */
        @Override
        protected void findViews(View itemView) {
            itemTwoLayout = (LinearLayout) itemView.findViewById(R.id.item_two_layout);
            iconLayout = (LinearLayout) itemView.findViewById(R.id.icon_layout);
            bannerView = (LoopBannerView) itemView.findViewById(R.id.bannerView);
            capsuleIcon = (FrescoDraweeView) itemView.findViewById(R.id.week_subject_icon);
            searchListView = (RecyclerView) itemView.findViewById(R.id.search_list_rv);
            voteTab = itemView.findViewById(R.id.tv_home_plan_vote);
            wishTab = itemView.findViewById(R.id.tv_home_wish);
            planList = (RecyclerView) itemView.findViewById(R.id.rv_home_plan);
            planList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            planContainer = itemView.findViewById(R.id.cl_home_plan);
            scrollView = (HorizontalScrollView) itemView.findViewById(R.id.scroll_view);
            setupBannerHeight();
            topicLayout = itemView.findViewById(R.id.sl_home_topic);
            topicTitle = (TextView) itemView.findViewById(R.id.tv_topic_post_title);
        }

        public LinearLayout getItemTwoLayout() {
            return itemTwoLayout;
        }

        /**
         * Broadcasts the banner's colour and bitmap whenever a page is selected, but only when a
         * colour other than -1 and a bitmap are both available.
         */
        @Override
        protected void initViews() {

            //广播当前的主题色
            bannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (bannerView.getCurrentColor() != -1 && bannerView.getCurrentBitmap() != null) {
                        BannerColorBitmapEntity bitmapEntity = new BannerColorBitmapEntity
                                (bannerView.getCurrentBitmap(), bannerView.getCurrentColor());
                        EventBus.getDefault().post(bitmapEntity);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Reports every tap, but jumps only when the entity has a capsule.
            capsuleIcon.setOnClickListener(new DebouncedClickListener(1000) {
                @Override
                public void onDebouncedClick(View v) {
                    HomeTracker.reportHomeRecommendClick();
                    if (indexEntity != null && indexEntity.getCapsule() != null) {
                        BannerJumpUtils.jump(v.getContext(), indexEntity.getCapsule());
                    }
                }

            });
            // One listener serves the tab, "more" and topic views, and dispatches on the clicked
            // view's id.
            DebouncedClickListener clickListener = new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    switch (v.getId()) {
                        case R.id.sl_home_topic: {
                            IndexEntity.CarouselTopic carouselTopic = indexEntity == null ? null : indexEntity.getCarouselTopic();
                            if (carouselTopic != null) {
                                AppNavigator.openTopicPosts(v.getContext(), carouselTopic);
                            }
                            if (currentTopicPost != null) {
                                AppNavigator.openPostDetailById(v.getContext(), currentTopicPost.getPost_id());
                            }
                            break;
                        }
                        case R.id.tv_home_plan_vote:
                            // selectTab returns early when the tab is already active, but the
                            // choice is still written to the field and to prefs.
                            selectTab(0);
                            defaultTab = 0;
                            SharedPrefsUtil.putSharedInt(itemView.getContext(), "home_plan_tab", 0);
                            break;
                        case R.id.tv_home_wish:
                            selectTab(1);
                            defaultTab = 1;
                            SharedPrefsUtil.putSharedInt(itemView.getContext(), "home_plan_tab", 1);
                            break;
                        case R.id.tv_home_plan_more:
                            openMoreList();
                            break;
                        case R.id.tv_topic_more: {
                            IndexEntity.CarouselTopic carouselTopic = indexEntity == null ? null : indexEntity.getCarouselTopic();
                            if (carouselTopic != null) {
                                AppNavigator.openTopicPosts(v.getContext(), carouselTopic);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
            itemView.findViewById(R.id.tv_home_plan_more).setOnClickListener(clickListener);
            itemView.findViewById(R.id.tv_topic_more).setOnClickListener(clickListener);
            topicLayout.setOnClickListener(clickListener);
            voteTab.setOnClickListener(clickListener);
            wishTab.setOnClickListener(clickListener);
            // Releasing the elastic horizontal scroll does the same as the "more" button.
            scrollView.setOnReleaseListener(new HorizontalScrollView.OnReleaseListener() {
                @Override
                public void onRelease() {
                    openMoreList();
                }
            });
        }

        /**
         * Wishes (tab 1) open one page; plans, or no tab yet (-1), open the other.
         */
        private void openMoreList() {
            if (currentTab == 1) {
                AppNavigator.openPlanDetail(getContext(), "首页");
            } else {
                AppNavigator.openPlanInsidePageDefault(getContext(), "首页");
            }
        }

        /**
         * Rebuilds the banner only when new banners are pending. When the list is empty the
         * carousel is hidden, and any pending flag stays set.
         */
        @Override
        protected void bindItem(int position) {
            if (banners != null && banners.size() > 0) {
                if (bannersPending) {
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.setBanner(banners);
                    bannerView.startAutoPlay();
                    bannersPending = false;
                    // 主题色只读取一次
                    if (!colorExtracted) {
                        // Starts the colour poll only until a colour has been extracted once.
                        itemTwoLayout.postDelayed(bannerColorTask, 500);
                    }
                }
            } else {
                bannerView.setVisibility(View.GONE);
            }

            // The icon row is rebuilt from scratch on each bind. Between icons it adds a 0-width,
            // weight-1 spacer, so n icons give n - 1 spacers; 4 icons make 7 children, spread
            // evenly.
            if (indexEntity != null) {
                if (indexEntity.getIcon_banner() != null && indexEntity.getIcon_banner().size() > 0) {
                    iconLayout.setVisibility(View.VISIBLE);
                    iconLayout.removeAllViews();
                    for (int i = 0; i < indexEntity.getIcon_banner().size(); i++) {
                        final Banner banner = indexEntity.getIcon_banner().get(i);
                        final View item = TempletRecyclerViewAdapter.inflateLayout(iconLayout, R.layout.item_rec_top_icon_one, false);
                        final FrescoDraweeView imgView = (FrescoDraweeView) item.findViewById(R.id.icon_one_img);
                        final BoldTextView nameView = (BoldTextView) item.findViewById(R.id.icon_title_tv);
                        imgView.setImageUrlWithDpSize(banner.getImg_url(), 47, 47);
                        nameView.setText(banner.getName());
                        // The banner is stored as the tag, and the click reads it back from the
                        // tag instead of the loop variable.
                        item.setTag(banner);
                        item.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                if (item.getTag() instanceof Banner) {
                                    BannerJumpUtils.jump(v.getContext(), (Banner) item.getTag());
                                }
                            }
                        });
                        iconLayout.addView(item);
                        if (i < indexEntity.getIcon_banner().size() - 1) {
                            View lineView = new View(getContext());
                            LinearLayout.LayoutParams layoutParams =
                                    new LinearLayout.LayoutParams(0, 1, 1);
                            lineView.setLayoutParams(layoutParams);
                            iconLayout.addView(lineView);
                        }
                    }
                } else {
                    iconLayout.setVisibility(View.GONE);
                }

                if (indexEntity.getCapsule() != null && !TextUtils.isEmpty(indexEntity.getCapsule().getImg_url())) {
                    capsuleIcon.setVisibility(View.VISIBLE);
                    // Full width minus twice the DimenUtils.getPixelSize(13) margin, with height =
                    // width / 3.54. Example: 1080 - 2 x 39 = 1002 px wide, so 1002 / 3.54 = 283 px
                    // tall.
                    int capsuleWidth = ScreenUtils.getScreenWidth(getContext()) - (DimenUtils.getPixelSize(13) * 2);
                    capsuleIcon.setImageUrlWithPixelSize(indexEntity.getCapsule().getImg_url(),
                            capsuleWidth, (int) ((double) capsuleWidth / 3.54));
                } else {
                    capsuleIcon.setVisibility(View.GONE);
                }

                // The search adapter and its horizontal layout manager are set once; later binds
                // push new data and notify.
                if (indexEntity.getHomeListSearchEntities() != null && indexEntity.getHomeListSearchEntities().size() > 0) {
                    searchListView.setVisibility(View.VISIBLE);
                    if (searchAdapter == null) {
                        searchAdapter = new HomeListSearchAdapter(this, indexEntity.getHomeListSearchEntities());
                        LinearLayoutManager stagg = new LinearLayoutManager(getContext());
                        stagg.setOrientation(LinearLayoutManager.HORIZONTAL);
                        searchListView.setLayoutManager(stagg);
                        searchListView.setAdapter(searchAdapter);
                    }
                    searchAdapter.setData(indexEntity.getHomeListSearchEntities());
                    searchAdapter.notifyDataSetChanged();
                } else {
                    searchListView.setVisibility(View.GONE);
                }
                // This local planList shadows the RecyclerView field of the same name inside this
                // block.
                List<PlanEntity> planList = indexEntity.getPlans();
                List<TrainEntity> wishList = indexEntity.getWishes();
                int planCount = planList == null ? 0 : planList.size();
                int wishCount = wishList == null ? 0 : wishList.size();
                if (planCount == 0 && wishCount == 0) {
                    planContainer.setVisibility(View.GONE);
                } else {
                    planContainer.setVisibility(View.VISIBLE);
                    // Both lists show both tabs and select defaultTab. Only plans selects tab 0,
                    // and only wishes selects tab 1, each with the other tab hidden.
                    if (planCount > 0 && wishCount > 0) {
                        wishTab.setVisibility(View.VISIBLE);
                        voteTab.setVisibility(View.VISIBLE);
                        selectTab(defaultTab);
                    } else if (planCount > 0) {
                        wishTab.setVisibility(View.GONE);
                        voteTab.setVisibility(View.VISIBLE);
                        selectTab(0);
                    } else {
                        wishTab.setVisibility(View.VISIBLE);
                        voteTab.setVisibility(View.GONE);
                        selectTab(1);
                    }

                }

                // The task is posted to run at once; from then on it reschedules itself while
                // there is more than one post.
                IndexEntity.CarouselTopic carouselTopic = indexEntity.getCarouselTopic();
                if (carouselTopic == null || carouselTopic.getPosts() == null || carouselTopic.getPosts().isEmpty()) {
                    topicLayout.setVisibility(View.GONE);
                } else {
                    topicLayout.setVisibility(View.VISIBLE);
                    topicTitle.post(getTopicTask());
                }
            } else {
                // With no index data, these sections are hidden; the banner and the icon row are
                // left as they were.
                capsuleIcon.setVisibility(View.GONE);
                searchListView.setVisibility(View.GONE);
                planContainer.setVisibility(View.GONE);
                topicLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Registers the banner for autoplay control and sets its height from the screen width.
         */
        private void setupBannerHeight() {
            // 记录banner，便于统一控制自动轮播
            bannerViews.add(new WeakReference<>(bannerView));
            ViewGroup.LayoutParams params = bannerView.getLayoutParams();
            params.width = -1;
            // Width is the screen minus 10dp on each side, and height is width / 2.35. Example:
            // 1080 - 60 = 1020 px, so 1020 / 2.35 = 434 px.
            int bannerWidth = ScreenUtils.getScreenWidth((Context) MoeRecPostAdapter.this.contextRef.get())
                    - DimenUtils.dpToPx((Context) MoeRecPostAdapter.this.contextRef.get(), 10) * 2;
            params.height = (int) ((double) bannerWidth / 2.35);
            bannerView.setLayoutParams(params);
        }

        /**
         * Each run shows the colored "#topic#" prefix followed by one post title, then moves to
         * the next post.
         */
        private class TopicRotateTask implements Runnable {

            private int postIndex = 0;
            /**
             * True only when the topic has more than one post; pause and resume check it before
             * acting.
             */
            boolean looping = false;

            @Override
            public void run() {
                // Returns without rescheduling when there is no topic or it has no posts, which
                // ends the rotation.
                IndexEntity.CarouselTopic carouselTopic = indexEntity == null ? null : indexEntity.getCarouselTopic();
                if (carouselTopic == null || carouselTopic.getPosts() == null || carouselTopic.getPosts().isEmpty()) {
                    return;
                }
                List<Post> posts = carouselTopic.getPosts();
                int count = posts.size();
                looping = count > 1;
                // Wraps to the first post once the index passes the end, including when the list
                // has shrunk. With 3 posts the shown indices run 0, 1, 2, 0 and so on.
                postIndex = postIndex >= count ? 0 : postIndex;
                currentTopicPost = posts.get(postIndex);
                SpannableStringBuilder message = new SpannableStringBuilder();
                message.append(SpanUtils.buildColorText(ContextCompat.getColor(itemView.getContext(), R.color.b_color_c53),
                        String.format(Locale.getDefault(), "#%s#", carouselTopic.getName())));
                message.append(currentTopicPost.getTitle());
                topicTitle.setText(message);
                postIndex++;
                if (looping) {
                    // Removing callbacks first leaves at most one pending run posted by this path.
                    topicTitle.removeCallbacks(this);
                    // A single post is shown once and not rescheduled; with more posts the title
                    // changes every 3 seconds.
                    topicTitle.postDelayed(this, 3000L);
                }
            }
        }
    }

}
