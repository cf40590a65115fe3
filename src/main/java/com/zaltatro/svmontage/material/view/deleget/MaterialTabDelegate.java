/*
 * Builds a three-tab material browser: a ViewPager of fragments with a MagicIndicator tab strip
 * above it. Each tab fragment gets the shared SegmentSelectionModel and its own
 * MaterialPlayerView, and only the first also gets the presenter as its selection listener. Apart
 * from the tabs, showCatalog puts a category fragment into an overlay container, and hideCatalog
 * and isCatalogShown hide it and report whether it is visible. The model and presenter are
 * captured when fragments are created, which sets the required order of bindModel, setPresenter
 * and attachView.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.common.widget.SwipeViewPage;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.MaterialSelectContract;
import com.zaltatro.svmontage.material.contract.SegmentSelectionModel;
import com.zaltatro.svmontage.material.view.fragment.AbsMaterialFragment;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabDelegate extends BaseDelegate implements MaterialSelectContract.MaterialSelectView {
    private AbsMaterialFragment currentFragment;
    private SwipeViewPage viewPager;
    /**
     * Parallel to tabTitles: title i labels page i. Both lists are filled only by initFragments,
     * which appends, so a second attachView would double the tabs.
     */
    private List<AbsMaterialFragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private FragmentStatePagerAdapter pagerAdapter;
    private SegmentSelectionModel selectionModel;
    private FrameLayout container;
    private View materialLayout;
    /**
     * Holds the presenter cast from setPresenter; it is handed only to the first tab's fragment.
     */
    private MaterialSelectContract.Presenter tabListener;

    public MaterialTabDelegate(Activity activity) {
        super(activity);
    }

    private void initFragments() {
        tabTitles.add("精选素材");
        tabTitles.add("我喜欢的");
        tabTitles.add("我的作品");
        AbsMaterialFragment recommendFragment = AbsMaterialFragment.newInstance(AbsMaterialFragment.IMaterialType.RECOMMEND);
        recommendFragment.setSelectionModel(selectionModel);
        recommendFragment.setPlayerView(new MaterialPlayerView(getContext()));
        // Of the three tab fragments, only the first receives a selection listener.
        recommendFragment.setSelectionListener(tabListener);
        fragments.add(recommendFragment);
        AbsMaterialFragment likeFragment = AbsMaterialFragment.newInstance(AbsMaterialFragment.IMaterialType.LIKE);
        likeFragment.setSelectionModel(selectionModel);
        likeFragment.setPlayerView(new MaterialPlayerView(getContext()));
        fragments.add(likeFragment);
        AbsMaterialFragment mineFragment = AbsMaterialFragment.newInstance(AbsMaterialFragment.IMaterialType.MINE);
        mineFragment.setSelectionModel(selectionModel);
        mineFragment.setPlayerView(new MaterialPlayerView(getContext()));
        fragments.add(mineFragment);
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        // bindModel and setPresenter must come before this, because the fragments capture
        // selectionModel and tabListener when they are created. initFragments must precede the
        // indicator and pager setup, which read tabTitles and fragments.
        initFragments();
        bindViews(rootView);
        setupMagicIndicator(rootView);
        setupViewPager();
    }

    private void bindViews(View rootView) {
        container = rootView.findViewById(R.id.fl_container);
        materialLayout = rootView.findViewById(R.id.ll_material_layout);
        viewPager = rootView.findViewById(R.id.vp);
    }

    private void setupViewPager() {
        // The context is cast to FragmentActivity, so the host activity must be one.
        pagerAdapter = new MaterialPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With the limit equal to the page count, three here, every page stays within the
        // offscreen range and none is destroyed while switching tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setCurrentItem(0);
    }

    @Override
    public void bindModel(SegmentSelectionModel model) {
        this.selectionModel = model;
    }

    @Override
    public void showCatalog(int categoryId) {
        // Every call builds a new catalog fragment for categoryId and replaces whatever the
        // container held; commitAllowingStateLoss lets the commit go through even after the
        // activity's state is saved.
        container.setVisibility(View.VISIBLE);
        currentFragment = AbsMaterialFragment.newInstanceWithCatalog(AbsMaterialFragment.IMaterialType.MORE, categoryId);
        currentFragment.setSelectionModel(selectionModel);
        currentFragment.setPlayerView(new MaterialPlayerView(getContext()));
        ((FragmentActivity) getActivity()).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, currentFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void hideCatalog() {
        // Hiding only makes the container invisible; the transaction below puts the same catalog
        // fragment instance back into the container rather than removing it.
        container.setVisibility(View.INVISIBLE);
        if (currentFragment != null) {
            ((FragmentActivity) getActivity()).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_container, currentFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * isShown is true only when the container and all its ancestors are visible, so hiding the
     * overlay makes this false.
     */
    @Override
    public boolean isCatalogShown() {
        return container.isShown();
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public boolean isAlive() {
        return !isHostInvalid();
    }

    @Override
    public void setPresenter(FrameStateRestorer presenter) {
        this.tabListener = (MaterialSelectContract.Presenter) presenter;
    }

    private void setupMagicIndicator(View rootView) {
        MagicIndicator magicIndicator = rootView.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode spreads the titles across the full width, and getTitleWeight gives each
        // title an equal share.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            // Converted from dp once when the adapter is created; for example, 20 dp at a density
            // of 2 becomes 40 px.
            int indicatorLineWidth = DisplayUtils.dip2px(AppContext.getContext(), 20);
            int indicatorLineHeight = DisplayUtils.dip2px(AppContext.getContext(), 3);
            int indicatorYOffset = DisplayUtils.dip2px(AppContext.getContext(), 4.5f);

            @Override
            public int getCount() {
                // The strip counts tabTitles while the pager counts fragments, and the two agree
                // because initFragments adds three of each.
                return tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(tabTitles.get(index));
                simplePagerTitleView.setNormalTextSize(14);
                simplePagerTitleView.setNormalColor(Color.parseColor("#4d1f1f1f"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#1F1F1F"));
                simplePagerTitleView.setSelectedBold(true);
                // A tap moves the pager, and the ViewPagerHelper binding below moves the strip
                // when the user swipes.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setColors(Color.parseColor("#ffffdd22"));
                indicator.setLineWidth(indicatorLineWidth);
                indicator.setLineHeight(indicatorLineHeight);
                // The corner radius equals the line height, so the indicator bar has fully rounded
                // ends.
                indicator.setRoundRadius(indicatorLineHeight);
                indicator.setYOffset(indicatorYOffset);
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1f;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The binding keeps the strip's selected tab in step with the pager's page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Static, so it keeps no reference to the delegate; it serves pages from the same list that
     * initFragments filled.
     */
    private static class MaterialPagerAdapter extends FragmentStatePagerAdapter {
        private List<AbsMaterialFragment> fragments;

        public MaterialPagerAdapter(FragmentManager fm, List<AbsMaterialFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for that page instead of creating a new one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
