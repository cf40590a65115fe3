/*
 * PopupWindow that works out its own drop-down position when the window height is MATCH_PARENT on
 * API 24 and above. It places the window with showAtLocation. Every other case uses the platform's
 * own drop-down placement.
 */
package com.zaltatro.moe.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 从 Android 7.0 起，全高的下拉弹窗手动定位到锚点下方
 */
public class FixedPopupWindow extends PopupWindow {

	public FixedPopupWindow(Context context) {
		super(context);
	}

	public FixedPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FixedPopupWindow() {
		super();
	}

	@Override public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		// A height of -1 is MATCH_PARENT. On this path the window's top-left is the anchor's
		// visible bottom-left on screen plus the offsets, and the gravity argument is not used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.getHeight() == -1) {
			Rect rect = new Rect();
			anchor.getGlobalVisibleRect(rect);
			int top = rect.bottom + yoff;
			int left = rect.left + xoff;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				View contentView = anchor.getRootView().findViewById(android.R.id.content);
				if (contentView != null) {
					contentView.getGlobalVisibleRect(rect);
					// The height is set so the popup ends at the bottom of the content view. For
					// example, a content bottom of 1800 and a top of 400 give a height of 1400.
					setHeight(rect.bottom - top);
				}
			}
			showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
		} else {
			super.showAsDropDown(anchor, xoff, yoff, gravity);
		}
	}

}
