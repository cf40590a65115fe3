/*
 * Home screen host that pages between a SelfCareFragment and a SelfRecFragment in one ViewPager,
 * with two MagicIndicator tab bars, two search bars and two title layouts driven by the same
 * pager. Page selection, scroll offset and switchTab decide which title layout is visible and how
 * opaque the top banner is, while tabState and suppressTabSwitch remember the mode set from
 * outside. setTopics feeds a search hint that rotates every five seconds and also decides what a
 * search tap opens. Guide dialogs are checked on each resume and once more three minutes after
 * creation, and a BannerColorBitmapEntity event sets the banner's background image and tint.
 */
package com.zaltatro.moe.self.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.analytics.HomeTracker;
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.image.ImageLoaderManager;
import com.zaltatro.moe.me.util.FirstTaskGuideManager;
import com.zaltatro.moe.ratingguide.RatingGuideManager;
import com.zaltatro.moe.self.entity.BannerColorBitmapEntity;
import com.zaltatro.moe.self.entity.IndexEntity;
import com.zaltatro.moe.widget.ZQImageViewRoundOval;
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Description 首页
 *
 */
public class SelfMoeFragment extends SingBaseSupportFragment {

    private ViewPager viewPager;
    private MagicIndicator tabIndicator;
    private MagicIndicator tabIndicator2;
    private ImageView bgCover;
    private View bgCoverLayout;
    private TextView tipsText;
    private PopupWindow guidePopup;
    private TextView tipsText2;
    private ZQImageViewRoundOval bgImage;
    private RelativeLayout topBannerLayout;
    private View searchLayout;
    private View searchLayout2;
    private View titleLayout;
    private View titleLayout2;
    private ArrayList<IndexEntity.Topic> topics;
    private static final String[] TAB_TITLES = {"关注", "推荐"};
    private List<String> tabTitles = Arrays.asList(TAB_TITLES);
    private ArrayList<Fragment> fragments;

    private SelfCareFragment careFragment;
    private SelfRecFragment recFragment;
    /**
     * Top banner height in pixels, computed in initData and applied in addListeners.
     */
    private int bannerHeight;
    /**
     * Last alpha set by setTitleAlpha, never below 0.2 once set; it is reapplied to titleLayout
     * when page 1 is selected while tabState is 1.
     */
    private float titleAlpha;
    /**
     * When true, page selection leaves title layout visibility and alpha alone; it is set through
     * setSuppressTabSwitch.
     */
    boolean suppressTabSwitch;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //点击搜索栏
            HomeTracker.reportHomeNoticeClick();
            // topicCount is 0 unless the last setTopics call got a non-empty list. Otherwise, search
            // opens with the topic currently shown in the hint.
            if (topicCount == 0) {
                AppNavigator.openSearch(getActivity());
            } else {
                AppNavigator.openSearchBySubject(getActivity(), topics.get(topicIndex % topicCount).getName());
            }
        }
    };

    /**
     * Never reset by setTopics, so after a new list the rotation resumes from the old index modulo
     * the new count.
     */
    private int topicIndex = 0;
    private int topicCount = 0;
    /**
     * Advances the hint to the next topic, wrapping with modulo: with 3 topics, topicIndex 1, 2, 3
     * shows items 1, 2, 0.
     */
    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            topicIndex++;
            tipsText.setText(topics.get(topicIndex % topicCount).getName());
            tipsText2.setText(topics.get(topicIndex % topicCount).getName());
            // Reposts itself every 5000 ms until onDestroyView or an empty setTopics removes it
            // from tipsText.
            tipsText.postDelayed(this, 5000);
        }
    };
    /**
     * Current top mode: 1 hides the banner and shows titleLayout, 2 shows the banner and
     * titleLayout2. It starts at 2 and changes only through switchTab.
     */
    private int tabState = 2;


    /**
     * Runs three minutes after onCreate on the application's main handler. Eligibility is checked
     * again at run time, and onDestroy removes the runnable if it is still pending.
     */
    Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            if (FirstTaskGuideManager.isCareDialogEligible()) {
                FirstTaskGuideManager.showCareUserDialog(getActivity(), getLifecycle());
            }
        }
    };

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Resets the guide visit counter that checkAndShowGuide increments on each resume while
        // the guide is enabled.
        FirstTaskGuideManager.setPageVisitCount(0);

        //3分钟延迟打开关注提示
        MyApplication.getInstance().mainHandler.postDelayed(guideRunnable,3 * 60 * 1000);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_music_library, container, false);
        ScreenUtils.fitStatusBar(contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tipsText != null) {
            tipsText.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().mainHandler.removeCallbacks(guideRunnable);
    }


    protected ListJsonParser createPresenter() {
        return new ListJsonParser("MusicLibraryFragment", this);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Banner height is the screen width minus 13 dp margins on both sides, divided by 2.35 and
        // truncated, plus three 20 dp steps. If dpToPx gives 39 px for 13 dp and 60 px for 20 dp,
        // a 1080 px screen yields (1080 - 78) / 2.35 = 426, plus 180, so 606 px.
        double width = (ScreenUtils.getScreenWidth(getContext()) - DimenUtils.dpToPx(getContext(), 13.0F) * 2);
        bannerHeight = (int) (width / 2.35) + DimenUtils.dpToPx(getContext(), 20.0F) * 3;

    }

    @Override
    protected void bindViews(View contentView) {
        if (contentView == null) return;
        viewPager = (ViewPager) contentView.findViewById(R.id.vp_music_lib);
        tabIndicator = (MagicIndicator) contentView.findViewById(R.id.rg_title_common);
        bgCoverLayout = contentView.findViewById(R.id.top_bg_cover_layout);

        tabIndicator2 = (MagicIndicator) contentView.findViewById(R.id.rg_title_common2);

        bgImage = (ZQImageViewRoundOval) contentView.findViewById(R.id.moe_home_bg_one);
        topBannerLayout = (RelativeLayout) contentView.findViewById(R.id.topBannerLayout);
        bgCover = (ImageView) contentView.findViewById(R.id.top_bg_cover);
        tipsText = (TextView) contentView.findViewById(R.id.tips_tv);

        tipsText2 = (TextView) contentView.findViewById(R.id.tips_tv2);

        searchLayout = contentView.findViewById(R.id.search_layout);
        searchLayout2 = contentView.findViewById(R.id.search_layout2);
        titleLayout = contentView.findViewById(R.id.title_layout);
        titleLayout2 = contentView.findViewById(R.id.title_layout2);
    }

    @Override
    protected void addListeners() {
        bgImage.setType(3);
        // Relies on bindViews and initData having run, since it sizes topBannerLayout to
        // bannerHeight.
        topBannerLayout.getLayoutParams().height = bannerHeight;

        // Both indicators are bound to the same pager and titles, so either bar tracks the current
        // page; only the second one gets explicit color resources.
        MagicIndicatorHelper.setupIndicatorWithColorIds(26, 14, 8, 0, 0, getActivity(), tabIndicator, viewPager, tabTitles, null);
        MagicIndicatorHelper.setupIndicatorWithAdjust(R.color.b_color_t4, R.color.b_color_t4, R.color.b_color_t4, 26, 14, 8, 0, 0, getActivity(), tabIndicator2, viewPager, tabTitles, null);

        fragments = new ArrayList<>();

        careFragment = SelfCareFragment.newInstance();

        recFragment = SelfRecFragment.newInstance();

        fragments.add(careFragment);
        fragments.add(recFragment);

        requestIndicatorFocus();

        viewPager.setAdapter(new SingViewPagerAdapter<Fragment>(getChildFragmentManager(), fragments));
        // A limit of 2 keeps both child fragments alive while the other page is showing.
        viewPager.setOffscreenPageLimit(fragments.size());

    }

    @Override
    protected void onReady() {
        // ViewPager clamps indices past the last page, so with two pages this selects index 1, the
        // SelfRecFragment page.
        viewPager.setCurrentItem(2);
    }

    @Override
    protected void beginAction() {
        // Both search bars share clickListener; setupPageChangeListener also sets the starting
        // title layout visibility.
        searchLayout.setOnClickListener(clickListener);
        searchLayout2.setOnClickListener(clickListener);
        setupPageChangeListener();
    }

    /**
     * 热词
     */
    public void setTopics(ArrayList<IndexEntity.Topic> list) {
        // A null or empty list stops rotation, sets topicCount to 0 so a tap opens plain search,
        // and shows the default hint.
        if (list == null || list.size() == 0) {
            tipsText.removeCallbacks(scrollRunnable);
            topicCount = 0;
            tipsText.setText("搜索用户，贴子");
            tipsText2.setText("搜索用户，贴子");
        } else {
            topics = list;
            topicCount = list.size();
            tipsText.setText(list.get(0).getName());
            tipsText2.setText(list.get(0).getName());
            // Removing before posting keeps a single pending rotation however often setTopics is
            // called.
            tipsText.removeCallbacks(scrollRunnable);
            tipsText.postDelayed(scrollRunnable, 5000);

        }
    }

    public void setTitleAlpha(float alpha) {
        // Only acts while page index 1 is showing; values below 0.2 are raised to 0.2, so 0.05
        // becomes 0.2 and 0.6 stays 0.6.
        if (viewPager.getCurrentItem() == 1) {
            if (alpha < 0.2) {
                alpha = 0.2f;
            }
            topBannerLayout.setAlpha(alpha);
            titleLayout.setAlpha(alpha);
            titleLayout2.setAlpha(alpha);
            this.titleAlpha = alpha;
        }
    }

    public void setSuppressTabSwitch(boolean suppressTabSwitch){
        this.suppressTabSwitch = suppressTabSwitch;
        // Turning suppression on also forces mode 1; turning it off leaves the current mode as it
        // is.
        if (suppressTabSwitch) {
            switchTab(1);
        }
    }

    public void switchTab(int position) {
        // Repeating the current mode does nothing, and values other than 1 or 2 are ignored.
        if (tabState == position) {
            return;
        }
        if (position == 1) {
            tabState = position;
            topBannerLayout.setVisibility(View.INVISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            titleLayout2.setVisibility(View.INVISIBLE);
            lastTab = 1;
            onTabChanged();
        } else if (position == 2) {
            tabState = position;
            topBannerLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.INVISIBLE);
            titleLayout2.setVisibility(View.VISIBLE);
            lastTab = 2;
            onTabChanged();
        }
    }

    public void dismissPopup() {
        // Clearing guidePopup lets checkAndShowGuide create a new send-post popup on a later
        // resume.
        if (guidePopup != null && guidePopup.isShowing()) {
            guidePopup.dismiss();
            guidePopup = null;
        }
    }

    private void setupPageChangeListener() {
        titleLayout.setVisibility(View.INVISIBLE);
        titleLayout2.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 to 1 as the pager moves from position toward
                // position+1, so dragging from page 0 to page 1 fades the banner in. An offset of
                // 0 pixels, as when a page settles, leaves the alpha as it is.
                if (positionOffsetPixels > 0) {
                    topBannerLayout.setAlpha(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 hides the banner and shows titleLayout fully opaque unless suppressed,
                // then pauses the recommend adapter.
                if (position == 0) {
                    if(!suppressTabSwitch){
                        topBannerLayout.setAlpha(0);
                        titleLayout.setVisibility(View.VISIBLE);
                        titleLayout2.setVisibility(View.INVISIBLE);
                        titleLayout.setAlpha(1);
                    }

                    requestIndicatorFocus();
                    HomeTracker.reportHomeBannerClick();
                    pauseRecommend();
                    lastTab = 1;
                    onTabChanged();
                } else if (position == 1) {
                    if(!suppressTabSwitch){
                        if (tabState == 1) {
                            titleLayout.setVisibility(View.VISIBLE);
                            titleLayout2.setVisibility(View.INVISIBLE);
                            titleLayout.setAlpha(titleAlpha); //恢复之前记录的透明度
                            lastTab = 1;
                            onTabChanged();
                        } else if (tabState == 2) {
                            titleLayout.setVisibility(View.INVISIBLE);
                            titleLayout2.setVisibility(View.VISIBLE);
                            lastTab = 2;
                            onTabChanged();
                        }
                    }

                    HomeTracker.reportHomeSearchClick();
                    resumeRecommend();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // The guide is enabled only when the host is MainActivity and that activity reports its
        // first tab; otherwise setGuideEnabled is not called here.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            FirstTaskGuideManager.setGuideEnabled(((MainActivity) getActivity()).isFirstTab());
        }
        checkAndShowGuide();

        RatingGuideManager.INSTANCE.scheduleShow(getActivity());
    }

    private void checkAndShowGuide() {
        // Order of preference: the care-user dialog, then the send-post popup anchored on
        // MainActivity's tab_mid_btn, then the sign dialog. While guidePopup is set and the popup
        // is eligible, no new popup is created and the sign dialog is skipped too.
        if (!FirstTaskGuideManager.getGuideEnabled()) {
            return;
        }
        FirstTaskGuideManager.incrementPageVisitCount();
        if (FirstTaskGuideManager.isCareDialogEligible()) {
            FirstTaskGuideManager.showCareUserDialog(getActivity(), getLifecycle());
        } else {
            if (getActivity() != null && getActivity() instanceof MainActivity && FirstTaskGuideManager.isSendPostGuideEligible(((MainActivity) getActivity()).tab_mid_btn)) {
                if (guidePopup == null) {
                    guidePopup = FirstTaskGuideManager.showSendPostGuide(((MainActivity) getActivity()).tab_mid_btn, getActivity());
                }
            } else {
                FirstTaskGuideManager.showSignDialog(getLifecycle(), getActivity());
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Disabling here keeps checkAndShowGuide inactive until onResume enables the guide again
        // for the first tab.
        FirstTaskGuideManager.setGuideEnabled(false);

        pauseRecommend();
    }

    public void pauseRecommend() {
        if (recFragment != null) {
            recFragment.pauseAdapter();
        }
    }

    public void resumeRecommend() {
        if (recFragment != null) {
            // Resumes only while page 1 is current, so calls made while page 0 is showing leave
            // the recommend adapter paused.
            if (viewPager.getCurrentItem() == 1) {
                recFragment.resumeAdapter();
            }
        }
    }


    private void requestIndicatorFocus() {
        //要使focus能够获得，需要做2件事，1是设置focusmode成可获取的，2 是获取支持是否支持focus
        tabIndicator.setFocusableInTouchMode(true);
        tabIndicator.requestFocus();
    }

    private int lastTab = 2;

    public void onTabChanged() {
    }

    public void onEventMainThread(BannerColorBitmapEntity entity) {
        // The cover layout and background image are made visible first, even when the entity or
        // its image URL is empty.
        if (bgCoverLayout.getVisibility() != View.VISIBLE) {
            bgCoverLayout.setVisibility(View.VISIBLE);
        }
        if (bgImage.getVisibility() != View.VISIBLE) {
            bgImage.setVisibility(View.VISIBLE);
        }
        if (entity == null || TextUtils.isEmpty(entity.getImgUrl())) {
            return;
        }

        ImageLoaderManager.getInstance().displayImage(String.valueOf(entity.getImgUrl()), bgImage);
        // Compares with intValue rather than the Integer objects, so equal colors match even when
        // they are different objects. The no-data color hides the tint overlay; any other color is
        // applied as a color filter.
        if (entity.getColor().intValue() == BannerColorBitmapEntity.COLOR_NOT_DATA.intValue()) {
            //不要颜色
            bgCover.setVisibility(View.GONE);
        } else {
            bgCover.setVisibility(View.VISIBLE);
            bgCover.setColorFilter(entity.getColor());
        }
    }

    @Override
    public void onLogicCallback(UIGeter geter, int eventId) {
    }


}
