/*
 * Renders the menu behind the sliding content as two vertical halves that fold toward each other
 * like a page, and animates that fold. The fold distance mTransfer, from 0 to half the content
 * width, is the state every path shares. setSliding clamps it and derives the edge inset mOffest.
 * scrollBehindTo sets it from the scroll position, and the Handler steps it over time after
 * close() or show(). dispatchDraw warps each half with a four-point matrix, draws the children
 * into it, and shades the fold with a gradient.
 */
package com.zaltatro.framework.component.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

public class CustomSkewViewBehind extends CustomViewBehind {

	private static final String TAG = "CustomSkewViewBehind";
	/**
	 * Largest vertical inset, in pixels, of each half's folded edge, reached at full fold.
	 */
	public final float MAXDEPTH = 70;
	private float mOffest = 0;
	private int mBlockNum = 2;
	private GradientDrawable mGradientDrawableR;
	private GradientDrawable mGradientDrawableL;

	private int mTransfer = 0;

	private long mDelayed = 500;
	private long mUseTime = 10;
	private long mStartTime = 0;
	private long mCurrentTime = 0;

	private int mContentWidth = 0;
	private float temp = 0;

	public static final int MSG_FADEIN = 0x1001;
	public static final int MSG_FADEOUT = 0x1002;

	private Handler mHandler = new Handler() {
		private float getDelay() {
			mCurrentTime = AnimationUtils.currentAnimationTimeMillis();
			// Fraction of mDelayed elapsed since mStartTime, clamped to 0..1; with mDelayed 500
			// and 250 ms elapsed it yields 0.5.
			float delay = (float) (mCurrentTime - mStartTime) * 1f / mDelayed;
			delay = Math.max(Math.min(delay, 1f), 0f);
			return delay;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FADEIN:
				float delay = getDelay();// 根据时间计算出当前的delay

				// Reposts itself every mUseTime ms until the fraction reaches 1.
				if (delay == 1) {
					mHandler.removeMessages(MSG_FADEIN);
				} else {
					mHandler.sendEmptyMessageDelayed(MSG_FADEIN, mUseTime);
				}
				int w = mContent.getWidth() / 2;
				// Fading in folds the menu: fraction 0.5 on 400 px content gives mTransfer 100.
				mTransfer = (int) (w * delay);

				setSliding(mTransfer);
				break;
			case MSG_FADEOUT:
				delay = getDelay();// 根据时间计算出当前的delay

				if (delay == 1) {
					mHandler.removeMessages(MSG_FADEOUT);
				} else {
					mHandler.sendEmptyMessageDelayed(MSG_FADEOUT, mUseTime);
				}
				int width = mContent.getWidth() / 2;
				mTransfer = (int) (width * (1 - delay));

				setSliding(mTransfer);
				break;
			}
		}
	};

	/**
	 * ARGB shade colors, from fully transparent to a faint gray.
	 */
	private int[] color = { 0x00333333, 0x10333333 };

	public CustomSkewViewBehind(Context context) {
		this(context, null);
		mGradientDrawableR = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				color);
		mGradientDrawableL = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);
	}

	public CustomSkewViewBehind(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGradientDrawableR = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				color);
		mGradientDrawableL = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);

	}

	private void drawSkew(Canvas canvas, float w, int mdepth, int l, int t,
			int h) {

		mOffest = Math.max(mOffest, 0);

		canvas.save();

		Matrix m = new Matrix();
		// Moves the left half's right edge in by mTransfer and shrinks it by mOffest at top and
		// bottom; with w 200, mTransfer 100 and mOffest 35 that edge lands at x 100, spanning y 35
		// to depth minus 35.
		float[] src = new float[] { 0, 0, w, 0, w, mdepth, 0, mdepth };
		float[] dst = new float[] { 0, 0, w - mTransfer, mOffest,
				w - mTransfer, mdepth - mOffest, 0, mdepth };
		m.setPolyToPoly(src, 0, dst, 0, src.length >> 1);

		canvas.concat(m);
		canvas.clipRect(l, t, l + w, t + h);

		super.dispatchDraw(canvas);

		shadowSkewL(canvas, w, mdepth, l, t, h);

		canvas.restore();

		canvas.save();
		// The right half's inner edge maps to w + mTransfer, so shifting left by twice mTransfer
		// brings it onto the left half's fold at w - mTransfer.
		canvas.translate(-mTransfer * 2, 0);
		m = new Matrix();
		src = new float[] { w, 0, w * mBlockNum, 0, w * mBlockNum, mdepth, w,
				mdepth };
		dst = new float[] { w + mTransfer, mOffest, w * mBlockNum, 0,
				w * mBlockNum, mdepth, w + mTransfer, mdepth - mOffest };
		m.setPolyToPoly(src, 0, dst, 0, src.length >> 1);
		canvas.concat(m);

		canvas.clipRect(l + w, t, l + (w * mBlockNum), t + h);

		super.dispatchDraw(canvas);

		shadowSkewR(canvas, w, mdepth, l, t, h);

		canvas.restore();
	}

	private void shadowSkewL(Canvas canvas, float w, int mdepth, int l, int t,
			int h) {

		// The shade spans the strip of width mTransfer ending one pixel past the fold, in warped
		// coordinates.
		int sl = (int) (l + w - mTransfer);
		mGradientDrawableL.setBounds(sl, t, (int) w + 1, h);
		mGradientDrawableL.draw(canvas);

	}

	private void shadowSkewR(Canvas canvas, float w, int mdepth, int l, int t,
			int h) {

		int sr = ((int) w + l + mTransfer);
		mGradientDrawableR.setBounds((int) w + l - 1, t, sr, h);
		mGradientDrawableR.draw(canvas);

	}

	public void close() {
		mHandler.removeMessages(MSG_FADEOUT);

		mStartTime = AnimationUtils.currentAnimationTimeMillis();

		int width = mContent.getWidth() / 2;

		// Backdates mStartTime by the fraction already folded so the animation resumes from the
		// current fold; mTransfer 100 of 200 with mDelayed 500 starts the clock 250 ms in.
		float delay = mTransfer * 1f / width;
		/*
		 * startTime:距离开始多少时间
		 */
		mStartTime -= delay * mDelayed;

		mHandler.sendEmptyMessage(MSG_FADEIN);
	}

	public void show() {
		mHandler.removeMessages(MSG_FADEIN);

		mStartTime = AnimationUtils.currentAnimationTimeMillis(); // now
		int width = mContent.getWidth() / 2;

		float xx = mTransfer * 1f / width;
		// Unfolding counts from the other end, so the elapsed fraction is the part not yet folded.
		float delay = 1 - xx;
		mStartTime -= delay * mDelayed;

		mHandler.sendEmptyMessage(MSG_FADEOUT);
	}

	/**
	 * 第一个图层滑动范围
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {

		float w = mContent.getWidth() * 1f / mBlockNum;
		// When the fold reaches w the halves have no width left and nothing is drawn; otherwise
		// the content height is passed as the warp depth.
		int mdepth = (int) Math.max(w - mTransfer, 0);
		int h = mContent.getHeight();
		int l = 0;
		int t = 0;
		if (mdepth != 0) {
			drawSkew(canvas, w, h, l, t, mContent.getHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mContent.layout(0, 0, width - mWidthOffset, height);
		if (mSecondaryContent != null) {
			mSecondaryContent.layout(0, 0, width - mWidthOffset, height);
		}
	}

	@Override
	public void scrollBehindTo(View content, int x, int y) {
		int abs = Math.abs(x);
		mContentWidth = content.getWidth() - mWidthOffset;
		// A full scroll flattens the menu and no scroll folds it fully: width 400 with x -200
		// gives 0.5 and setSliding(100).
		temp = abs * 1f / mContentWidth;
		temp = 1f - temp;
		setSliding((int) (temp * (mContentWidth / 2)));
	}

	/**
	 * 设置所滑动的距离
	 * 
	 * @param transfer
	 */
	public void setSliding(int transfer) {
		int w = Math.max(mContent.getWidth() / 2, 0);
		// Clamps to 0..half the content width; zero width resets the fold without redrawing.
		// mOffest scales linearly, so 100 of 200 gives 35.
		int r = Math.max(Math.min(transfer, w), 0);

		if (w == 0) {
			mTransfer = 0;
			mOffest = 0;
		} else {
			mOffest = (float) r * 1f / w * (MAXDEPTH);

			mTransfer = r;
			postInvalidate();
		}
	}

	/**
	 * 延迟时间
	 */
	public void setDelayed(long delayed) {
		this.mDelayed = delayed;
	}

	public long getDelayed() {
		return mDelayed;
	}

}
