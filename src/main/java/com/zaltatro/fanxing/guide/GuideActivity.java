/*
 * Shows a swipeable guide: a ViewPager holds one GuideImageFragment per entry of guideResIds, and
 * a CirclePageIndicator tracks the page but is hidden when there is at most one page.
 * onPageSelected keeps the indicator and currentPage in step. The pager's touch listener combines
 * currentPage with the recorded touch-down and touch-up X positions to close the activity after a
 * long enough left swipe on the last page. dispatchTouchEvent also writes touchDownX, so both
 * touch paths share that field.
 */
package com.zaltatro.fanxing.guide;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.widget.CirclePageIndicator;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
	private ViewPager pager;
	private CirclePageIndicator indicator;
	private PagerAdapter adapter;
	/**
	 * Each entry becomes one page; with no entries, length - 1 is -1, so currentPage never matches
	 * it and the swipe never closes the guide.
	 */
	private static final int guideResIds[] = new int[]{};
	private float touchDownX;
	private float touchUpX;
	/**
	 * Changed only by onPageSelected; the swipe test reads it to know whether the last page is
	 * showing.
	 */
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_guide_main);
		this.pager = (ViewPager) findViewById(R.id.guide_pager);
		this.indicator = (CirclePageIndicator) findViewById(R.id.guide_indicator);
		
		adapter = new GuidePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		pager.setOnPageChangeListener(this);
		if(guideResIds.length <= 1) {
			indicator.setVisibility(View.GONE);
		}

		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchDownX = event.getRawX();
						break;
					case MotionEvent.ACTION_UP:
						touchUpX = event.getRawX();
						WindowManager wm = (WindowManager)getApplicationContext().getSystemService(
								Context.WINDOW_SERVICE);
						Point point = new Point();
						wm.getDefaultDisplay().getSize(point);
						// The threshold uses integer division: on a 1080-pixel-wide display it is
						// 180, so on the last page a finger going down at 900 and up at 700 (200
						// pixels left) finishes.
						int width=point.x;
						// a swipe to the left on the last page closes the guide
						if (currentPage == guideResIds.length - 1 && (touchDownX - touchUpX >= width / 6)) {
							finish();
							overridePendingTransition(R.anim.fx_splash_in, R.anim.fx_splash_out);
						}
						break;
				}
				// Returning false leaves the event to the ViewPager so normal paging still works.
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The views get the event first, including the pager listener that stores the raw X; the
		// ACTION_DOWN branch below then overwrites touchDownX with this event's X. Returning true
		// reports every event as handled.
		super.dispatchTouchEvent(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = ev.getX();
				break;
		}
		return true;
	}

	@Override
	public void onPageSelected(int position)
	{
		indicator.setCurrentItem(position);
		currentPage = position;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * Builds every page fragment once in the constructor, and getItem hands back those same
	 * instances by position.
	 */
	private class GuidePagerAdapter extends FragmentPagerAdapter
	{
		ArrayList<Fragment> fragments;
		
		public GuidePagerAdapter(FragmentManager fm)
		{
			super(fm);
			fragments = new ArrayList<Fragment>();
			for(int i = 0; i < guideResIds.length; i++)
			{
				int resId = guideResIds[i];
				// Only the last page is built with the finish flag set.
				boolean finish = i == guideResIds.length - 1;
				GuideImageFragment fragment =
                        GuideImageFragment.newInstance(resId, finish);
				fragments.add(fragment);
			}
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return guideResIds.length;
		}
		
	}

}
