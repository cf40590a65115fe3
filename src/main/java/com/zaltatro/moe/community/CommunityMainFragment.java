/*
 * Hosts a two-page `ViewPager`, with `CommunityFcousFragment` at index 0 and
 * `DistrictHotPlateFragment` at index 1, tied to a `MagicIndicator`. It opens on page 1 and
 * returns there after logout. The help button is reused as a search button that opens
 * `SearchPlateActivity`. Each page selection reports an analytics event and moves focus to the
 * indicator, which `onResume` also does before scheduling the rating guide. The fragment has no
 * logic of its own: `createLogic` returns null and `onLogicCallback` does nothing.
 */
package com.zaltatro.moe.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ListTracker2;
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.district.ui.DistrictHotPlateFragment;
import com.zaltatro.moe.ratingguide.RatingGuideManager;
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class CommunityMainFragment extends SingBaseSupportFragment {
	private ViewPager viewPager;
	private MagicIndicator magicIndicator;
	private DistrictHotPlateFragment districtFragment;
	private CommunityFcousFragment fcousFragment;
	private ArrayList<Fragment> fragments;
	/**
	 * One title per page, passed to the indicator setup alongside the pager.
	 */
	private String[] tabTitles = new String[] { "", "" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_community_main, container, false);
		ScreenUtils.adaptView(view);
		return view;
	}

	@Override
	protected BaseLogic createLogic() {
		// Returns null through the `createLogicOrNull` hook, so no logic callbacks reach this
		// fragment.
		return createLogicOrNull();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void bindViews(View view) {
		// `backButton` and `helpButton` are inherited fields. They are bound here and configured
		// in `initViews`.
		backButton = (ImageView) view.findViewById(R.id.title_back_btn);
		helpButton = (ImageView) view.findViewById(R.id.video_profile_btn);
		magicIndicator = (MagicIndicator) view.findViewById(R.id.rg_title_common);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
	}

	/**
	 * Returns -1 until `bindViews` has set `viewPager`.
	 */
	public int getCurrentPosition() {
		if (viewPager != null) {
			return viewPager.getCurrentItem();
		} else {
			return -1;
		}
	}

	@Override
	protected void onReady() {
	}

	@Override
	protected void initViews() {
		backButton.setVisibility(View.GONE);
		backButton.setOnClickListener(null);
		helpButton.setImageResource(R.drawable.search_sm_icon);
		// A limit of 3 is more than the two pages, so both child fragments stay alive while
		// switching.
		viewPager.setOffscreenPageLimit(3);
		fragments = new ArrayList<>();
		fcousFragment = new CommunityFcousFragment();
		districtFragment = DistrictHotPlateFragment.newInstance();
		// The order of additions fixes the page indexes: 0 is the focus list and 1 is the district
		// list.
		fragments.add(fcousFragment);
		fragments.add(districtFragment);
		viewPager.setAdapter(new SingViewPagerAdapter(getChildFragmentManager(), fragments));
		MagicIndicatorHelper.setupIndicator(26,14, getActivity(), magicIndicator, viewPager, Arrays.asList(tabTitles));
		// Starts on the district page rather than the first page.
		viewPager.setCurrentItem(1);
	}
	
	@Override
	public void onLoginSuccess() {
		super.onLoginSuccess();
	}
	
	@Override
	public void onLogoutSuccess() {
		super.onLogoutSuccess();
		// Logging out sends the user back to the district page.
		viewPager.setCurrentItem(1);
	}

	@Override
	protected void beginAction() {
	}

	@Override
	public void onLogicCallback(UIGeter geter, int code) {
	}

	@Override
	protected void addListeners() {
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListTracker2.reportListItemClick("0");
				Intent intent = new Intent(getActivity(), SearchPlateActivity.class);
				startActivity(intent);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	// Focus is moved to the indicator on every page change before the analytics call.
            	updateIndicatorFocus();
            	
            	// Page 0 reports a filter click and page 1 a sort click. No other positions exist.
            	if(position == 0) {
            		ListTracker2.reportListFilterClick();
            	}else if(position == 1) {
            		ListTracker2.reportListSortClick();
            	}
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateIndicatorFocus();
		RatingGuideManager.INSTANCE.scheduleShow(getActivity());
	}
	
	/**
	 * The indicator must be focusable in touch mode for `requestFocus` to take effect.
	 */
	private void updateIndicatorFocus() {
		magicIndicator.setFocusableInTouchMode(true);
		magicIndicator.requestFocus();
	}

	/**
	 * The only source of this fragment's logic. It returns null here, and a subclass may override
	 * it.
	 */
	protected ListJsonParser createLogicOrNull() {
		return null;
	}
}
