/*
 * Shows a top tab bar over a container of child fragments, one per tab from
 * HomeFragmentConfigs.getFollowTabs(), plus a search button. shouldSelectTab handles a click: it
 * reports statistics, dispatches events 501 and 503, which HomePageFragment's listener uses to
 * restyle its bar, and calls showTabFragment to show or create the child tagged by container id
 * and tab index. currentIndex and currentTab hold the shown tab and are read by setChildVisible,
 * applyVisibility and PrimaryEventListener. Visibility from the pager and from VisibilityListener
 * passes through the pageVisible gate before it changes light mode, child hints and badges.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.badge.BadgeManager;
import com.zaltatro.fanxing.modul.mainframe.callback.VisibilityListener;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.ImageViewCompat;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchNewActivity;
import com.zaltatro.fanxing.shortvideo.utils.GlobalState;
import com.zaltatro.shortvideo.common.helper.SVLightModeHelper;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.tabs.HomeFragmentConfigs;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;

import java.util.List;

/**
 * 关注和广场tab页面
 */
public class PrimaryFragment extends BasePagerFragment implements View.OnClickListener, VisibilityListener, FragmentTabBar.OnMainTabClickListener {

    //tabs
    private List<FragTabClassifyEntity> tabs = HomeFragmentConfigs.getFollowTabs();

    //views
    private FragmentTabBar tabBar;
    /**
     * Parent of the child fragments; its id is one half of every child tag.
     */
    private View containerView;
    private ImageViewCompat searchBtn;
    /**
     * Overlay shown while tab id 9 is selected and hidden for ids 8 and 10.
     */
    private View topMark;

    /**
     * Bar index of the shown tab, starting from GlobalState.mode; it also keys the child tag in
     * setChildVisible and decides isPrimaryTabSelected.
     */
    private int currentIndex;
    /**
     * Null until a tab is picked by a click or by a login result, so the first click always counts
     * as a change in shouldSelectTab.
     */
    private FragTabClassifyEntity currentTab;

    private FacadeHolder host;
    private ComponentHost facade;

    private Handler mainHandler;

    /** Whether the main pager shows this page as its current one. */
    private boolean pageVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化
        mainHandler = new Handler(Looper.getMainLooper());
        // Requires the context to be a FacadeHolder whose facade is non-null.
        host = (FacadeHolder) getContext();
        facade = host.getFacade();
        facade.providePresenter(new PrimaryEventListener(facade));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dk_primary_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        // Badges are refreshed when the view is created, and again in trackRectUpdate each time
        // the page becomes visible.
        BadgeManager.getInstance().refreshIfLoggedIn();//刷新小红点
    }

    private void setupViews(View contentView) {
        //设置透明通知栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusStub = contentView.findViewById(R.id.dk_status_bar_stub);
            int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
            if (statusBarHeight > 0) {
                // The cast requires the stub's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusStub.getLayoutParams();
                params.height = statusBarHeight;
                statusStub.setLayoutParams(params);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }


        // GlobalState.mode, which HomePageFragment's refreshHomeOverlay sets to 0, chooses the
        // starting tab index.
        currentIndex = GlobalState.mode;//初始化
        containerView = contentView.findViewById(R.id.dk_primary_fragment_container);
        topMark = contentView.findViewById(R.id.dk_top_black_mark);

        //tabbar
        tabBar = contentView.findViewById(R.id.dk_primary_top_tabbar);
        tabBar.setOnMainTabClick(this);
        tabBar.setIndicateBg(R.drawable.dk_primary_tab_indicator_selector);
        tabBar.setupTabBar(tabs);
        tabBar.setCurrentItem(currentIndex);
        tabBar.selectTabAt(currentIndex);


        //右上角放大镜
        searchBtn = contentView.findViewById(R.id.dk_primary_top_tabbar_right_iv);
        searchBtn.setOnClickListener(this);

    }

    @Override
    public void onFragmentVisible() {
        // Pager visibility goes through applyVisibility, which ignores it while pageVisible is
        // false.
        applyVisibility(true);
    }

    @Override
    public void onFragmentInvisible() {
        applyVisibility(false);
    }

    /**
     * pageVisible is raised before applying and lowered only afterwards, so both showing and
     * hiding pass the gate. Example: visible=false while pageVisible is true runs
     * applyVisibility(false), which turns light mode on, hides the child and dismisses badge
     * focus, and only then sets pageVisible to false.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            pageVisible = true;
        }
        applyVisibility(visible);
        pageVisible = visible;
    }

    /**
     * Does nothing unless pageVisible. Light mode is set to the inverse of visible, while child
     * hints and badges follow visible. While tab id 9 is current, event 501 is sent with true on
     * both showing and hiding.
     */
    private void applyVisibility(boolean visible) {
        if (pageVisible) {
            //适配light mode
            SVLightModeHelper.setLightMode(getActivity(), !visible);

            //顶级页面setUserVisibleHint
            setChildVisible(visible);

            trackRectUpdate(visible);//更新角标

            if(currentTab != null && currentTab.getId() == 9){
                Bundle params = new Bundle();
                params.putBoolean("extra_key_boolean", true);
                host.dispatchEvent(501, params);
            }
        }
    }

    /**
     * 更新角标状态
     */
    private void trackRectUpdate(boolean visible) {
        // Hiding update_sv_main_rect here also decides the value HomePageFragment reports for its
        // id-3 tab click ("1" once hidden).
        if (visible) {
            BadgeManager.getInstance().refreshIfLoggedIn();
            BadgeManager.getInstance().hide("update_sv_main_rect");
        } else {
            BadgeManager.getInstance().dismissFocus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);//清除队列消息
        }
        // Badge focus is dismissed on destroy as well as on hiding.
        BadgeManager.getInstance().dismissFocus();
    }

    private void setChildVisible(boolean visible) {
        if (containerView == null) {
            return;
        }
        FragmentManager childFragmentManager = getChildFragmentManager();
        // Uses the same tag scheme as showTabFragment, so only the child for currentIndex is
        // reached, and nothing happens before that child has been added.
        Fragment fragment = childFragmentManager.findFragmentByTag(makeFragmentName(containerView.getId(), currentIndex));//父容器id + 子Fragment index
        if (fragment != null) {
            fragment.setUserVisibleHint(visible);
        }
    }

    /**
     * Shows the child tagged by container id and index, creating it from clasz with fragment_index
     * set when it is absent, and hides all other children in the same transaction. Index 1 gets a
     * different search icon.
     */
    public void showTabFragment(View container, Class clasz, int index) {
        if (searchBtn != null) {
            //设置按鈕背景
            if (index == 1) {
                searchBtn.setImageResource(R.drawable.dk_search_topbar_icon);
            } else {
                searchBtn.setImageResource(R.drawable.dk_pub_topbat_icon_search01_40x40);
            }
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        String fragmentTag = makeFragmentName(container.getId(), index);
        Fragment current = getChildFragmentManager().findFragmentByTag(fragmentTag);
        if (current != null) {//如果存在, 直接显示
            transaction.show(current);
            // A reused child gets its visible hint directly; a newly created one gets no hint call
            // here.
            current.setUserVisibleHint(true);
        } else {
            Bundle params = new Bundle();
            params.putInt("fragment_index", index);
            // Fragment.instantiate needs a public no-argument constructor on clasz.
            current = Fragment.instantiate(getContext(), clasz.getName(), params);
            transaction.add(container.getId(), current, fragmentTag);
        }

        //隐藏其余fragment
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                // Every child whose tag differs from the shown one is hidden and given a false
                // visible hint.
                if (!fragment.getTag().equals(current.getTag())) {//非当前显示的fragment，则隐藏
                    transaction.hide(fragment);
                    fragment.setUserVisibleHint(false);
                }
            }
        }
        // commitAllowingStateLoss lets the switch run even after state was saved, at the cost of
        // that change missing from the saved state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // 6000 comes from the login started for tab id 8. Logged in with RESULT_OK, the fragment
        // switches to index 0 showing FollowPageFragment, styles the bar for id 8 and sends the
        // same 501 false and 503 theme 2 as a logged-in click on id 8. Logged in without RESULT_OK
        // nothing changes. Not logged in, the bar falls back to index 1 when index 0 is current.
        if (requestCode == 6000) {//关注页面->登陆
            if (UserInfoManager.isLogin()) {
                if (resultCode == Activity.RESULT_OK) {//关注登陆成功
                    currentIndex = 0;

                    //切换fragment到关注
                    currentTab = HomeFragmentConfigs.findEntityById(tabs, 8);
                    showTabFragment(containerView, FollowPageFragment.class, currentIndex);
                    tabBar.applyEntityTheme(currentTab);
                    tabBar.selectEntity(currentTab);

                    Bundle args = new Bundle();
                    args.putBoolean("extra_key_boolean", false);
                    host.dispatchEvent(501, args);

                    //通知首页切换tab主题
                    Bundle params = new Bundle();
                    params.putInt("extra_key_int", 2);
                    host.dispatchEvent(503, params);

                    topMark.setVisibility(View.GONE);
                }
            } else {//关闭登陆页面
                if (currentIndex == 0) {
                    currentIndex = 1;
                    tabBar.setCurrentItem(currentIndex);
                    tabBar.selectTabAt(currentIndex);
                }
            }
        }
    }

    @Override
    public boolean shouldSelectTab(FragTabClassifyEntity clickedTab, int tabIndex) {
        // Work is done only when the clicked tab differs from currentTab; clicking the current tab
        // returns true with no change.
        if (currentTab == null || currentTab.getId() != clickedTab.getId()) {

            if (clickedTab.getId() == 8) {

                //统计-关注点击
                StatisticsReporter.onEvent("dk_focus_click");
                if (BadgeManager.getInstance().isShown("sv_focus")) {
                    //统计-关注更新
                    StatisticsReporter.onEvent("dk_focus_click_new_video");
                } else {
                    //统计-关注无更新
                    StatisticsReporter.onEvent("dk_focus_click_no_video");
                }

                // Returning false keeps the bar's selection while login runs; its result arrives
                // in onActivityResult with code 6000.
                if (!UserInfoManager.isLogin()) {//未登陆点击关注页面, 拉起登陆框, 当前Tab不变
                    ActivityHelper.startLoginForFragmentResult(this, 6000);
                    return false;
                } else {
                    Bundle args = new Bundle();
                    args.putBoolean("extra_key_boolean", false);
                    host.dispatchEvent(501, args);

                    Bundle params = new Bundle();
                    params.putInt("extra_key_int", 2);
                    host.dispatchEvent(503, params);//notify top-level container


                    topMark.setVisibility(View.GONE);//隐藏顶部遮罩

                    //隐藏小红点
                    BadgeManager.getInstance().hide("sv_focus");
                }
            } else if (clickedTab.getId() == 9) {
                // Tab id 9 sends 501 true and theme 1 and shows the top overlay; ids 8 and 10 send
                // 501 false and theme 2 and hide it.
                Bundle args = new Bundle();
                args.putBoolean("extra_key_boolean", true);
                host.dispatchEvent(501, args);

                //切换主题
                Bundle params = new Bundle();
                params.putInt("extra_key_int", 1);
                host.dispatchEvent(503, params);

                topMark.setVisibility(View.VISIBLE);//显示顶部遮罩
            } else if (clickedTab.getId() == 10) {
                Bundle args = new Bundle();
                args.putBoolean("extra_key_boolean", false);
                host.dispatchEvent(501, args);

                //切换主题
                Bundle params = new Bundle();
                params.putInt("extra_key_int", 2);
                host.dispatchEvent(503, params);//notify top-level container

                StatisticsReporter.onEvent("dk_topic_click");

                topMark.setVisibility(View.GONE);//隐藏顶部遮罩

                StatisticsReporter.onEvent("dk_city_click");
            }

            //更新变量
            currentTab = clickedTab;
            currentIndex = tabIndex;
            showTabFragment(containerView, clickedTab.getFragClass(), tabIndex);
            return true;
        }
        return true;
    }

    @Override
    public void onTabDoubleTap(FragTabClassifyEntity clickedTab) {
        // Without a network a toast is shown instead of dispatching event 502; hostActivity comes
        // from the base class.
        if (DeviceUtil.isNetworkAvailable(hostActivity)) {
            Bundle params = new Bundle();
            params.putString("extra_key_string", clickedTab.getFragClass().getName());
            host.dispatchEvent(502, params);//分发到子容器
        } else {
            ToastUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.fx_network_error_off));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search button opens SVSearchNewActivity; other views are ignored.
        if (v.getId() == R.id.dk_primary_top_tabbar_right_iv) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SVSearchNewActivity.class);
            startActivity(intent);

            //埋点
            StatisticsReporter.onEvent("dk_home_search_click_success");
        }
    }

    /**
     * 顶级容器事件监听
     */
    public class PrimaryEventListener extends BasePresenter implements PrimaryTabListener {

        public PrimaryEventListener(ComponentHost container) {
            super(container);
        }

        @Override
        public boolean isPrimaryTabSelected() {
            // Index 1 is also the index whose search icon differs and the one the bar falls back
            // to after a cancelled login.
            return currentIndex == 1;
        }

        @Override
        public void onEvent(int eventKey, Bundle params) {
            switch (eventKey) {
                case 506:
                    // Event 506 selects a bar index (default 1) only when it differs from
                    // currentIndex. HomePageFragment sends 1 when its tab id 3 is chosen, and
                    // passes on the primary index carried by event 507.
                    int tab = params.getInt("extra_key_int", 1);
                    if (tab != currentIndex) {
                        tabBar.selectTabAt(tab);
                    }
                    break;
            }
        }

    }

    public interface PrimaryTabListener extends EventListener {

        boolean isPrimaryTabSelected();
    }

}
