/*
 * Focusable marker that forwards touch drags, focus gain, drawing and D-pad keys to one
 * MarkerListener, passing raw screen X positions for touches. While a finger is down it stops the
 * parent from intercepting, so a scrolling container cannot take the drag away. Holding left or
 * right makes the reported step grow, and releasing any key resets it.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * <p>支持触摸拖动与方向键事件的标记视图
 */
public class MarkerView extends RelativeLayout {

	public MarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		keyRepeatCount = 0;
		listener = null;
	}

	public void setListener(MarkerListener markerListener) {
		listener = markerListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so the whole gesture reaches this view. Actions other than down,
		// move and up are consumed with no callback.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (listener != null) {
					listener.onPressed(this, event.getRawX());
				}
				this.getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (listener != null) {
					listener.onDragged(this, event.getRawX());
				}
				this.getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				if (listener != null) {
					listener.onReleased(this, event.getRawX());
				}
				// Lifting the finger hands interception back to the parent.
				this.getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		this.getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		if (gainFocus && listener != null) {
			listener.onFocused(this);
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (listener != null)
			listener.onMarkerDrawn();
	}

	// 用于长按加速
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		keyRepeatCount++;
		// Integer division makes the step grow with the square root of the repeat count. Counts 1
		// to 5 give 1, counts 6 to 15 give 2, and 16 gives 3.
		int step = (int) Math.sqrt(keyRepeatCount / 2 + 1);
		if (listener != null) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					listener.onKeyLeft(this, step);
					return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					listener.onKeyRight(this, step);
					return true;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					listener.onKeyCenter(this);
					return true;
				default:
					break;
			}
		}
		// Without a listener, or for keys other than left, right and center, the default handling
		// runs, but the counter above has still counted the press.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keyRepeatCount = 0;
		if (listener != null) {
			listener.onKeyReleased();
		}
		return super.onKeyUp(keyCode, event);
	}

	public interface MarkerListener {

		public abstract void onMarkerDrawn();

		public abstract void onPressed(MarkerView markerview, float x);

		public abstract void onDragged(MarkerView markerview, float x);

		public abstract void onReleased(MarkerView markerview, float x);

		public abstract void onFocused(MarkerView markerview);

		public abstract void onKeyReleased();

		public abstract void onKeyLeft(MarkerView v, int step);

		public abstract void onKeyRight(MarkerView v, int step);

		public abstract void onKeyCenter(MarkerView v);

	}

	/**
	 * Key-down events since the last key-up, auto-repeats included.
	 */
	private int keyRepeatCount;
	private MarkerListener listener;
}
