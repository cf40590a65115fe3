/*
 * Shows a home category feed in a RecyclerView and keeps its pinned tab header, tab selection and
 * animated covers in step with scrolling. CategoryLoader fetches pages through
 * CategoryPageProtocol, parses them into SvNewCategoryEntity and passes them to
 * SvNewCategoryAdapter. The first load with rows of type 5 also builds the tab bar and the pinned
 * navigator. The pendingRefresh flag is shared by the request paths and the error handlers: it is
 * raised before refreshes and lowered before scroll-triggered loads. onViewCreated must build the
 * list before updateLoadState runs, because requestData does nothing while refreshHelper is null.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.modul.mainframe.callback.VisibilityListener;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.mainframe.ui.CommonTabFragment;
import com.zaltatro.fanxing.modul.setting.ui.DebugActivity;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVDayMvItemView;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.helper.SVLightModeHelper;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.widget.ObservableHorizontalScrollView;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.layoutmanager.OffsetLinearLayoutManger;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.BeatListFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.view.VideoTemplateFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SvNewCategoryPage extends CommonTabFragment implements VisibilityListener {
    /**
     * Set when the fragment is created, on every pause and on every resume; refreshIfStale
     * measures the away time against it, in elapsedRealtime milliseconds.
     */
    public long lastPauseTime = SystemClock.elapsedRealtime();
    private SvNewCategoryAdapter adapter;
    private CategoryLoader refreshHelper;
    private ComponentHost facade;
    private View headView, rootView;
    /**
     * Besides the head view itself, this flag decides whether setUserVisibleHint may change light
     * mode; setHeadVisible forces it to false whenever the catalog list is empty.
     */
    private boolean headVisible;//headview是否显示
    private FixGridLayoutManager layoutManager;
    private CommonNavigator navigator;
    /**
     * Raised in the tab callback's onSelected and lowered only when the list's scroll state
     * returns to idle, so selectTabByScroll ignores the smooth scroll that a tab click started.
     */
    private boolean tabSelectLocked; //用于控制点击tab后移动过程中滑动是否锁住判断
    /**
     * Stays null until initNavigator succeeds after a load that contains type-5 rows;
     * setHeadVisible, selectTabByScroll and scrollSyncListener all do nothing while it is null.
     */
    SvNewCategoryAdapter.TabBarViewHolder tabs;
    private RecyclerView recyclerView;
    /**
     * 0 means the first request has not been issued; updateLoadState moves it to 1 and nothing
     * here sets it back, so that branch runs once per fragment instance.
     */
    private int loadState = 0;
    /**
     * requestData and onPullRefresh set this to true, and the near-bottom loadMore sets it to
     * false. requestPage copies it when a request starts, while onLoadError and onLoadFailed read
     * its current value to decide whether to clear the adapter.
     */
    private boolean pendingRefresh = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter is registered only when the host context implements FacadeHolder; otherwise
        // facade stays null and facade events can never trigger a refresh of this page.
        if (getContext() instanceof FacadeHolder) {
            FacadeHolder holder = (FacadeHolder) getContext();
            facade = holder.getFacade();
            holder.getFacade().providePresenter(new CategoryPresenter(facade));
        }
        // Light mode is set to the opposite of the visibility hint, as setUserVisibleHint does
        // later once the fragment is created.
        SVLightModeHelper.setLightMode(getActivity(), !getUserVisibleHint());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_main_tab_new_catagory_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // initList creates refreshHelper and the adapter, so it has to run before updateLoadState,
        // which may start the first request.
        initList(view);
        updateLoadState();
    }
    interface CategoryFacadeListener extends EventListener {

    }

    /**
     * Receives facade events and reacts only to code 502 whose bundle's "extra_key_string" equals
     * SvNewHomePage's class name. It then calls requestData(true), the one caller that passes true
     * to setShowLoading.
     */
    class CategoryPresenter extends BasePresenter implements CategoryFacadeListener {

        public CategoryPresenter(ComponentHost host) {
            super(host);
        }

        @Override
        public void onEvent(int event, Bundle bundle) {
            if (event == 502 && bundle != null) {
                String tabName = bundle.getString("extra_key_string");
                if (TextUtils.equals(tabName, SvNewHomePage.class.getName())) {
                    LogUtil.debug("MainCatgoryPresenter", "refresh");
                    requestData(true);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Covers are stopped before the pause time is recorded, so animations do not keep running
        // while the page is away.
        playCoverGifs(false);
        lastPauseTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stale check runs before exposure reporting, and cover playback is deferred by 50 ms.
        // When that runnable fires, covers play only if the fragment is still user-visible.
        refreshIfStale();
        reportExposure();
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCoverGifs(getUserVisibleHint());
            }
        }, 50);
    }

    /**
     * Reloads when more than ten seconds passed since the last pause. For example, paused at
     * 100000 ms and resumed at 112000 ms gives 12000 > 10000, so it reloads; resumed at 105000 ms
     * it does not. Resetting lastPauseTime to now stops a second resume with no pause in between
     * from reloading again.
     */
    private void refreshIfStale() {
        long current = SystemClock.elapsedRealtime();
        if (current - lastPauseTime > 10 * 1000) {
            requestData(false);
        }
        lastPauseTime = current;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before the view exists; playCoverGifs returns while recyclerView is
        // null, and reportExposure checks isCreated, so early calls are harmless.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            playCoverGifs(true);
        } else {
            playCoverGifs(false);
        }
        reportExposure();
        // Light mode is only touched while the head is hidden, because setHeadVisible already
        // drives light mode whenever the head is shown.
        if (isCreated && !headVisible)
            SVLightModeHelper.setLightMode(getActivity(), !isVisibleToUser);
        if (adapter != null) {
            adapter.setBannerAutoPlay(isVisibleToUser);
        }
    }

    /**
     * Sends the page exposure event each time the fragment is visible and created. It then scans
     * the visible positions and sends one template exposure event for every visible row whose view
     * is a MagicIndicator. Exceptions from the layout lookups are caught and printed.
     */
    private void reportExposure() {
        if (getUserVisibleHint() && isCreated) {
            if (LogUtil.DEBUG)
                LogUtil.debug("SvNewCategoryPage", "staticExposure: ");
            StatisticsReporter.onEvent("dk_home_exposure");
            if (layoutManager == null) return;
            try {
                int start = layoutManager.findFirstVisibleItemPosition();
                int end = layoutManager.findLastVisibleItemPosition();
                for (int i = start; i <= end; i++) {
                    View view = layoutManager.findViewByPosition(i);
                    if (view instanceof MagicIndicator) {
                        StatisticsReporter.onEvent("dk_home_template_exposure");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first visible call starts a load and shows loading. Later visible calls hide loading
     * once any response has arrived (loadedOnce) and request again if the adapter is still empty.
     * A hidden fragment only hides loading.
     */
    private void updateLoadState() {
        if (getUserVisibleHint() && isCreated) {
            if (loadState == 0) {
                loadState = 1;
                requestData(false);
                if (refreshHelper != null) {
                    refreshHelper.getEmptyView().showLoading();
                }
            } else {
                if (refreshHelper != null) {
                    if (refreshHelper.loadedOnce) {
                        refreshHelper.getEmptyView().hideLoading();
                    } else {
                        refreshHelper.getEmptyView().showLoading();
                    }

                    if (refreshHelper.isDataEmpty()) {
                        requestData(false);
                    }
                }
            }
        } else {
            if (refreshHelper != null) {
                refreshHelper.getEmptyView().hideLoading();
            }
        }
    }

    /**
     * Does nothing before initList creates refreshHelper. Every call raises pendingRefresh, and
     * isRefresh only decides what setShowLoading receives.
     */
    private void requestData(boolean isRefresh) {
        if (refreshHelper != null) {
            pendingRefresh = true;
            refreshHelper.setShowLoading(isRefresh);
            refreshHelper.refresh(true);
        }
    }

    /**
     * Attaches the paged loader to the inflated root, configures the empty view and retry, then
     * sets up the list, its adapter, the scroll listener and item clicks.
     */
    private void initList(View rootView) {
        refreshHelper = new CategoryLoader(getActivity());
        refreshHelper.attachView(rootView);
        refreshHelper.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        refreshHelper.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        refreshHelper.getEmptyView().setEmptyText(getString(R.string.dk_common_list_is_empty));
        refreshHelper.getEmptyView().setEmptyImage(R.drawable.dk_pub_empty_img_empty_240x240);
        refreshHelper.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData(false);
            }
        });
        recyclerView = (RecyclerView) refreshHelper.getListView();
        recyclerView.setHasFixedSize(true);
        // Keeps the existing left, top and right padding and sets the bottom padding to the home
        // tab bar height dimension.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.fx_homepage_tabbar_height));
        // Stored in a field typed FixGridLayoutManager, which playCoverGifs relies on when it
        // casts the list's layout manager.
        layoutManager = new OffsetLinearLayoutManger(getActivity(), 6);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SvNewCategoryAdapter(recyclerView);
        headView = rootView.findViewById(R.id.fl_head_view);

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Head visibility thresholds: the status bar height, and 9 dp more for the row below
            // the first visible one.
            int topBound = DisplayUtils.getStatusBarHeight(AppContext.getContext());
            int tabMargin = DisplayUtils.dip2px(AppContext.getContext(), 9.0F);


            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtil.debug("onScrollStateChanged " + newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Loads more when the last visible position is within 7 of the end. With 40 items,
                // position 33 gives 40 >= 40 and loads; position 32 gives 39 and does not. This is
                // checked only on scroll state changes, and only when the network is available and
                // the loader reports more pages.
                int count = layoutManager.getItemCount();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                // 接近列表底部时，开始加载更多的数据
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (refreshHelper != null && (lastPosition + 7) >= count && refreshHelper.hasMore()) {
                        // Lowered so the handlers treat this page as not a refresh: error handlers
                        // leave the adapter's content alone, and requestPage passes false to
                        // onDataLoaded.
                        pendingRefresh = false;
                        refreshHelper.loadMore(true);
                    }
                }

                // Idle is the only state that lifts the tab lock and restarts covers; dragging and
                // settling both stop them.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    tabSelectLocked = false;
                    playCoverGifs(true);
                } else {
                    playCoverGifs(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LogUtil.debug("onScrolled " + dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                updateHeadVisibility(layoutManager);
                selectTabByScroll(layoutManager);
            }

            // The first check shows the head once the row after the first visible one is a
            // MagicIndicator and its top is above status bar + 9 dp. The second check runs
            // afterwards and wins when both match: if the first visible row is a MagicIndicator or
            // SVDayMvItemView, the head shows whenever that row is not position 0, or when
            // position 0's top is above the status bar.
            private void updateHeadVisibility(LinearLayoutManager layoutManager) {
                int first = layoutManager.findFirstVisibleItemPosition();
                View next = layoutManager.findViewByPosition(first + 1);
                if (next instanceof MagicIndicator) {
                    if (next.getTop() < topBound + tabMargin) {
                        setHeadVisible(true);
                    } else {
                        setHeadVisible(false);
                    }
                }

                View sticky = layoutManager.findViewByPosition(first);
                if (sticky instanceof MagicIndicator || sticky instanceof SVDayMvItemView) {
                    if (first != 0) {
                        setHeadVisible(true);//首项已滑出时始终显示顶部栏
                    } else {
                        if (sticky.getTop() < topBound) {
                            setHeadVisible(true);
                        } else {
                            setHeadVisible(false);
                        }
                    }
                }
            }

            // Skips the update while a tab click is scrolling or while there are no tabs or
            // catalogs. At the very bottom of the list it picks the second-to-last catalog, so
            // with 5 catalogs it selects index 3. When the first fully visible row is at position
            // 4 or later and carries an Integer tag, that tag is matched against catalog ids,
            // searching every catalog except the last. Every other case selects index 0.
            private void selectTabByScroll(LinearLayoutManager layoutManager) {

                LogUtil.debug("checkSelectTab " + tabSelectLocked);
                if (tabSelectLocked || tabs == null || ListUtils.isEmpty(tabs.catalogs)) {
                    return;
                }

                int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                int last = layoutManager.findLastCompletelyVisibleItemPosition();

                int id = -1;
                int positon = 0;
                if (last == adapter.getItemCount() - 1) {
                    //移动到最底部时，就选取倒数第二个
                    positon = (tabs.catalogs.size() - 2);
                } else if (first >= 4) {
                    View firstView = layoutManager.findViewByPosition(first);
                    if (firstView.getTag() instanceof Integer) {
                        id = (Integer) firstView.getTag();
                        for (int i = 0; i < tabs.catalogs.size() - 1; i++) {
                            if (id == tabs.catalogs.get(i).getId()) {
                                positon = i;
                                break;
                            }
                        }
                    }
                }
                LogUtil.debug("handlePageSelected " + positon + "  id= " + id);
                tabs.pageHelper.handlePageSelected(positon);
            }
        });

        // Clicks arrive with the adapter position and a row type; the typed callback routes each
        // type to its own screen.
        adapter.setOnItemClickListener(new SvNewCategoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows that report no type (titles, tab bar) open nothing.
            }

            @Override
            public void onItemClick(View view, final int position, int type) {
                // No typed click does anything unless the login check passes.
                if (!LoginChecker.checkLogin()) {
                    return;
                }
                if (position < 0 || position > adapter.getItemCount())
                    return;

                // Type 3 opens the player over all items of that type. The position is made
                // relative to the type: adapter position 12 with a type offset of 8 becomes 4. The
                // loader's current page number is passed along.
                if (type == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key.from", 130);
                    bundle.putInt("key.position", position - adapter.getTypeOffset(type));
                    bundle.putInt("key.page.index", refreshHelper.getCurrentPage());
                    ActivityHelper.openPlayer(hostActivity, bundle, (List) adapter.getItems(type));
                } else {
                    Bundle bundle = null;

                    if (type == 0) {
                        // A failed cast or lookup is caught and leaves bannerEntity null, so the
                        // click is ignored rather than throwing.
                        SvNewCategoryBannerEntity bannerEntity = null;
                        try {
                            bannerEntity = (SvNewCategoryBannerEntity) adapter.getItem(position, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bannerEntity != null) {
                            StatisticsReporter.onEvent("dk_home_banner_click_success", "" + bannerEntity.action_id);
                            ActivityHelper.handleSplashJump(getContext(), bannerEntity);
                        }
                    } else if (type == 1) {
                        bundle = new Bundle();
                        // The category is cast to BeatEntity without a type check. Statistics get
                        // the audio id and hash, or empty strings when the beat has no audio.
                        ISvNewCategory category = adapter.getCategory(position);
                        if (category == null) {
                            return;
                        }

                        BeatEntity beatEntity = (BeatEntity) category;
                        ActivityHelper.openBeatFragment(getContext(), beatEntity, 2, "6");
                        AudioEntity audioEntity = beatEntity.audio;
                        StatisticsReporter.onEvent("dk_home_card_point_click_success", audioEntity != null ? String.valueOf(audioEntity.audio_id) : "", "1", audioEntity != null ? audioEntity.hash : "");

                    } else if (type == 2) {

                        // Same catch-and-ignore pattern as banners. A found template is reported
                        // with card kind "2" and sent to VideoTemplateFragment in a bundle.
                        SvMvTemplateEntity entity = null;
                        try {
                            entity = (SvMvTemplateEntity) adapter.getItem(position, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (entity == null) {
                            return;
                        }
                        AudioEntity audioEntity = entity.audio;

                        StatisticsReporter.onEvent("dk_home_card_point_click_success", audioEntity != null ? String.valueOf(audioEntity.audio_id) : "", "2", audioEntity != null ? audioEntity.hash : "");
                        bundle = new Bundle();
                        bundle.putInt("KEY_KANDIAN_FROM", 2);
                        bundle.putParcelable("KEY_BEAT_ENTITY", entity);
                        VideoTemplateFragment.start(getActivity(), bundle);

                    } else if (type == 6) {
                        // Type 6 opens the beat list with no extra arguments.
                        BeatListFragment.start(getContext(), null);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * Starts or stops the cover animation of every laid-out visible row, and only while
     * DebugActivity.autoGif is on. Rows of KaDianMvViewHolder type are toggled directly, and
     * TemplateViewHolder rows are handed to playRowGifs. Starting skips animations already
     * running; stopping is unconditional.
     */
    public void playCoverGifs(boolean play) {
        // Returns only when recyclerView is null, or when the fragment is not created and the
        // adapter is also null.
        if (recyclerView == null || (!isCreated && adapter == null))
            return;
        if (DebugActivity.autoGif == true) {
            FixGridLayoutManager layoutManager = (FixGridLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null)
                return;


            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            // No visible rows yields a negative end and returns. A negative start with a valid end
            // is clamped to 0, so -1..3 scans 0..3.
            if (end < 0)
                return;
            else if (start < 0) {
                start = 0;
            }
            if (start > end)
                return;
            for (int index = start; index <= end; index++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(index);
                if (viewHolder != null) {
                    if (viewHolder instanceof SvNewCategoryAdapter.KaDianMvViewHolder) {
                        SimpleDraweeView coverIv = ((SvNewCategoryAdapter.KaDianMvViewHolder) viewHolder).mvItemView.getCoverIv();
                        if (coverIv != null && coverIv.getController() != null) {
                            Animatable animatable = coverIv.getController().getAnimatable();
                            if (animatable != null) {
                                if (play) {
                                    if (!animatable.isRunning())
                                        animatable.start();
                                } else {
                                    animatable.stop();
                                }
                            }
                        }
                    } else if (viewHolder instanceof SvNewCategoryAdapter.TemplateViewHolder) {
                        playRowGifs(play, (SvNewCategoryAdapter.TemplateViewHolder) viewHolder);
                    }
                }
            }
        }
    }

    /**
     * Applies the same start/stop rule to the visible items of a template row's horizontal list,
     * clamping the range the same way. Every laid-out holder is cast to
     * KaDianMvAdapter.KaDianMvViewHolder.
     */
    private void playRowGifs(boolean play, SvNewCategoryAdapter.TemplateViewHolder viewHolder) {
        RecyclerView horizontalRecyclerView = viewHolder.recyclerView;
        LinearLayoutManager layoutManager = (LinearLayoutManager) horizontalRecyclerView.getLayoutManager();
        if (layoutManager == null)
            return;

        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        if (end < 0)
            return;
        else if (start < 0) {
            start = 0;
        }
        if (start > end)
            return;
        for (int index = start; index <= end; index++) {
            RecyclerView.ViewHolder vh = horizontalRecyclerView.findViewHolderForLayoutPosition(index);
            if (vh != null) {
                SimpleDraweeView coverIv = ((KaDianMvAdapter.KaDianMvViewHolder) vh).mvView.getCoverIv();
                if (coverIv != null && coverIv.getController() != null) {
                    Animatable animatable = coverIv.getController().getAnimatable();
                    if (animatable != null) {
                        if (play) {
                            if (!animatable.isRunning())
                                animatable.start();
                        } else {
                            animatable.stop();
                        }
                    }
                }
            }
        }
    }


    int topOffset = DisplayUtils.dip2px(AppContext.getContext(), 73.0F);


    /**
     * The requested value is stored even when the views are not ready, so later setUserVisibleHint
     * calls see it. With views present, an empty catalog list overrides it to false. The head uses
     * INVISIBLE rather than GONE, and light mode follows the final value.
     */
    private void setHeadVisible(boolean visible) {
        headVisible = visible;
        if (headView == null || tabs == null)
            return;

        if (ListUtils.isEmpty(tabs.catalogs)) {
            headVisible = false;
        }
        headView.setVisibility(headVisible ? View.VISIBLE : View.INVISIBLE);
        SVLightModeHelper.setLightMode(getActivity(), headVisible);
    }

    /**
     * Called from onDataLoaded while tabs is null; if createTabBarHolder returns null, the next
     * load with type-5 rows tries again. It wires two navigators: the tab bar inside the list
     * (tabs.navigator) and the pinned one in the head view. Both report to scrollSyncListener so
     * their horizontal scroll stays equal, and the page helper drives the pinned indicator.
     */
    private void initNavigator(final View rootView) {
        tabs = adapter.createTabBarHolder(recyclerView);
        if (tabs != null) {
            MagicIndicator mMagicIndicator = (MagicIndicator) rootView.findViewById(R.id.mi_layout);
            mMagicIndicator.setBackgroundColor(Color.parseColor("#ffffff"));
            navigator = new CommonNavigator(rootView.getContext());
            navigator.setAdapter(tabs.navigatorAdapter);
            mMagicIndicator.setNavigator(navigator);
            tabs.pageHelper.attachMagicIndicator(mMagicIndicator);
            tabs.navigator.setScrollViewListener(scrollSyncListener);
            navigator.setScrollViewListener(scrollSyncListener);
            adapter.setListener(new SvNewCategoryAdapter.CategoryCallback<Integer>() {
                @Override
                public void onSelected(Integer pos) {
                    // A tab click smooth-scrolls the list to the returned position and locks
                    // scroll-based selection until the list is idle again. It also forces the head
                    // on.
                    recyclerView.smoothScrollToPosition(pos);
                    tabSelectLocked = true;
                    setHeadVisible(true);
                }

                @Override
                public void onCatalogsChanged(List<CatalogEntity> catalogs) {
                    if (ListUtils.isEmpty(catalogs)) {
                        setHeadVisible(false);
                    }
                }
            });
        }
    }

    /**
     * Copies one navigator's horizontal offset onto both, so the in-list and pinned tab strips
     * stay aligned; scrolling the source to its own offset changes nothing. Field initializers run
     * at construction, so this exists before initNavigator hands it out. Exceptions from the
     * scroll views are caught and printed.
     */
    ObservableHorizontalScrollView.ScrollViewListener scrollSyncListener = new ObservableHorizontalScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(View who, int l, int t, int oldl, int oldt) {
            try {
                if (tabs != null && navigator != null) {
                    tabs.navigator.scrollView.scrollTo(l, t);
                    navigator.scrollView.scrollTo(l, t);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Paged loader for the category feed. page holds the last page loaded, refreshing records
     * whether that load was a refresh, and loadedOnce turns true after the first success, failure
     * or network error.
     */
    private class CategoryLoader extends PagedLoader {
        private boolean refreshing;
        private int page;
        private boolean loadedOnce;

        public CategoryLoader(Activity activity) {
            super(activity, 100);
            page = getFirstPage();
        }

        @Override
        public boolean isDataEmpty() {
            // Reports empty when there is no adapter or it has no rows; updateLoadState uses this
            // to retry on later visibility changes.
            return adapter == null || adapter.getItemCount() == 0;
        }

        @Override
        protected void onLoadStart() {
            super.onLoadStart();
        }


        @Override
        protected void onLoadEnd() {
            super.onLoadEnd();
        }

        @Override
        protected void onPullRefresh() {
            // A pull is always treated as a refresh. If the last load was itself a refresh, the
            // last loaded page is reloaded through setPage and loadMore; otherwise the base class
            // performs its own pull-refresh.
            pendingRefresh = true;
            if (refreshing) {
                setPage(page);
                loadMore(true);
            } else {
                super.onPullRefresh();
            }
        }

        @Override
        protected void showEmpty() {
            // The pinned head is hidden whenever the empty state is shown.
            super.showEmpty();
            setHeadVisible(false);
        }

        @Override
        protected void requestPage(final LoadRequest loadRequest) {
            // Copied now because pendingRefresh can change before the response arrives, and
            // onDataLoaded needs the value that held when this request was made.
            final boolean isRefresh = pendingRefresh;
            new CategoryPageProtocol(getContext()).loadPage(loadRequest.isUseCache(), loadRequest.getPage(),
                    loadRequest.getPageSize(), new FxProtocolClient.ResponseHandler() {
                        @Override
                        public void onSuccess(String value) {
                            // A malformed body is caught and leaves json null, which is still
                            // passed on to SvNewCategoryEntity.parse.
                            JSONObject json = null;
                            try {
                                json = new JSONObject(value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SvNewCategoryEntity entity = SvNewCategoryEntity.parse(json);
                            if (refreshHelper != null)
                                refreshHelper.getEmptyView().hideLoading();
                            // isRefresh is the pendingRefresh value captured when the request was made.
                            onDataLoaded(isRefresh, entity, hasMore(), getStartTime(),
                                    loadRequest);
                            // Set after each kind of response, so the next updateLoadState hides
                            // the loading view instead of showing it.
                            loadedOnce = true;
                        }

                        @Override
                        public void onNetworkError() {
                            if (refreshHelper != null)
                                refreshHelper.getEmptyView().hideLoading();
                            onLoadError();
                            loadedOnce = true;
                        }

                        @Override
                        public void onFail(Integer code, String message) {
                            if (refreshHelper != null)
                                refreshHelper.getEmptyView().hideLoading();
                            onLoadFailed(code, message,
                                    hasMore(), loadRequest);
                            loadedOnce = true;
                            // Only failures that FxProtocolClient.isLoginError accepts also show
                            // the toast; a null code skips it.
                            if (code != null && FxProtocolClient.isLoginError(code)) {
                                ToastUtils.showToast(SvNewCategoryPage.this.getContext(), "网络异常");
                            }
                        }
                    });
        }

        /**
         * Results that arrive after the loader is destroyed are dropped. Otherwise the page and
         * refresh flag are recorded for onPullRefresh and the adapter is updated. The navigator is
         * built the first time type-5 rows exist, and covers restart 500 ms later. onLoadSuccess
         * gets the page size for refreshes and 0 for other loads.
         */
        public void onDataLoaded(boolean isRefresh, SvNewCategoryEntity entity,
                                 final boolean hasNextPage, long requestTime, LoadRequest loadRequest) {

            if (isDestroyed())
                return;

            page = loadRequest.getPage();
            refreshing = isRefresh;

            if (adapter != null) {
                adapter.updateCategories(entity);
                if (adapter.getTypeOffset(5) > 0 && tabs == null) {
                    initNavigator(rootView);
                }
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playCoverGifs(true);
                    }
                }, 500);
            }
            onLoadSuccess(isRefresh ? getPageSize() : 0, hasNextPage, requestTime);
        }

        /**
         * Reads the live pendingRefresh, not the captured value: if a refresh was requested, the
         * adapter is cleared with a null entity before the network error is shown and toasted.
         */
        private void onLoadError() {
            if (isDestroyed())
                return;
            if (pendingRefresh) {
                adapter.updateCategories((SvNewCategoryEntity) null);
            }
            showNetworkError();
            ToastUtils.showToast(SvNewCategoryPage.this.getContext(), "网络异常");
        }

        /**
         * Clears the adapter under the same pendingRefresh rule as network errors, sets the
         * generic loading-failed text, and leaves the rest of the failure display to the base
         * class's onLoadFail.
         */
        private void onLoadFailed(Integer code,
                                  String message, boolean hasNextPage, LoadRequest loadRequest) {

            if (isDestroyed())
                return;

            if (pendingRefresh) {
                adapter.updateCategories((SvNewCategoryEntity) null);
            }

            getEmptyView().setErrorText(getContext().getString(R.string.fx_common_loading_fail));
            onLoadFail(hasNextPage, code, message);

        }

    }
}
