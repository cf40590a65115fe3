/*
 * A DeskLyricView that adds no behaviour of its own; its shorter constructors pass null attributes
 * and a default style of 0.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

public class TwoRowLyricView extends DeskLyricView {
	
	public TwoRowLyricView(Context context) {
		this(context, null);
	}

	public TwoRowLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoRowLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
