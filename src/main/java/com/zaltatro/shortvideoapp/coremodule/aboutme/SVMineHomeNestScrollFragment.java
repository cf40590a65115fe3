/*
 * Shows a user's home page: a header, a title bar that fades in, and a two-tab pager of
 * sub-fragments inside a sticky scroll layout with pull-to-refresh. pageType from the arguments
 * chooses whose page it is: 1 uses the logged-in user's id, 2 and 3 take the id from the opus
 * currently playing in the host's PlayerController, and 4 keeps the id from the arguments. The
 * first load while visible (onLazyLoad) builds the pager through lazyInit and asks
 * MineHomePresenter for home data. Later visits go through loadUser, which pushes the id into the
 * presenter and into each sub-fragment. StickyNavLayout scroll callbacks drive the title bar's
 * alpha and nickname, and the presenter reports back through onHomeLoaded to fill the tab counts.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.modul.mainframe.callback.VisibilityListener;
import com.zaltatro.fanxing.common.widget.SwipeViewPage;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import com.zaltatro.fanxing.modul.setting.ui.SettingMainActivity;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideo.widget.StickyNavLayout;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.coremodule.aboutme.delegate.MineHeaderDelegate;
import com.zaltatro.shortvideoapp.coremodule.aboutme.delegate.MineShareDelegate;
import com.zaltatro.shortvideoapp.coremodule.aboutme.delegate.UserShieldMenuDelegate;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenters.MineHomeContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenters.MineHomePresenter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own visibility listener, swipe checker for a SwipeViewPage, sticky-layout scroll
 * callback and home-data callback, so all of these land on the same fields.
 */
public class SVMineHomeNestScrollFragment extends DelegateFragment implements VisibilityListener, SwipeViewPage.SwipeChecker, StickyNavLayout.ScrollCallback, MineHomeContract.HomeDataCallback {
    /**
     * Handed to both sub-fragments in lazyInit so their RecyclerViews draw view holders from one
     * pool.
     */
    private RecyclerView.RecycledViewPool recycledPool = new RecyclerView.RecycledViewPool();

    /**
     * Marker type with no members of its own; the handler that implements it is later removed from
     * the facade by class, not by instance.
     */
    interface MineEventListener extends EventListener {

    }

    /**
     * Registered with the host facade only for page types 2 and 3. Event 103 returns the pager to
     * the first tab and then reloads as on a visibility change. Event 112 calls reloadData with
     * force set, which reloads only when the playing author's id has changed.
     */
    class MineEventHandler extends BasePresenter implements MineEventListener {

        public MineEventHandler(ComponentHost aHost) {
            super(aHost);
        }


        @Override
        public void onEvent(int aEventId, Bundle aBundle) {
            switch (aEventId) {
                case 103:
                    if (viewPager != null && viewPager.getCurrentItem() != 0) {
                        viewPager.setCurrentItem(0);
                    }
                    onVisibilityChanged(getUserVisibleHint());
                    break;
                case 112:
                    reloadData(true, getUserVisibleHint());
                    break;
            }
        }

    }

    /**
     * Keys written here are read back in onCreate; a missing page type falls back to 1 and a
     * missing id to -1.
     */
    public static Bundle createArguments(long aKugouId, int aPageType) {
        Bundle arguments = new Bundle();
        arguments.putLong("KEY_KG_ID", aKugouId);
        arguments.putInt("KEY_SHOW_PAGE_IN_TYPE", aPageType);
        return arguments;
    }

    /**
     * True once the scroll offset reaches the about-me image's height; set by updateHeaderAlpha
     * and read by onHomeLoaded to decide whether the nickname goes into the title.
     */
    boolean headerPinned = false;
    private TopBarDelegate titleBar;
    private MineHeaderDelegate infoDelegate;
    private UserShieldMenuDelegate moreDelegate;
    /**
     * Set by the first visible onLazyLoad; afterwards onLazyLoad, onResume and reloadData take the
     * reload paths instead of the first-load path.
     */
    private boolean loaded = false;
    private MineHomePresenter presenter;
    /**
     * Cached from presenter.isSelfPage() by updateSelfState; chooses which menus updateTitleBar
     * installs and which share statistic is sent.
     */
    private boolean isSelf;


    private StickyNavLayout stickyLayout;
    private View headerView;
    private View aboutMeImage;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Keyed by tab position and created lazily by the tab provider; it stays null until the tabs
     * are built, which both onPageSelected and onHomeLoaded check.
     */
    private SparseArray<TabViewHolder> tabHolders;
    private FragmentStatePagerAdapter pagerAdapter;
    /**
     * Set only for page types 2 and 3, and only when the context is a FacadeHolder; every other
     * path leaves it null.
     */
    private ComponentHost facade;
    /**
     * The id of the user shown; it becomes 0 when no opus is playing, and loadUser then turns
     * sticky scrolling off.
     */
    private long kugouId;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * A single drawable is reused for every scroll event; only its alpha changes before it is set
     * on the title bar again.
     */
    private ColorDrawable titleBackground = new ColorDrawable(Color.WHITE);
    /**
     * Static, so it is shared by all instances and bound to the looper of the thread that first
     * initialises the class.
     */
    private static Handler uiHandler = new Handler();

    // 1: own home page; 2, 3: author of the playing video; 4: opened in its own activity
    private int pageType = 1;
    private MineShareDelegate shareDelegate;
    private PlayerController playerModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ensureDelegateManager runs before initDelegates because addDelegate is called there.
        super.onCreate(savedInstanceState);
        ensureDelegateManager();
        Bundle args = getArguments();
        if (args != null) {
            // Arguments must be read before resolveUserSource, which branches on pageType.
            pageType = args.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);
            kugouId = args.getLong("KEY_KG_ID", -1);
        }
        resolveUserSource();
        // Runs after the arguments are read because the presenter is built from the same Bundle.
        initDelegates();
    }

    /**
     * For types 2 and 3 it fetches the facade and player service and registers the event handler.
     * Type 1 takes the logged-in id. Type 4 keeps the id from the arguments.
     */
    private void resolveUserSource() {
        if (pageType == 2 || pageType == 3) {
            if (getContext() instanceof FacadeHolder) {
                FacadeHolder facadeHolder = (FacadeHolder) getContext();
                facade = facadeHolder.getFacade();
                playerModel = facade.getService(PlayerController.class);
                // The handler added here is taken out again in onDestroy through removePresenter.
                facadeHolder.getFacade().providePresenter(new MineEventHandler(facade));
            }
        } else if (pageType == 1) {
            kugouId = UserInfoManager.getKugouId();
        }
    }

    @Override
    public void onDestroy() {
        // The facade is null for types 1 and 4, and also when the context was not a FacadeHolder.
        if (facade != null) {
            facade.removePresenter(MineEventHandler.class);
        }
        super.onDestroy();
    }

    /**
     * Builds the header, share and menu delegates and the presenter that feeds the header. The
     * presenter must exist before updateSelfState runs, since that method dereferences it.
     */
    private void initDelegates() {
        infoDelegate = new MineHeaderDelegate(getActivity());
        infoDelegate.setHomeCallback(this);

        shareDelegate = new MineShareDelegate(getActivity());

        moreDelegate = new UserShieldMenuDelegate(getActivity());
        addDelegate(moreDelegate);
        addDelegate(infoDelegate);
        //share
        addDelegate(shareDelegate);

        Bundle args = getArguments();

        presenter = new MineHomePresenter(infoDelegate, args);
        // The menu delegate shares the presenter so its actions apply to the same user.
        moreDelegate.setPresenter(presenter);

        // titleBar is still null here because initTitleBar runs in onViewCreated, so this call
        // only fills isSelf.
        updateSelfState();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_mine_home_nest_scroll_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        stickyLayout = (StickyNavLayout) view.findViewById(R.id.sv_sticky_layout);
        headerView = findView(view, R.id.sv_header);
        aboutMeImage = findView(view, R.id.sv_about_me_image);
        viewPager = (ViewPager) findView(view, R.id.sv_view_pager);
        tabLayout = (SmartTabLayout) findView(view, R.id.sv_tab);

        refreshLayout = (PtrClassicFrameLayout) findView(view, R.id.fx_common_pulltorefresh_layout);

        // The fragment receives scroll, top-slide and stop events from the sticky layout; the 50dp
        // bottom margin for type 1 matches the 50dp that lazyInit subtracts from the sub-page
        // height.
        stickyLayout.setScrollListener(this);
        //扩展底部TAB；
        if (pageType == 1) {
            ((ViewGroup.MarginLayoutParams) stickyLayout.getLayoutParams()).setMargins(0, 0, 0, DisplayUtils.dip2px(getContext(), 50));
        }

        // The title bar is set up before syncMineInfo and onLazyLoad, so the updateSelfState calls
        // inside them can install menus on it.
        initTitleBar();
        // Seeds the presenter with data from the playing opus so the header has content before the
        // network reply arrives.
        syncMineInfo();
        // Does nothing unless the fragment is visible to the user.
        onLazyLoad();

        if (viewPager instanceof SwipeViewPage) {
            ((SwipeViewPage) viewPager).setSwipeChecker(this);
        }

        // On a pull, refresh is switched off again, the page reloads, and refreshComplete is
        // called at once without waiting for the data.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                refreshLayout.setEnabled(false);
                onLazyLoad();
                Runnable rewvalueScrollOffset = new Runnable() {
                    @Override
                    public void run() {
                        stickyLayout.recalcTopViewHeight();
                    }
                };
                uiHandler.removeCallbacks(rewvalueScrollOffset);
                // The sticky layout's top height is recalculated 1000 ms later rather than
                // immediately.
                uiHandler.postDelayed(rewvalueScrollOffset, 1000);
                refreshLayout.refreshComplete();
            }
        });
        // Pull-to-refresh stays off until onTopSlide enables it; onScrollChanged disables it again
        // whenever the offset is above 0.
        refreshLayout.setEnabled(false);

    }

    /**
     * The title bar is whatever getPrimaryPresenter returns; a null result skips all setup, and
     * every later title-bar update then returns early.
     */
    private void initTitleBar() {
        titleBar = getPrimaryPresenter();
        if (titleBar != null) {
            titleBar.setBackgroundResource(R.color.dk_transparent);
            titleBar.setHomeAsUpVisibility(View.GONE);
            titleBar.setTopLeftImageResource(R.drawable.sv_new_back_iv);
            if (pageType == 1) {
                titleBar.setHomeAsUpVisibility(View.GONE);
            } else {
                titleBar.setHomeAsUpVisibility(View.VISIBLE);
                // Back behaviour depends on page type: type 4 finishes the activity, while 2 and 3
                // send events 504 and 114 to the facade, each with extra_key_int set to 0.
                titleBar.setBackClickListener(new TopBarDelegate.TopBarClickListener() {
                    @Override
                    public void onClick(View aView) {
                        if (pageType == 4) {
                            getActivity().finish();
                        } else if (pageType == 2) {
                            if (facade != null) {
                                Bundle args = new Bundle();
                                args.putInt("extra_key_int", 0);
                                facade.onEvent(504, args);
                            }

                        } else if (pageType == 3) {
                            if (facade != null) {
                                Bundle args = new Bundle();
                                args.putInt("extra_key_int", 0);
                                facade.onEvent(114, args);
                            }

                        }

                    }
                });
            }
            // Installs the settings, share or more menus for the current isSelf value.
            updateTitleBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only reloads after the first load has happened, so the initial load from onViewCreated
        // is not repeated on the first resume.
        if (getUserVisibleHint() && loaded) {
            onLazyLoad();

            StatisticsReporter.onEvent("dk_mine_display", presenter.getSelfFlag() + "");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug("SVMineHomeNestScrollFragment", "setUserVisibleHint: " + isVisibleToUser);
        // viewCreated comes from the base class; before the view exists, only the hint itself is
        // stored.
        if (viewCreated && isVisibleToUser) {
            onLazyLoad();
        }
        if (viewCreated && pagerAdapter != null) {
            // Forwards the visibility to every sub-fragment held by the adapter, so their own lazy
            // loading follows the parent page.
            for (int i = 0, N = pagerAdapter.getCount(); i < N; i++) {
                Fragment item = pagerAdapter.getItem(i);
                if (item instanceof SVMineSubNestScrollFragment) {
                    ((SVMineSubNestScrollFragment) item).onPageVisibilityChanged(isVisibleToUser);
                    ((SVMineSubNestScrollFragment) item).setUserVisibleHint(isVisibleToUser);
                }
            }
        }
    }

    /**
     * The first visible call resolves the id, builds the pager and requests home data. Later
     * visible calls reload: type 1 with the current login id, types 2 and 3 through reloadData,
     * and others with the stored id.
     */
    @Override
    protected void onLazyLoad() {
        if (getUserVisibleHint()) {
            if (!loaded) {
                loaded = true;
                if (pageType == 2 || pageType == 3) {
                    if (playerModel != null) {
                        OpusInfo playingItem = playerModel.getCurrentOpus();
                        // With no opus playing, the id becomes 0.
                        kugouId = playingItem == null ? 0 : playingItem.getKugou_id();
                        syncMineInfo();

                        if (getArguments() != null) {
                            // The id is written back into the arguments before lazyInit, because
                            // the sub-fragments are created from this same Bundle.
                            getArguments().putLong("KEY_KG_ID", kugouId);
                        }
                    }
                } else if (pageType == 1) {
                    kugouId = UserInfoManager.getKugouId();
                }
                // Must run before the presenter request so that the tab holders can exist when
                // onHomeLoaded fills in the counts.
                lazyInit();
                if (presenter != null) {
                    presenter.updateArguments(kugouId, pageType);
                    updateSelfState();
                    presenter.requestHome();
                }
            } else {
                if (pageType == 1) {
                    loadUser(UserInfoManager.getKugouId(), true);
                } else if (pageType == 2 || pageType == 3) {
                    // onVisibilityChanged passes force=false, so once loaded this always reaches
                    // loadUser for the playing author.
                    onVisibilityChanged(getUserVisibleHint());
                } else {
                    loadUser(kugouId, true);
                }
            }
        }
    }

    /**
     * Copies the playing opus's user fields into a new entity for the presenter. star_status is
     * normalised so that 1 stays 1 and any other value, for example 2, becomes 0. The share info
     * is refreshed even when there is no player.
     */
    private void syncMineInfo() {
        if (playerModel != null && presenter != null) {
            OpusInfo playingItem = playerModel.getCurrentOpus();
            if (playingItem == null) {
                return;
            }
            SVMineHomeEntity mineHomeEntity = new SVMineHomeEntity();
            mineHomeEntity.kugou_id = playingItem.getKugou_id();
            mineHomeEntity.img = playingItem.getImg();
            mineHomeEntity.user_id = playingItem.getUser_id();
            mineHomeEntity.nick_name = playingItem.getNick_name();
            mineHomeEntity.star_status = playingItem.getStar_status() == 1 ? 1 : 0;
            mineHomeEntity.kugou_status = playingItem.getKugou_status();
            mineHomeEntity.tme_status = playingItem.getTme_status();
            mineHomeEntity.super_status = playingItem.getSuper_status();
            presenter.setHomeEntity(mineHomeEntity);
        }
        if (shareDelegate != null) {
            shareDelegate.refreshShareInfo();
        }
    }

    /**
     * The adapter and sub-fragments are created once; later calls only reattach the adapter and
     * the tab listeners.
     */
    protected void lazyInit() {
        if (pagerAdapter == null) {
            List<SVMineSubNestScrollFragment> subFragments = new ArrayList<>();
            int topOffset = stickyLayout.getTopOffsetHeight();

            // Sub-page height is the screen height minus the sticky top offset, and minus 50dp
            // more on type 1. For example, a screen of 1920 px, an offset of 300 and 50dp at
            // density 3 (150 px) give 1470.
            int h = DisplayUtils.getScreenHeight(getActivity()) - topOffset;
            if (pageType == 1) {
                h -= DisplayUtils.dip2px(getActivity(), 50);
            }
            // An offset of 0 means the layout has not measured yet, so the height is recomputed
            // after layout and pushed through setTopOffset.
            if (topOffset == 0) {
                stickyLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        int hh = DisplayUtils.getScreenHeight(getActivity()) - stickyLayout.getTopOffsetHeight();
                        if (pageType == 1) {
                            hh -= DisplayUtils.dip2px(getActivity(), 50);
                        }
                        setTopOffset(hh);
                    }
                });
            }
            // Tab 0 is the opus list and tab 1 the favorite list; both receive the same height and
            // the fragment's arguments.
            SVOpusListNestScrollFragment opusstCmpt = SVOpusListNestScrollFragment.newInstance(0, h, getArguments());
            SVFavoriteListNestScrollFragment favoriteListCmpt = SVFavoriteListNestScrollFragment.newInstance(1, h, getArguments());
            opusstCmpt.setRecycledViewPool(recycledPool);
            favoriteListCmpt.setRecycledViewPool(recycledPool);
            subFragments.add(opusstCmpt);
            subFragments.add(favoriteListCmpt);
            pagerAdapter = new SubPagerAdapter(getChildFragmentManager(), subFragments);
        }
        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the tab count (2), so neither sub-fragment is destroyed while
        // tabs are switched.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int aPosition) {
                if (tabHolders != null) {
                    int N = tabHolders.size();
                    for (int i = 0; i < N; i++) {
                        // Each holder is matched by index to the selected position; only the tab
                        // at that position is styled as selected.
                        tabHolders.valueAt(i).setSelectedState(i == aPosition);
                    }
                }

                final FragmentActivity activity = getActivity();
                // The activity's slide gesture is enabled only on the first tab, so swipes on
                // later tabs stay inside the pager.
                if (activity instanceof AbsSlideFragmentActivity) {
                    ((AbsSlideFragmentActivity) activity).setSlidingEnabled(aPosition == 0);
                }

                if (aPosition == 1) {
                    StatisticsReporter.onEvent("dk_mine_like_click_success", presenter.getSelfFlag() + "");
                }
            }
        });
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                if (tabHolders == null) {
                    tabHolders = new SparseArray<>();
                }

                // Each tab view is inflated fresh and its holder stored under its position,
                // replacing any earlier holder for that slot.
                View root = LayoutInflater.from(getActivity()).inflate(R.layout.sv_mine_tab_item_layout, container, false);
                TabViewHolder holder = new TabViewHolder(root);
                // The title comes from getPageTitle, which calls the sub-fragment's lazyInit.
                holder.titleView.setText(adapter.getPageTitle(position));
                // The initial styling matches the pager's current item at the moment the tab is
                // built.
                holder.setSelectedState(position == viewPager.getCurrentItem());
                tabHolders.put(position, holder);
                return holder.getRootView();
            }
        });
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int aPosition) {

            }

        });

        tabLayout.setViewPager(viewPager);
    }

    /**
     * Wraps one tab view. The selected state toggles the root's selected flag, the indicator's
     * visibility, a bold or normal title and a dark or grey title colour, while the tips text
     * stays grey.
     */
    static class TabViewHolder {
        TextView titleView;
        TextView tipsView;
        View rootView;
        View indicatorView;

        public TabViewHolder(View aRootView) {
            super();
            this.rootView = aRootView;
            this.titleView = (TextView) aRootView.findViewById(R.id.tab_title_tv);
            this.tipsView = (TextView) aRootView.findViewById(R.id.tab_tips_tv);
            this.indicatorView = aRootView.findViewById(R.id.tab_indicator);
        }

        public void setSelectedState(boolean selected) {
            rootView.setSelected(selected);
            indicatorView.setVisibility(selected ? View.VISIBLE : View.GONE);
            titleView.setTypeface(Typeface.DEFAULT, selected ? Typeface.BOLD : Typeface.NORMAL);
            titleView.setTextColor(selected ? 0xFF1F1F1F : 0xFF999999);
            tipsView.setTextColor(0xFF999999);
        }

        public View getRootView() {
            return rootView;
        }
    }

    /**
     * Holds a fixed list and returns the same instances from getItem, so the loops over getItem in
     * this class reach the live sub-fragments.
     */
    private static class SubPagerAdapter extends FragmentStatePagerAdapter {
        private List<SVMineSubNestScrollFragment> subFragments;

        public SubPagerAdapter(FragmentManager fm, List<SVMineSubNestScrollFragment> fragments) {
            super(fm);
            this.subFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return subFragments.get(position);

        }

        @Override
        public int getCount() {
            return subFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SVMineSubNestScrollFragment fmt = subFragments.get(position);
            // The tab title is the value returned by the sub-fragment's lazyInit.
            return fmt.lazyInit();
        }

    }

    /**
     * Pushes the height in pixels to every sub-fragment; before lazyInit has built the adapter
     * this is a no-op.
     */
    public void setTopOffset(int aPixel) {
        if (pagerAdapter != null) {
            for (int i = 0, N = pagerAdapter.getCount(); i < N; i++) {
                Fragment item = pagerAdapter.getItem(i);
                if (item instanceof SVMineSubNestScrollFragment) {
                    ((SVMineSubNestScrollFragment) item).setOffset(aPixel);
                }
            }
        }
    }


    /**
     * Scrolls back to the top and rebuilds the menus, since the self or login state used by
     * updateTitleBar may have changed.
     */
    public void onLoginSuccess() {
        Logger.debug("SVMineHomeNestScrollFragment", "onLoginSuccess: ");
        resetScroll();
        updateTitleBar();
    }

    /**
     * Each time the page becomes visible, scroll is reset to the top and the menus are rebuilt; a
     * self page also shows the login mask, and type 1 clears the title.
     */
    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        resetScroll();
        updateTitleBar();
        if (infoDelegate != null && presenter != null && presenter.isSelfPage()) {
            infoDelegate.showLoginMask();
        }
        if (pageType == 1) {
            titleBar.setTitle("");
        }
    }

    private void resetScroll() {
        if (stickyLayout != null) {
            stickyLayout.scrollTo(0, 0);
        }
    }


    /**
     * Returns without effect while presenter is null. An id of 0 turns sticky scrolling off. The
     * id goes into the presenter before the request, and each sub-fragment then reloads from the
     * presenter's arguments, honouring aForce.
     */
    private void loadUser(long aKugouId, boolean aForce) {
        if (presenter == null)
            return;

        stickyLayout.setCanScroll(aKugouId != 0);
        presenter.updateArguments(aKugouId, pageType);
        updateSelfState();
        presenter.requestHome();

        if (pagerAdapter != null) {
            for (int i = 0, N = pagerAdapter.getCount(); i < N; i++) {
                Fragment item = pagerAdapter.getItem(i);
                if (item instanceof SVMineSubNestScrollFragment) {
                    ((SVMineSubNestScrollFragment) item).loadFromArguments(presenter.getArguments(), aForce);
                }
            }
        }
    }

    /**
     * Refreshes the self flag and rebuilds the title bar, so the menus follow the current user.
     */
    private void updateSelfState() {
        // Relies on presenter being non-null; initDelegates creates it before the first call.
        isSelf = presenter.isSelfPage();
        updateTitleBar();
    }


    /**
     * Self page: settings menu, plus share only when logged in. Other user's page: the more menu
     * only when logged in, bound to the current id, and share always.
     */
    private void updateTitleBar() {
        if (titleBar == null) {
            return;
        }
        if (isSelf) {
            titleBar.setActionMenu(R.drawable.dk_me_icon_seting_40x40, new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    // The second argument is true only for page type 1.
                    SettingMainActivity.startIntent(getActivity(), pageType == 1);
                }
            });
            if (UserInfoManager.isLogin()) {
                titleBar.setActionMore(R.drawable.dk_me_icon_share_40x40, new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        onShareClick();
                    }
                });
            } else {
                titleBar.setActionMoreVisibility(View.GONE);
            }
        } else {
            //当前用户登录的时候
            if (UserInfoManager.isLogin()) {
                titleBar.setActionMenu(R.drawable.dk_me_icon_more_40x40, new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        moreDelegate.toggleSupportMenu();
                    }
                });
                // The menu delegate is updated each time so its actions target the user now shown.
                moreDelegate.setUserId(kugouId);

            } else {
                titleBar.setActionMenuVisibility(View.GONE);
            }
            titleBar.setActionMore(R.drawable.dk_me_icon_share_40x40, new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    onShareClick();
                }

            });
        }
    }

    /**
     * The share card opens only after the presenter reports loaded data; otherwise a toast is
     * shown. The share statistic is sent in both cases.
     */
    private void onShareClick() {
        if (shareDelegate != null) {
            if (presenter.isLoaded()) {
                SVMineHomeEntity entity = presenter.getHomeEntity();
                shareDelegate.showShareCard(entity, isSelf);
                shareDelegate.show();
            } else {
                ToastUtils.showToastWithDuration(hostActivity, "\u5206\u4eab\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", 1);
            }
            if (isSelf) {
                StatisticsReporter.onEvent("dk_mine_home_share_click");
            } else {
                StatisticsReporter.onEvent("dk_guest_home_share_click");
            }
        }
    }


    /**
     * A null entity clears both tab counts to empty strings. The opus count is parsed to an int,
     * with 0 for bad text, and then formatted, while the favorite count is shown as received.
     */
    @Override
    public void onHomeLoaded(SVMineHomeEntity mineHomeEntity) {
        if (tabHolders != null) {
            String opusCnt = "";
            String favCnt = "";
            if (mineHomeEntity != null) {
                opusCnt = NumberUtils.formatCount(NumberUtils.parseIntOrZero(mineHomeEntity.opus));
                favCnt = mineHomeEntity.favorite;
            }
            TabViewHolder holder = tabHolders.get(0);
            if (holder != null) {
                holder.tipsView.setText(opusCnt);
            }

            holder = tabHolders.get(1);
            if (holder != null) {
                holder.tipsView.setText(favCnt);
            }

        }

        // The nickname goes into the title only while the header is pinned; an empty nickname
        // becomes an empty title.
        if (titleBar != null && mineHomeEntity != null && headerPinned) {
            String nickName = TextUtils.isEmpty(mineHomeEntity.nick_name) ? "" : mineHomeEntity.nick_name;
            titleBar.setTitle(nickName);
        }

    }

    @Override
    public void onScrollChanged(int l, int t) {

        // Logging only; the header's screen position read below is also used only for the log.
        Logger.debug("SVMineHomeNestScrollFragment", "scrollTo() called with: x = [" + l + "], y = [" + t + "],getTopViewHeight=" + stickyLayout.getTopViewHeight() + ",top=" + stickyLayout.getTop());

        int[] ls = new int[2];
        headerView.getLocationOnScreen(ls);
        Logger.debug("SVMineHomeNestScrollFragment", "scrollTo:" + Arrays.toString(ls));

        updateHeaderAlpha(t);
        // Any scroll away from the top switches pull-to-refresh off so a downward drag scrolls
        // content instead.
        if (t > 0) {
            refreshLayout.setEnabled(false);
        }
    }


    @Override
    public void onTopSlide(int aDy) {
        // Dragging down at the top re-enables pull-to-refresh.
        refreshLayout.setEnabled(true);
        Logger.debug("SVMineHomeNestScrollFragment", "onTopSlideDownStart() called with: dy = [" + aDy + "]");
    }

    @Override
    public void onScrollStop() {
        Logger.debug("SVMineHomeNestScrollFragment", "onTopSlideDownEnd() called");
    }

    /**
     * Alpha is y divided by the image height, times 255. For example, a height of 300 and y of 150
     * give 127 after the cast truncates 127.5. At y of 0 or less the alpha is 0; at y of 300 or
     * more the header is pinned at 255, showing the nickname and making the top bar clickable.
     */
    private void updateHeaderAlpha(float aY) {
        headerPinned = aY >= aboutMeImage.getHeight();
        int alpha = (int) ((aY / aboutMeImage.getHeight()) * 255);
        if (aY <= 0) {
            titleBackground.setAlpha(0);
        } else {
            titleBackground.setAlpha(headerPinned ? 255 : alpha);
        }
        titleBar.setBackgroundDrawable(titleBackground);
        titleBar.setTitle(headerPinned ? infoDelegate.getNickName() : "");
        titleBar.getTopBar().setClickable(headerPinned);
    }

    //swipeViewPage Callback
    @Override
    public boolean canLeftSwipe() {
        // False before the adapter exists; with two tabs it is true only on tab 1.
        return pagerAdapter != null && viewPager.getCurrentItem() != 0;
    }

    @Override
    public boolean canRightSwipe() {
        // False before the adapter exists; with two tabs it is true only on tab 0.
        return pagerAdapter != null && viewPager.getCurrentItem() != (pagerAdapter.getCount() - 1);
    }

    /**
     * Compares the stored id with the playing opus's author and syncs the header if they differ.
     * Before the first load only the id is updated. After it, a forced call with an unchanged id
     * does nothing; every other call reloads the user with aInvalidate as the force flag.
     */
    public void reloadData(boolean aForceRefresh, boolean aInvalidate) {
        if (playerModel != null) {
            OpusInfo playingItem = playerModel.getCurrentOpus();
            long kugouInfo = playingItem == null ? 0 : playingItem.getKugou_id();

            boolean kugouIdChanged = kugouId != kugouInfo;
            if (kugouIdChanged) {
                kugouId = kugouInfo;
                syncMineInfo();
            }

            if (loaded) {
                if (aForceRefresh && !kugouIdChanged) {
                    return;
                }
                loadUser(kugouInfo, aInvalidate);
            }
        }
    }


    @Override
    public void onVisibilityChanged(boolean invalidate) {
        // Passes force=false, so once loaded this always reloads the playing author, whether or
        // not the id changed.
        reloadData(false, invalidate);
    }


    @Override
    protected boolean needsPrimaryPresenter() {
        // Returns true unconditionally; initTitleBar reads getPrimaryPresenter() as its title bar.
        return true;
    }
}
