/*
 * Hosts the top-level pager and the bottom tab bar that drives it, and hooks both into the host
 * activity's facade. onCreate reads the tab config, builds the pager's tab list without id 5 and
 * registers HomeEventListener. onViewCreated builds the adapter and the tab bar, both starting at
 * GlobalState.currentState. Tab clicks go through shouldSelectTab into selectTab, which maps a tab
 * id to a pager position and dispatches facade events. Events handled by HomeEventListener restyle
 * or reselect tabs, login and record flows return through onActivityResult by request code, and
 * refreshHomeOverlay attaches the upload view while an upload runs.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.badge.BadgeManager;
import com.zaltatro.fanxing.common.widget.LazyFragmentPagerAdapter;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.auth.dialog.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.controller.impl.UploadPopupView;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.fanxing.shortvideo.utils.GlobalState;
import com.zaltatro.shortvideo.common.event.PermissionDeniedEvent;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.tabs.HomeFragmentConfigs;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgCenterEvent;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 顶级页面
 */
public class HomePageFragment extends BasePagerFragment implements FragmentTabBar.OnMainTabClickListener {

    public static String pageTag = "";

    /**
     * Handler on the main looper; its queue is cleared in onDestroy so nothing posted through it
     * runs after the fragment is gone.
     */
    private Handler mainHandler;
    /**
     * Drives the record entrance and its waiting dialog. It is created in onCreate, created again
     * in openRecordPage if null, and released in onDestroy.
     */
    private SvRecordEntranceHelper authHelper;

    /**
     * The bar shows every configured tab, but pager pages come from pageTabs, so selectTab maps
     * tab ids to pager positions instead of using the bar index.
     */
    private List<FragTabClassifyEntity> mainTabs;
    private List<FragTabClassifyEntity> pageTabs;

    private HomePagerAdapter pagerAdapter;
    private FragmentTabBar tabBar;
    private View tabDivider;

    private ViewPager viewPager;
    /**
     * Weakly held content view kept across onDestroyView so onCreateView can hand it back; once it
     * has been collected, the layout is inflated again.
     */
    private WeakReference<View> cachedView;

    /**
     * Set only when the context is a FacadeHolder. Each use either null-checks it or runs inside
     * HomeEventListener, which is only created when it is set.
     */
    private FacadeHolder host;
    private PlayerController player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainHandler = new Handler(Looper.getMainLooper());
        mainTabs = HomeFragmentConfigs.getMainTabs();
        pageTabs = HomeFragmentConfigs.removeEntityById(mainTabs, 5);//去掉录制tab
        authHelper = new SvRecordEntranceHelper(getActivity());

        // The tab with id 7 gets arguments built from the current user id up front; the adapter
        // builds the same arguments again whenever it creates that page.
        FragClassifyEntity mineEntity = HomeFragmentConfigs.findEntityById(mainTabs, 7);
        if (mineEntity != null) {
            mineEntity.setBundle(SVMineHomeNestScrollFragment.createArguments(UserInfoManager.getUserId(), 1));
        }

        // HomeEventListener and player are set up only when the context is a FacadeHolder whose
        // facade is non-null.
        if (getContext() instanceof FacadeHolder) {
            host = (FacadeHolder) getContext();
            if (host.getFacade() != null) {
                ComponentHost container = host.getFacade();
                container.providePresenter(new HomeEventListener(container));

                //初始化播放器控制器
                player = container.getService(PlayerController.class);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //缓存界面
        View view = cachedView != null ? cachedView.get() : null;
        // A cached view that has not been collected is returned as is; onViewCreated still runs
        // setupViews on it, rebuilding the adapter and re-wiring the tab bar.
        return view != null ? view : inflater.inflate(R.layout.dk_homepage_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are wired before super.onViewCreated, so the fields are already set when the base
        // class's onViewCreated runs.
        setupViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupViews(View contentView) {

        // A new adapter on the child fragment manager each time the view is set up, including when
        // a cached view is reused.
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());

        //viewpager
        viewPager = contentView.findViewById(R.id.homepage_viewpager);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        // GlobalState.currentState is used here as pager position and below as bar index;
        // refreshHomeOverlay sets it to 1.
        viewPager.setCurrentItem(GlobalState.currentState, false);

        //tabstrip
        tabBar = contentView.findViewById(R.id.homepage_tabbar);
        tabBar.setIndicateBg(R.drawable.dk_main_tab_indicator_selector);
        tabBar.setupTabBar(mainTabs);
        tabBar.setCurrentItem(GlobalState.currentState);
        tabBar.selectTabAt(GlobalState.currentState);
        tabBar.setOnMainTabClick(this);

        tabDivider = contentView.findViewById(R.id.homepage_tabbar_divide);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the first view is cached, or a new one after the old one was collected, so a live
        // cached view is never replaced.
        if (cachedView == null || cachedView.get() == null) {
            cachedView = new WeakReference<>(getView());
        }
    }

    @Override
    public void onFragmentVisible() {
        // Only while resumed. The new visibility goes to the child the pager currently shows,
        // which is null before the pager has chosen one; other children keep their hints.
        if (isResumed()) {
            Fragment currentFragment = pagerAdapter.getCurrentPrimaryItem();
            if (currentFragment != null) {
                currentFragment.setUserVisibleHint(true);
            }
            onStateChanged();
        }
    }

    @Override
    public void onFragmentInvisible() {
        if (isResumed()) {
            Fragment currentFragment = pagerAdapter.getCurrentPrimaryItem();
            if (currentFragment != null) {
                currentFragment.setUserVisibleHint(false);
            }
            onStateChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-checks the upload state through refreshHomeOverlay.
        onStateChanged();
        refreshHomeOverlay();
    }

    public void onStateChanged() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the record waiting dialog so it is not left showing while this fragment is paused.
        if (authHelper != null) {
            authHelper.hideWaitingDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);//清除所有消息
        }

        if (authHelper != null) {
            authHelper.release();
        }

        //释放相应资源
        SameStylePopManager.getInstance().release();
    }

    /**
     * Returning false keeps the bar's current selection. Id 5 starts the record flow instead of
     * showing a page. Id 6 without a login starts login with request code 5698, which
     * onActivityResult picks up. For id 3 the click is reported with "2" if the
     * update_sv_main_rect badge is shown, else "1"; every accepted tab then goes through
     * selectTab.
     */
    @Override
    public boolean shouldSelectTab(FragTabClassifyEntity clickedTab, int tabIndex) {
        if (clickedTab.getId() == 5) {
            openRecordPage();//录制不切换tab
            return false;
        } else if (clickedTab.getId() == 6 && !UserInfoManager.isLogin()) {
            ActivityHelper.startLoginFromFragment(this, 5698);
            return false;
        }

        if (clickedTab.getId() == 3) {//推荐模块点击
            StatisticsReporter.onEvent("dk_home_page_recommend_tab_click", BadgeManager.getInstance().isShown("update_sv_main_rect") ? "2" : "1");
        }


        selectTab(clickedTab.getId());
        return true;
    }

    /**
     * Sends the tapped tab's fragment class name under event 502. Nothing is sent when the tab or
     * its class is null, or when there is no host.
     */
    @Override
    public void onTabDoubleTap(FragTabClassifyEntity clickedTab) {
        //双击tab
        if (clickedTab != null && clickedTab.getFragClass() != null) {
            Bundle params = new Bundle();
            params.putString("extra_key_string", clickedTab.getFragClass().getName());
            if (host != null) {
                host.dispatchEvent(502, params);
            }
        }
    }

    /**
     * 使内容跟随导航按钮切换
     */
    public void selectTab(int clickTabType) {
        // Maps a tab id to a pager position: 8→0, 3→1, 6→2, 7→3. Each of these ids also sets a
        // divider colour, white_30 for 3 and black_8 otherwise, while any other id leaves position
        // 0 and the divider colour unchanged. Example: selectTab(3) shows page 1 and dispatches
        // event 506 with extra_key_int 1; selectTab(7) shows page 3 and dispatches event 501 with
        // extra_key_boolean false.
        int position = 0;
        if (clickTabType == 8) {
            tabDivider.setBackgroundColor(getResources().getColor(R.color.fx_black_8));
            position = 0;
        } else if (clickTabType == 3) {
            tabDivider.setBackgroundColor(getResources().getColor(R.color.fx_white_30));
            position = 1;
        } else if (clickTabType == 6) {
            position = 2;
            tabDivider.setBackgroundColor(getResources().getColor(R.color.fx_black_8));
        } else if (clickTabType == 7) {
            tabDivider.setBackgroundColor(getResources().getColor(R.color.fx_black_8));
            position = 3;
        }
        // While viewPager is null, no page switch happens and no event is dispatched.
        if (viewPager != null) {
            // false switches the page without the scroll animation.
            viewPager.setCurrentItem(position, false);
            Bundle params = new Bundle();
            if (clickTabType != 3) {
                if(host != null) {
                    params.putBoolean("extra_key_boolean", false);
                    host.dispatchEvent(501, params);
                }
            } else{
                if (host != null) {
                    params.putInt("extra_key_int", 1);
                    host.dispatchEvent(506, params);
                }
            }

        }
    }

    /**
     * 跳转到录制页面
     */
    private void openRecordPage() {
        // Stops when LoginChecker.check() fails. The entrance is launched with request code 5697,
        // and onActivityResult handles that code by launching it again.
        if (!LoginChecker.check()) {
            return;
        }
        if (authHelper == null) {
            authHelper = new SvRecordEntranceHelper(getActivity());
        }
        // onActivityResult builds the same AudioEntity (h5Source "5", isBeatPointTab true), so
        // change both together to keep the two launches alike.
        AudioEntity audioInfo = new AudioEntity();
        audioInfo.h5Source = "5";
        audioInfo.isBeatPointTab = true;
        authHelper.openRecord(1, null, audioInfo, null, 5697);
        StatisticsReporter.onEvent("dk_home_page_record_tab_click");
    }

    /**
     * 刷新消息角标
     */
    public void onEventMainThread(MsgRefreshEvent event) {
        // Any MsgRefreshEvent refreshes the message-center badge.
        BadgeManager.getInstance().updateMessageCenter(true);
    }

    public void onEventMainThread(PermissionDeniedEvent event) {
        if (event == null || authHelper == null) {
            return;
        }
        // Only a failed permission result hides the record waiting dialog; a successful one leaves
        // it showing.
        if (!event.isSuccess()) {
            authHelper.hideWaitingDialog();
        }
    }

    public void onEventMainThread(MsgCenterEvent event) {
        onStateChanged();
    }

    /**
     * Acts only when this page is visible in its pager, an upload is running, no upload view is
     * shown yet and the content view exists. The upload popup is attached to the root layout at
     * once, while the switch back runs 700 ms later on ThreadExecutor.MAIN.
     */
    public void refreshHomeOverlay() {
        //切回首页第一个tab并挂载上传视图
        if (isVisibleInPager() && UploadManager.getInstance().isUploading() && !UploadManager.getInstance().isUploadViewShown()) {
            final View contentView = getView();
            if (contentView != null) {
                ThreadExecutor.MAIN.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // These values are read when views are set up again: currentState by this
                        // fragment's setupViews, and mode by PrimaryFragment's setupViews as its
                        // starting tab index.
                        GlobalState.currentState = 1;
                        GlobalState.mode = 0;

                        if (viewPager != null) {
                            viewPager.setCurrentItem(0);

                            if (host != null && host.getFacade() != null) {
                                Bundle params = new Bundle();
                                params.putInt("extra_key_homepage_index", 1);
                                params.putInt("extra_key_primary_page_index", 0);
                                // In HomeEventListener, 507 selects bar tab 1 and, 500 ms later,
                                // passes the primary index 0 on as event 506, which
                                // PrimaryEventListener turns into selecting its tab 0 when that
                                // differs from its current index.
                                host.getFacade().onEvent(507, params);
                            }
                        }
                    }
                }, 700L);
                // The cast requires the root view with id sv_home_page_root_rl to be a
                // RelativeLayout.
                UploadManager.getInstance().setUploadView(new UploadPopupView((RelativeLayout) contentView.findViewById(R.id.sv_home_page_root_rl)));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // 5698 comes from the login started for tab id 6. Once logged in, the pager switches as
        // for id 6, and the bar gets theme 2 and current item 3; without a login nothing changes.
        if (requestCode == 5698) {
            if (UserInfoManager.isLogin()) {
                selectTab(6);

                if (tabBar != null) {
                    tabBar.applyTheme(2);
                    tabBar.setCurrentItem(3);
                }
            }
        } else if (requestCode == 5697) {
            // 5697 comes from the record entrance. After a login the waiting dialog is shown and
            // the entrance is opened again with the same arguments as openRecordPage.
            if (UserInfoManager.isLogin()) {
                if (authHelper != null) {
                    authHelper.showWaitingDialog();
                    AudioEntity audioInfo = new AudioEntity();
                    audioInfo.h5Source = "5";
                    audioInfo.isBeatPointTab = true;
                    authHelper.openRecord(1, null, audioInfo, null, 5697);
                }
            }
        } else {
            // Other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, returnIntent);
        }
    }


    /**
     * 首页事件监听
     */
    public interface HomeTabListener extends EventListener {
        public boolean isHomeTabSelected();
    }

    /**
     * 首页ViewPager适配器
     */
    private class HomePagerAdapter extends LazyFragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows pageTabs, so the tab with id 5 has no page.
            return pageTabs.size();
        }

        @Override
        protected Object createItem(ViewGroup container, int position) {
            return createFragment(container, position);
        }

        protected Fragment createFragment(ViewGroup container, int position) {
            FragTabClassifyEntity classifyEntity = pageTabs.get(position);
            Bundle bundle = new Bundle();
            // Only id 7 gets arguments, rebuilt from the current user id each time the page is
            // created; other pages get an empty Bundle.
            if (classifyEntity.getId() == 7) {
                bundle = SVMineHomeNestScrollFragment.createArguments(UserInfoManager.getUserId(), 1);
            }

            String name = classifyEntity.getFragClass().getName();
            // Instantiation by class name requires every page class to have a public no-argument
            // constructor.
            return Fragment.instantiate(getActivity(), name, bundle);
        }
    }

    /**
     * event listener (managed by facade)
     */
    public class HomeEventListener extends BasePresenter implements HomeTabListener {

        public HomeEventListener(ComponentHost container) {
            super(container);
        }

        @Override
        public boolean isHomeTabSelected() {
            // Position 1 is the page selectTab uses for tab id 3.
            return viewPager.getCurrentItem() == 1;
        }

        @Override
        public void onEvent(int eventKey, Bundle params) {
            switch (eventKey) {
                case 503:
                    // Event 503 carries a theme id in extra_key_int (0 if missing). It is applied
                    // to the bar and stored on the id-3 entity in pageTabs, so that entity keeps
                    // the last theme. Example: PrimaryFragment sends 1 for its tab id 9, and the
                    // bar and the id-3 entity both get theme 1.
                    int theme = params.getInt("extra_key_int");
                    if (tabBar != null) {
                        tabBar.applyTheme(theme);

                        //同步主题到推荐tab
                        FragTabClassifyEntity entity = HomeFragmentConfigs.findEntityById(pageTabs, 3);
                        if (entity != null) {
                            entity.setThemeId(theme);//记录theme
                        }
                    }
                    break;
                case 507:
                    // Event 507 selects a bar index, default 1. Only for index 1 is the primary
                    // page index (default 1) forwarded 500 ms later as event 506 through host.
                    int currentTabIndex = params.getInt("extra_key_homepage_index", 1);
                    if (tabBar != null) {
                        tabBar.selectTabAt(currentTabIndex);

                        if (currentTabIndex == 1) {
                            final Bundle args = new Bundle();
                            args.putInt("extra_key_int", params.getInt("extra_key_primary_page_index", 1));
                            // Posted on the pager's queue, so the forwarding runs on the UI
                            // thread.
                            viewPager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    host.onEvent(506, args);
                                }
                            }, 500L);

                        }
                    }

                    break;
            }
        }

    }

}
