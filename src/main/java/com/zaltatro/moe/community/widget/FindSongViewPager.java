/*
 * A ViewPager that clears any earlier do-not-intercept request before dispatching each touch
 * event, so it and its ancestors may again take a gesture over from a child.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FindSongViewPager extends ViewPager {
	public FindSongViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FindSongViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		requestDisallowInterceptTouchEvent(false);
		return super.dispatchTouchEvent(ev);
	}
}
