/*
 * A RelativeLayout that implements ItemScrollable by returning its own horizontal scroll offset
 * from getScrollX(), so code working through that interface can read how far the item is scrolled.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AudioListSwipeItem extends RelativeLayout implements ItemScrollable{
	public AudioListSwipeItem(Context context) {
		super(context);
	}

	public AudioListSwipeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AudioListSwipeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getItemScrollX() {
		return getScrollX();
	}
}
