/*
 * Shows one community block: a header with a blurred background image, name, description,
 * joined-member avatars, hot topics, pinned posts and a rotating broadcast strip, above a
 * ViewPager of post-list fragments inside a ScrollableLayout with pull-to-refresh. The intent
 * supplies the block id and an initial image, beginAction asks PostListLogic2 for data, and
 * results return through onLogicCallback keyed by action id. The first detail result builds the
 * fragments, tabs and adapters; every later one only rebinds the header sections. The shared
 * detailEntity is changed by join results and by EventBus events, and the attend count, avatar
 * list and join button are kept in step with it.
 */
package com.zaltatro.moe.community.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.common.share.GridShareDialog;
import com.zaltatro.common.callback.CancelMsg;
import com.zaltatro.common.callback.CompleteMsg;
import com.zaltatro.common.callback.ErrorMsg;
import com.zaltatro.common.callback.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.analytics.FeedTracker;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.StatusBarUtils;
import com.zaltatro.moe.community.ManagerCache;
import com.zaltatro.moe.community.adapter.CmyInfoCareUserListAdapter;
import com.zaltatro.moe.community.adapter.CmyInfoHotSubjectAdapter;
import com.zaltatro.moe.community.dialog.CommunitySendDialog;
import com.zaltatro.moe.community.entity.BlockInfoEntity;
import com.zaltatro.moe.community.entity.BroadcastEntity;
import com.zaltatro.moe.community.entity.CmyInfoHotEntity;
import com.zaltatro.moe.community.entity.CmyInfoListDetailEntity;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.event.InfoDetailHolder;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.community.fragments.CommunityInfoListFragment;
import com.zaltatro.moe.community.logic.PostListLogic2;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.me.util.FirstTaskGuideManager;
import com.zaltatro.moe.me.widget.LottieContainer;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper;
import com.zaltatro.moe.widget.zoom.ScrollableLayout;
import com.zaltatro.moe.widget.zoom.VpSwipeRefreshLayout;
import com.zaltatro.moe.widget.zoom.ZoomLayout;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class CommunityInfoListActivity extends SingBaseCompatActivity implements View.OnClickListener, EmptyTipsHelper.OnRetryListener {

    /**
     * Intent extra keys read in getCreateData; the block id uses the literal key
     * "CommunityBlockId" instead.
     */
    public static final String TITLE = "CMY_TITLE";
    public static final String IMG = "CMY_IMG";

    /**
     * Marker stored as the join button's tag while the user has not joined; joinCommunity sends a
     * join request only when the tag equals this value.
     */
    private int joinTagValue = 1;

    private VpSwipeRefreshLayout swipeRefreshLayout;
    ArrayList<String> tabTitles = new ArrayList<>();
    private List<CommunityInfoListFragment> fragments = new ArrayList<>();

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private FrescoDraweeView blurBgImg;
    private View blurBgView;
    private LottieContainer joinContainer;
    private TextView nameTextView;

    private EmptyTipsHelper stateHelper;
    private GridShareDialog shareDialog;

    private ImageView shareIcon;
    private CommunitySendDialog sendDialog;

    private String imageUrl;
    private String title = "";
    private int blockId = 0;
    private CmyInfoListDetailEntity detailEntity;
    private ScrollableLayout scrollableLayout;
    /**
     * Set once a join succeeds, so that onDestroy posts the final attend state again.
     */
    private boolean attendUpdated = false;
    private View seatView;
    private TextView descTextView;
    private RecyclerView hotSubjectRecycler;
    private RecyclerView careUserRecycler;
    private CmyInfoHotSubjectAdapter hotSubjectAdapter;
    private CmyInfoCareUserListAdapter careUserAdapter;
    private LinearLayout chooseLayout;
    private View hotSubjectLayout;
    private View careInfoLayout;
    private View toApplyView;
    private FrescoDraweeView photoView;
    /**
     * Height of the title area, 44dp plus the status bar, used as the top margin of the loading
     * and detail views and as part of the blur height.
     */
    private int contentTopMargin;
    private int titleBarOffset;
    private View loadingView;
    private View stateContainer;
    private TextView careNumTextView;
    private ViewFlipper adFlipper;
    private View adLayout;
    private int screenWidth;
    /**
     * When true, onResume re-sizes the blur background after a short delay; updateJoinButton and
     * onResume both reset it.
     */
    private boolean pendingBlurUpdate = false;

    @Override
    protected BaseLogic creatLogic() {
        // Delegates to buildLogic, so a subclass can override buildLogic to supply a different
        // PostListLogic2; the casts on logic elsewhere depend on that type.
        return buildLogic();
    }

    protected PostListLogic2 buildLogic() {
        return new PostListLogic2(TAG, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the getLifecycle().addObserver(scrollableLayout) call in initViews.
        getLifecycle().removeObserver(scrollableLayout);
        // Re-posts the joined state with position 2 so InfoDetailHolder subscribers still alive
        // see the final attend value after this screen closes.
        if (attendUpdated) {
            EventBus.getDefault().post(new InfoDetailHolder(detailEntity, 2));
        }
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_info_list;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void getCreateData(Intent intent) {
        // A missing intent or extras leaves the defaults: empty title, null image and block id 0.
        if (intent == null || intent.getExtras() == null) return;
        title = intent.getExtras().getString(TITLE);
        imageUrl = intent.getExtras().getString(IMG);
        // getInt returns 0 when the key is absent, so blockId stays 0 in that case.
        blockId = intent.getExtras().getInt("CommunityBlockId");
        // Starts loading the block's managers as soon as the id is known, before any view exists.
        ManagerCache.getInstance().loadManagers(blockId);
    }

    @Override
    protected void findViews() {
        initTitleBar();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magicIndicator);
        swipeRefreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.sl_root);
        seatView = findViewById(R.id.seatView);
        blurBgImg = (FrescoDraweeView) findViewById(R.id.blur_bg_img);
        blurBgView = findViewById(R.id.blur_bg_view);

        descTextView = (TextView) findViewById(R.id.cmy_info_list_desct_tv);
        careNumTextView = (TextView) findViewById(R.id.cmy_care_num_tv);
        joinContainer = (LottieContainer) findViewById(R.id.btn_join_text);
        nameTextView = (TextView) findViewById(R.id.cmy_name_tv);

        hotSubjectRecycler = (RecyclerView) findViewById(R.id.hot_subject_rv);
        careUserRecycler = (RecyclerView) findViewById(R.id.care_user_list_rv);
        chooseLayout = (LinearLayout) findViewById(R.id.choose_layout);
        hotSubjectLayout = findViewById(R.id.hot_subject_layout);
        careInfoLayout = findViewById(R.id.care_info_layout);

        photoView = (FrescoDraweeView) findViewById(R.id.photo);
        toApplyView = findViewById(R.id.to_apply);
        loadingView = findViewById(R.id.loading);
        stateContainer = findViewById(R.id.fl_state_container);

        shareIcon = (ImageView) findViewById(R.id.right_icon);

        adFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        adLayout = findViewById(R.id.ad_layout);
    }

    @Override
    protected void initViews() {
        // Lets the ScrollableLayout follow this activity's lifecycle; onDestroy removes the
        // observer again.
        getLifecycle().addObserver(scrollableLayout);
        titleText.setText("");
        // The three fixed tab titles; their order must match the three fragments added first in
        // onDetailLoaded, and buildTabs appends server-defined tabs after them.
        tabTitles.add("全部");
        tabTitles.add("精华");
        tabTitles.add("最新");
        stateHelper = new EmptyTipsHelper(stateContainer, this);
        screenWidth = ScreenUtils.getScreenWidth((Context) this);
        int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        // For example, with a status bar of 72px and 44dp at density 3 (132px), contentTopMargin
        // is 204px.
        contentTopMargin = DimenUtils.dpToPx(this, 44.0F) + statusBarHeight;
        titleBarOffset = getResources().getDimensionPixelOffset(R.dimen.b_size_title_bar) + statusBarHeight;
        swipeRefreshLayout.setColorSchemeColors(SkinManager.getInstance().getColor(R.color.b_color_c33));
        // The refresh spinner scales in and stops 350px from the top.
        swipeRefreshLayout.setProgressViewEndTarget(true, 350);
        if (StatusBarUtils.isSupported()) {
            StatusBarUtils.apply(this, getWindow(), findViewById(R.id.client_common_title_layout), null);
        }
        // The loading view and the detail container are pushed down by contentTopMargin so the
        // title bar stays uncovered.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = contentTopMargin;
        loadingView.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams stateLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stateLp.topMargin = contentTopMargin;
        findViewById(R.id.cmy_detail_container).setLayoutParams(stateLp);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        shareIcon.setImageResource(R.drawable.moe_cmy_info_share_icon);
        helpButton.setImageResource(R.drawable.more3dot_icon);
        scrollableLayout.setOnScrollListener(new ScrollableLayout.ScrollListener() {
            // Pull-to-refresh is enabled only when the outer layout is at scroll 0 and the inner
            // content is also at its top; any other offset disables it so the two gestures don't
            // compete. While a refresh runs the state is left unchanged.
            @Override
            public void onScroll(int scrollY, int scrollX) {
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                if (scrollY == 0) {
                    updateSlideState();
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once instead of waiting for a
                // callback that will not come.
                if (!ScreenUtils.isNetworkConnected((Context) CommunityInfoListActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    stopRefresh();
                    return;
                }
                refreshData();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The header zoom follows whichever page is being scrolled, so each fragment must
                // implement ZoomLayout.ZoomCallback or this cast fails.
                scrollableLayout.getHelper().setZoomCallback((ZoomLayout.ZoomCallback) fragments.get(position));
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0–2 are the fixed tabs and each reports its own tracker event;
                // server-defined tabs report a sort click with their title.
                if (position == 0) {
                    FeedTracker.reportFeedPublishClick();
                } else if (position == 1) {
                    FeedTracker.reportFeedMoreClick();
                } else if (position == 2) {
                    FeedTracker.reportFeedReplyClick();
                } else {
                    FeedTracker.reportFeedSortClick(tabTitles.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Shows the image passed in the intent right away; onDetailLoaded replaces it with the
        // detail's image once that arrives.
        loadBlurImage(imageUrl);
        // Sliding stays off until the detail has been bound; the 512 callback turns it back on.
        scrollableLayout.setSlide(false);
        adFlipper.setAutoStart(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        final ViewFlipper viewFlipper = adFlipper;
        if (viewFlipper != null && viewFlipper.isFlipping()) {
            adFlipper.stopFlipping();
        }
    }

    /**
     * Reloads through beginAction, then refreshes only the list in the visible fragment. The
     * destroyed check stops fragment access after teardown, and the size check covers a refresh
     * before the first detail result has created any fragments.
     */
    private void refreshData() {
        beginAction();
        if (isDestroyed()) {
            return;
        }
        if (fragments.size() > 0) {
            fragments.get(viewPager.getCurrentItem()).refreshList();
        }

    }

    public void stopRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Called when the outer scroll offset reaches 0.
     */
    private void updateSlideState() {
        // isTop refers to the inner content. The scroll offset alone can be 0 while the list is
        // still scrolled.
        if (scrollableLayout.getHelper().isTop()) {
            swipeRefreshLayout.setEnabled(true);
            // Keeps parents from taking over the touch stream while the content sits at the top,
            // so the pull gesture reaches the refresh layout.
            scrollableLayout.requestDisallowInterceptTouchEvent(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void addListeners() {
        joinContainer.setOnClickListener(this);
        toApplyView.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        careInfoLayout.setOnClickListener(this);
        helpButton.setOnClickListener(this);
    }

    @Override
    protected void beginAction() {
        ((PostListLogic2) logic).loadPostsByPlate(blockId, 20);
    }

    @Override
    public void onLogicCallback(UIGeter uiDataGeter, int actionId) {
        // Each action id from PostListLogic2 selects one UI reaction; ids not listed here are
        // ignored.
        switch (actionId) {
            case 512:
                onDetailLoaded(uiDataGeter);
                // The delay lets the header views bound in onDetailLoaded lay out before
                // updateBlurLayout reads seatView's height; the loading view is hidden and sliding
                // re-enabled at the same time.
                loadingView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateBlurLayout();
                        stateHelper.hide();
                        loadingView.setVisibility(View.GONE);
                        scrollableLayout.setSlide(true);
                    }
                }, 500);
                break;
            case 515:
                ToastUtils.show(this, uiDataGeter.getMessage());
                // Marks the user as joined before posting, so the InfoDetailHolder handler sees
                // is_attend 1, raises the count by one, adds the user to the avatars and hides the
                // join button. This needs detailEntity to be already loaded.
                detailEntity.setIs_attend(1);
                attendUpdated = true;
                EventBus.getDefault().post(new InfoDetailHolder(detailEntity, 2));
                break;
            case 771:
                ToastUtils.show(this, uiDataGeter.getMessage());
                // Same joined state as above, but the button is updated here directly and no event
                // is posted, so the count and avatar list are not changed.
                detailEntity.setIs_attend(1);
                updateJoinButton();
                attendUpdated = true;
                break;
            case 1027:
            case 1028:
            case 1283:
            case 1284:
                ToastUtils.show(this, uiDataGeter.getMessage());
                break;
            // Shows the network error state; a retry from EmptyTipsHelper calls requestData.
            case 1536:
                stateHelper.showNetError();
                loadingView.setVisibility(View.GONE);
                showToast(uiDataGeter.getMessage());
                break;
            case 1024:
            case 1280:
            case 1792:
                stateHelper.showError(uiDataGeter.getMessage());
                loadingView.setVisibility(View.GONE);
                break;
            case 2048:
                stateHelper.showEmptyTips("圈子不存在");
                loadingView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the pager, tabs and adapters only on the first non-null result, since fragments is
     * empty only then; later results just rebind the header. A null result shows a toast and
     * leaves everything as it was.
     */
    private void onDetailLoaded(UIGeter uiDataGeter) {
        detailEntity = (CmyInfoListDetailEntity) uiDataGeter.getReturnObject();
        if (detailEntity == null) {
            showToast("数据有误!");
            return;
        }
        if (fragments.size() == 0) {
            // Fragment order must match the fixed titles added in initViews; buildTabs then
            // appends one fragment per extra tab.
            fragments.add(CommunityInfoListFragment.newInstance(0, blockId));
            fragments.add(CommunityInfoListFragment.newInstance(3, blockId));
            fragments.add(CommunityInfoListFragment.newInstance(1, blockId));
            buildTabs(detailEntity);
            // Keeps every page alive, so switching tabs never recreates a fragment or reloads its
            // list.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setAdapter(new SingViewPagerAdapter<>(getSupportFragmentManager(), fragments));
            MagicIndicatorHelper.setupIndicator(24, 14, this, magicIndicator,
                    viewPager, tabTitles);
            // Before any page scroll has happened, the first tab drives the header zoom.
            scrollableLayout.getHelper().setZoomCallback(fragments.get(0));
            // Both adapters are created here because bindTopicList and bindAttendUsers below call
            // them without a null check.
            hotSubjectAdapter = new CmyInfoHotSubjectAdapter(this, new ArrayList<>());
            hotSubjectRecycler.setLayoutManager(new LinearLayoutManager(CommunityInfoListActivity.this, LinearLayoutManager.HORIZONTAL, false));
            hotSubjectRecycler.setAdapter(hotSubjectAdapter);
            careUserAdapter = new CmyInfoCareUserListAdapter(CommunityInfoListActivity.this, detailEntity.getTop_attend_user());
            careUserRecycler.setLayoutManager(new LinearLayoutManager(CommunityInfoListActivity.this, LinearLayoutManager.HORIZONTAL, false));
            careUserRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every avatar except the last gets a negative right offset of 3dp, so the
                    // avatars overlap slightly. The size is read from the detailEntity field at
                    // layout time, so it follows later changes to the avatar list.
                    if (parent.getChildPosition(view) != detailEntity.getTop_attend_user().size() - 1) {
                        outRect.right = -DimenUtils.dpToPx(getBaseContext(), 3.0F);
                    }
                }
            });
            careUserRecycler.setAdapter(careUserAdapter);
        }
        loadBlurImage(detailEntity.getImage());
        bindTopicList(detailEntity);
        bindAttendUsers(detailEntity);
        bindTopPosts(detailEntity);
        bindBroadcasts(detailEntity);
        descTextView.setText(detailEntity.getDescription());
        nameTextView.setText(detailEntity.getTitle());
        updateJoinButton();
    }

    private void bindBroadcasts(CmyInfoListDetailEntity detailEntity) {
        if (detailEntity != null
                && detailEntity.getText_broadcast() != null
                && detailEntity.getText_broadcast().size() > 0) {
            adLayout.setVisibility(View.VISIBLE);
            // Clears the previous items so a repeated detail load does not add a second set.
            adFlipper.removeAllViews();
            for (BroadcastEntity broadcast : detailEntity.getText_broadcast()) {
                View back = getLayoutInflater().inflate(R.layout.item_cmy_detail_info_ad, null);
                TextView tv = (TextView) back.findViewById(R.id.ad_tv);
                tv.setText(broadcast.getTitle());
                // Each item keeps its BroadcastEntity as its tag, and the click handler reads it
                // from there.
                back.setTag(broadcast);
                back.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        BroadcastEntity entity = (BroadcastEntity) v.getTag();
                        // Route type 0 does nothing, 1 opens the H5 URL, 3 opens another block and
                        // 4 opens a post; any other value is ignored.
                        if (entity.getRoute_type() == 0) {
                            return;
                        } else if (entity.getRoute_type() == 1) {
                            H5Activity.startActivity(v.getContext(), entity.getH5_url(), entity.getTitle(), true);
                        } else if (entity.getRoute_type() == 3) {
                            AppNavigator.openCircleInfoList(v.getContext(), "", entity.getBlock_id(), "", (SourcePath) null);
                        } else if (entity.getRoute_type() == 4) {
                            AppNavigator.openPostDetailFromFeed(v.getContext(), entity.getPost_id(), null, entity.getPost_type(), -1);
                        }
                    }
                });
                adFlipper.addView(back);
            }
            // Items rotate every 2000 ms; onPause stops the rotation and onResume starts it again.
            adFlipper.setFlipInterval(2000);
            adFlipper.startFlipping();
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    private void bindTopicList(CmyInfoListDetailEntity detailEntity) {
        // The whole hot-topic section is hidden when the layout config or its topic list is
        // missing or empty.
        if (detailEntity != null
                && detailEntity.getLayout_config() != null
                && detailEntity.getLayout_config().getTopic_list() != null
                && detailEntity.getLayout_config().getTopic_list().size() > 0) {
            hotSubjectAdapter.setData(detailEntity.getLayout_config().getTopic_list());
            hotSubjectAdapter.notifyDataSetChanged();
            hotSubjectLayout.setVisibility(View.VISIBLE);
        } else {
            hotSubjectLayout.setVisibility(View.GONE);
        }
    }

    private void bindAttendUsers(CmyInfoListDetailEntity detailEntity) {
        // The section is shown only when both the count and the avatar list are non-empty; a count
        // of 0 hides it even if avatars are present.
        if (detailEntity != null
                && detailEntity.getAttend_cnt() > 0
                && detailEntity.getTop_attend_user() != null
                && detailEntity.getTop_attend_user().size() > 0) {
            careUserAdapter.setData(detailEntity.getTop_attend_user());
            careUserAdapter.notifyDataSetChanged();
            // From 5 members on, the text takes the "and others" form. For example, 2300 members
            // gives "等2.3k+个" followed by the member name and "已加入", while 3 gives "3个…已加入".
            if (detailEntity.getAttend_cnt() >= 5) {
                careNumTextView.setText(String.format("等%s个%s已加入", formatCount(detailEntity.getAttend_cnt()),
                        detailEntity.getMember_name()));
            } else {
                careNumTextView.setText(String.format("%s个%s已加入", formatCount(detailEntity.getAttend_cnt()),
                        detailEntity.getMember_name()));
            }
            careInfoLayout.setVisibility(View.VISIBLE);
        } else {
            careInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Counts above 1000 are shown in thousands with one decimal and "k+", so 1234 becomes "1.2k+".
     * Exactly 1000 and anything smaller are printed as plain digits.
     */
    private String formatCount(int count) {
        if (count > 1000) {
            DecimalFormat formatKilo = new DecimalFormat("0.0");
            return formatKilo.format(count / 1000.0) + "k+";
        } else {
            return String.valueOf(count);
        }
    }

    private void buildTabs(CmyInfoListDetailEntity detailEntity) {
        // Trims the title and fragment lists only when they already hold more than the three fixed
        // entries.
        if (tabTitles.size() > 3) {
            List<String> sublist = tabTitles.subList(2, tabTitles.size() - 1);
            tabTitles = new ArrayList<>(sublist);
            fragments = fragments.subList(2, fragments.size() - 1);
        }
        if (detailEntity != null
                && detailEntity.getLayout_config() != null
                && detailEntity.getLayout_config().getTab_list() != null
                && detailEntity.getLayout_config().getTab_list().size() > 0) {
            // Each server tab adds a title and a matching fragment built with type 100 and the
            // tab's item id, so titles and fragments stay index-aligned.
            for (int i = 0; i < detailEntity.getLayout_config().getTab_list().size(); i++) {
                BlockInfoEntity infoEntity = (BlockInfoEntity) detailEntity.getLayout_config().getTab_list().get(i);
                tabTitles.add(infoEntity.getItem_title());
                fragments.add(CommunityInfoListFragment.newInstance(100, blockId, infoEntity.getItem_id()));
            }
        }
    }

    private void bindTopPosts(CmyInfoListDetailEntity detailEntity) {
        if (detailEntity != null
                && detailEntity.getTop_fine_post() != null
                && detailEntity.getTop_fine_post().size() > 0) {
            chooseLayout.setVisibility(View.VISIBLE);
            // Rebuilds the pinned-post rows from scratch on every bind.
            chooseLayout.removeAllViews();
            for (int i = 0; i < detailEntity.getTop_fine_post().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.cmy_info_hot_item2, chooseLayout, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.cmy_hot_icon_iv);
                TextView textView = (TextView) view.findViewById(R.id.cmy_hot_info_tv);
                View line = (View) view.findViewById(R.id.line);
                // The last row hides its divider line.
                if (i == detailEntity.getTop_fine_post().size() - 1) {
                    line.setVisibility(View.GONE);
                }
                textView.setText(((CmyInfoHotEntity) detailEntity.getTop_fine_post().get(i)).getTitle());
                // Manage type 10 selects the marrow icon; every other value selects the pinned
                // icon.
                imageView.setImageResource(((CmyInfoHotEntity) detailEntity.getTop_fine_post().get(i)).getManage_type() == 10
                        ? R.drawable.cmy_info_list_marrow
                        : R.drawable.cmy_info_list_top);
                // The row's tag holds its post, and the click handler reads the post id and type
                // from it.
                view.setTag(detailEntity.getTop_fine_post().get(i));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CmyInfoHotEntity hotEntity = (CmyInfoHotEntity) v.getTag();
                        if (hotEntity != null)
                            AppNavigator.openPostDetailTracked(v.getContext(), hotEntity.getPost_id(), null, hotEntity.getPost_type(), CommunityInfoListActivity.this);
                    }
                });
                chooseLayout.addView(view);
            }
        } else {
            chooseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requires detailEntity to be non-null. A joined user sees no button; otherwise the button is
     * shown, tagged so joinCommunity will act, and animated when the guide for step 4 is allowed.
     */
    private void updateJoinButton() {
        if (detailEntity.getIs_attend() == 1) {
            joinContainer.setVisibility(View.GONE);
        } else {
            joinContainer.setVisibility(View.VISIBLE);
            joinContainer.setTag(joinTagValue);
            if (FirstTaskGuideManager.INSTANCE.isCircleGuideAllowed(4)) {
                joinContainer.playAnimation();
            }
        }
        pendingBlurUpdate = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingBlurUpdate) {
            // Re-sizes the blur after a 100 ms delay, once the resumed views have had a chance to
            // lay out.
            joinContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateBlurLayout();
                }
            }, 100);
            pendingBlurUpdate = false;
        }
        // Restarts the broadcast rotation that onPause stopped.
        if (!adFlipper.isFlipping()) {
            adFlipper.startFlipping();
        }
    }

    public void onEventMainThread(PostWithIndex postWithIndex) {
        int position = postWithIndex.getIndex();
        // Only list indexes 0 through 3 are handled. The post's new manage state is pushed to
        // every fragment, and the logic then loads detail for this block again.
        if (position == 0 || position == 1 || position == 2 || position == 3) {
            updatePostInFragments(postWithIndex.getPost());
            ((PostListLogic2) logic).loadPostDetail(blockId);
        }
    }

    private void updatePostInFragments(Post post) {
        if (post != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) != null) {
                    fragments.get(i).updateManageType(post);
                }
            }
        }
    }

    private void loadBlurImage(String imageUrl) {
        // Null or empty URLs are skipped, so the image already shown is kept.
        if (!TextUtils.isEmpty(imageUrl)) {
            // Decodes the image at 400×400 pixels, which is enough for a blurred background.
            this.blurBgImg.setImageUrlWithPixelSize(imageUrl, 400, 400);
        }
    }

    /**
     * Changes the view's existing layout params in place. For example, seatView at 600px,
     * contentTopMargin at 204px and 100dp at density 3 (300px) give a height of 1104px. This must
     * run after layout, because seatView reports a height of 0 before its first layout.
     */
    private ViewGroup.LayoutParams buildBlurLayoutParams(View view) {
        ViewGroup.LayoutParams cLp = view.getLayoutParams();
        cLp.height = seatView.getHeight() + contentTopMargin + DimenUtils.dpToPx(getBaseContext(), 100.0F);
        cLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return cLp;
    }

    /**
     * Both the image and its overlay get the same computed size, so the overlay always covers the
     * image.
     */
    private void updateBlurLayout() {
        this.blurBgImg.setLayoutParams(buildBlurLayoutParams(blurBgImg));
        this.blurBgView.setLayoutParams(buildBlurLayoutParams(blurBgView));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join_text:
                joinCommunity();
                break;
            case R.id.to_apply:
                openSendDialog();
                break;
            case R.id.right_icon:
                showShareDialog();
                break;
            case R.id.care_info_layout:
                FeedTracker.reportFeedRefreshClick();
                // Passes the block id as a string together with the current detail to the ranking
                // screen.
                CmyCareRedRankActivity.startActivity(this, String.valueOf(blockId), detailEntity);
                break;
            case R.id.client_layer_help_button:
                openIntroduceActivity();
                break;
            default:
                break;
        }
    }

    private void showShareDialog() {
        if (detailEntity == null) {
            return;
        }
        // The dialog is built once with the detail present at that time; later calls reuse it and
        // only replace the listener.
        if (shareDialog == null) {
            shareDialog = new GridShareDialog(this, detailEntity);
        }
        shareDialog.setShareListener(new ShareListener() {
            @Override
            public void onStart(int type) {
                // Only the start of a share is reported, with the block's id; cancel, complete and
                // error are ignored.
                ShareTracker.reportQzShare(type, detailEntity.getId(), "0");

            }

            @Override
            public void onCancel(int shareType, CancelMsg cancelMsg) {

            }

            @Override
            public void onComplete(int shareType, CompleteMsg completeMsg) {

            }

            @Override
            public void onError(int shareType, ErrorMsg errorMsg) {

            }
        });
        shareDialog.show();

    }

    /**
     * 加入圈子
     */
    private void joinCommunity() {
        // Checks the network before reporting the click.
        if (!ScreenUtils.isNetworkConnected((Context) this)) {
            showToast(R.string.err_no_net);
            return;
        }
        FeedTracker.reportFeedItemClick("3");
        // The tag matches only while updateJoinButton shows the button for a user who has not
        // joined, so a click in any other state sends no request.
        if (joinContainer.getTag() != null && (int) joinContainer.getTag() == joinTagValue) {
            ((PostListLogic2) logic).loadPostsByKeyword(String.valueOf(blockId), 1);
        }
    }

    private void openIntroduceActivity() {
        // Nothing opens until the detail has loaded, because the entity is passed as a
        // Serializable extra.
        if (detailEntity == null) return;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_entity", detailEntity);
        intent.putExtras(bundle);
        intent.setClass(CommunityInfoListActivity.this, CommunityIntroduceActivity.class);
        startActivity(intent);
    }

    private void openSendDialog() {
        // Login is checked before the detail, so a logged-out user is always sent to login.
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        if (detailEntity == null) {
            return;
        }
        if (sendDialog == null) {
            sendDialog = new CommunitySendDialog(this);
        }
        DetailTracker.reportDetailOpen("1");
        // The dialog is reused, but it receives the current detail each time it is shown.
        sendDialog.setDetailEntity(detailEntity).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the send dialog only after it has been created once.
        if (sendDialog != null) {
            sendDialog.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void requestData() {
        // Called on a retry from the error view: shows the loading view again and repeats the data
        // request.
        loadingView.setVisibility(View.VISIBLE);
        beginAction();
    }

    public void onEventMainThread(InfoDetailHolder holder) {
        if (detailEntity == null) {
            return;
        }
        // Events for a different block are ignored; detailEntity's equals decides this.
        if (!detailEntity.equals(holder.detail)) {
            return;
        }
        switch (holder.position) {
            case 2:
                // Position 2 carries a join change: joining adds one to the count and the user's
                // avatar, leaving subtracts one and removes it. For example, a count of 4 becoming
                // 5 switches the text to the "and others" form. The new state is copied
                // afterwards, and the button follows it.
                if (holder.detail.getIs_attend() == 1) {
                    detailEntity.setAttend_cnt(detailEntity.getAttend_cnt() + 1);
                    addSelfToAttendUsers();
                    bindAttendUsers(detailEntity);
                } else {
                    detailEntity.setAttend_cnt(detailEntity.getAttend_cnt() - 1);
                    removeSelfFromAttendUsers();
                    bindAttendUsers(detailEntity);
                }
                detailEntity.setIs_attend(holder.detail.getIs_attend());
                updateJoinButton();
                break;
            case 1:
                // Position 1 carries an edited description, which is copied and shown.
                detailEntity.setDescription(holder.detail.getDescription());
                descTextView.setText(detailEntity.getDescription());
                break;
            default:
                break;
        }
    }

    /**
     * Adds the current user only if no avatar has the same user id, so repeated join events don't
     * create duplicates.
     */
    private void addSelfToAttendUsers() {
        if (detailEntity == null || detailEntity.getTop_attend_user() == null) return;
        boolean isExist = false;
        for (MoeUserEntity entity : detailEntity.getTop_attend_user()) {
            if (TextUtils.equals(entity.getUser_id(), MoeUserDao.getUserID())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            detailEntity.getTop_attend_user().add(MoeUserDao.getMoeUserEntity());
        }
    }

    private void removeSelfFromAttendUsers() {
        if (detailEntity == null || detailEntity.getTop_attend_user() == null) return;
        boolean isExist = false;
        int i = 0;
        // i counts up to the first entry with the current user's id; if there is no match, nothing
        // is removed.
        for (MoeUserEntity entity : detailEntity.getTop_attend_user()) {
            if (TextUtils.equals(entity.getUser_id(), MoeUserDao.getUserID())) {
                isExist = true;
                break;
            }
            i++;
        }
        if (isExist) {
            detailEntity.getTop_attend_user().remove(i);
        }
    }
}
