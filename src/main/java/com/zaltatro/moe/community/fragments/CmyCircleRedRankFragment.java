/*
 * Hosts three hot-rank list pages in a ViewPager under a tab indicator, plus a rule link that
 * opens a web page. The entity given to newInstance travels through the arguments into initData.
 * addListeners then hands that same entity to three CommunityHotRankFragment children that differ
 * only by rank type 1, 2 and 3. addListeners needs bindViews and initData to have run first,
 * because it uses viewPager and entity. Tab changes are reported to FeedTracker by page index, and
 * the fragment's own HotRankLogic callback does nothing.
 */
package com.zaltatro.moe.community.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.base.BaseLogic;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.FeedTracker;
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter;
import com.zaltatro.moe.community.entity.CmyInfoListDetailEntity;
import com.zaltatro.moe.community.logic.HotRankLogic;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class CmyCircleRedRankFragment extends SingBaseSupportFragment {


    private MagicIndicator tabIndicator;

    /**
     * Its length of three sets both the offscreen page limit and the number of tab labels, and it
     * matches the three child pages built in addListeners.
     */
    private String[] tabTitles = new String[]{"", "", ""};

    protected TextView ruleTextView;

    private ViewPager viewPager;

    /**
     * Position in this list is the pager index: index 0 holds rank type 1 and index 2 holds rank
     * type 3.
     */
    private ArrayList<CommunityHotRankFragment> hotRankFragments;

    private CmyInfoListDetailEntity entity;


    @Override
    protected BaseLogic createLogic() {
        return createRankLogic();
    }

    public static CmyCircleRedRankFragment newInstance( CmyInfoListDetailEntity entity) {
        CmyCircleRedRankFragment fragment = new CmyCircleRedRankFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected HotRankLogic createRankLogic() {
        return new HotRankLogic(tag, this);
    }

    @Override
    protected void initData(Bundle bdl) {
        if (bdl != null) {
            entity = (CmyInfoListDetailEntity) bdl.getSerializable("");
        }
    }

    @Override
    protected void bindViews(View mRoot) {
        tabIndicator = (MagicIndicator) mRoot.findViewById(R.id.rg_title_common);
        ruleTextView = (TextView) mRoot.findViewById(R.id.red_rank_rule_tv);
        viewPager = (ViewPager) mRoot.findViewById(R.id.viewPager);
    }

    @Override
    protected void addListeners() {

        // A limit of 3 with only three pages keeps every page alive once it is created, so
        // switching tabs never rebuilds a child list.
        viewPager.setOffscreenPageLimit(tabTitles.length);

        hotRankFragments = new ArrayList<>();
        hotRankFragments.add(CommunityHotRankFragment.newInstance( entity, 1));
        hotRankFragments.add(CommunityHotRankFragment.newInstance( entity, 2));
        hotRankFragments.add(CommunityHotRankFragment.newInstance( entity, 3));


        viewPager.setAdapter(new SingViewPagerAdapter<>(getChildFragmentManager(), hotRankFragments));
        // The indicator takes its labels from tabTitles in array order, one label per page.
        MagicIndicatorHelper.setupIndicator(20, 14, getActivity(), tabIndicator, viewPager, Arrays.asList(tabTitles));
        // ViewPager does not call onPageSelected for the page shown first, so index 0 is reported
        // here by hand.
        FeedTracker.reportFeedSlideTab(String.valueOf(0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reports each newly selected page by its index, from 0 to 2.
                FeedTracker.reportFeedSlideTab(String.valueOf(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void beginAction() {
        // The listener is set in beginAction, after bindViews has found ruleTextView; the page
        // opens with the clicked view's context.
        ruleTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                H5Activity.startActivity(v.getContext(), AppConstants.PRESTIGE_URL,"",true);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_community_hot_rank2;
    }

    @Override
    protected void onReady() {

    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int i) {
    }
}
