/*
 * Draws lyrics as two rows: the current row with a highlight clipped over the words sung so far,
 * and the row after it at a secondary size. Even row indexes put the current row in the top half
 * and odd ones in the bottom, so the two rows take turns. showLyric lays out each frame and calls
 * calculateX to scroll rows wider than the view. It also records mDirtyRect and fires
 * OnRowEndListener when a row finishes. refresh uses mDirtyRect and mFinalRefresh to choose
 * between a full and a partial redraw, while mRowMoveX and mLastEndRowIndex carry state from one
 * frame to the next.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;

public class StarLyricView extends LyricView {

	private static final String TAG = "StarLyricView";
	private static final String WELCOME_MSG = "音乐总有新玩法";

	private OnRowEndListener mRowEndListener;
	/**
	 * Leftward shift of the current row in pixels; it grows in calculateX and goes back to 0 when
	 * the row changes.
	 */
	private int mRowMoveX;
	/**
	 * Half of the padded area that holds the current row, set by showLyric and redrawn alone by
	 * refresh once the rows are steady.
	 */
	private Rect mDirtyRect = new Rect();
	/** 记录刷新一次歌词，等下次过来再局部刷新 */
	private boolean mFinalRefresh = false;
	private boolean mEnableShadow;
	private float mMainTextSize;
	private int mGravity;
	private float mSecondaryTextSize;

	/**
	 * Tolerance in milliseconds for deciding that the last word of a row has just ended.
	 */
	private long mRefreshStep = 500;

	/**
	 * Row whose end was last reported to the listener; -1 means none yet, so each row is reported
	 * at most once.
	 */
	private int mLastEndRowIndex = -1;

	public StarLyricView(Context context) {
		super(context);
	}

	public StarLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StarLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRowChangedListener(OnRowEndListener l) {
		mRowEndListener = l;
	}

	protected void showDefaultMsg(Canvas canvas) {
		pen.setTextSize(mMainTextSize);
		pen.setColor(backgroundColor);
		float drawX = getPaddingLeft();
		// Centres one text line vertically by putting its bottom half a word-height below the
		// middle, then lifting it by the descent.
		float drawY = getHeight() * 1.0f / 2 + wordHeight * 1.0f / 2 - pen.getFontMetrics().descent; // 绘制时不可能从getPaddingTop开始，所以高度上没有考虑getPadding；
		canvas.drawText(WELCOME_MSG, drawX, drawY, pen);
	}

	/**
	 * 显示歌词
	 */
	protected void showLyric(Canvas canvas) {
		synchronized (this) {
			if (lyricData == null || canvas == null) {
				return;
			}
			pen.setColor(backgroundColor);
			pen.setTextSize(mMainTextSize);
			int paddingWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int paddingHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			float moveXStopX = (int) (paddingWidth * 0.75);
			int rowIndex = lyricData.getRowIndex();
			int wordIndex = lyricData.getWordIndex();
			// True for even row indexes, which draw the current row in the top half and the next
			// row at the bottom.
			boolean isOddRow  = rowIndex % 2 == 0;

			if (lyricData.isRowChanged()) {
				// 歌词行改变，才重置宽度
				mRowMoveX = 0;

				// 上一行结束了，恢复上一行拉伸前的效果
				if (rowIndex != 0  && mLastEndRowIndex == rowIndex -2) {
					mLastEndRowIndex = rowIndex - 1;
					onRowEnd();
				}
			}

			String[] words = lyricData.getWords()[rowIndex];
			final int wordCount = words.length;
			StringBuilder sb = new StringBuilder();
			StringBuilder colorSb = new StringBuilder(); // 绘制变化色

			for (int i = 0; i < wordCount; i++) {
				String word = words[i];
				sb.append(word);
				if (i <= wordIndex) {
					colorSb.append(word);
				}
			}
			String currentRowWords = sb.toString(); // 当前行整句歌词
			String preRowWord = colorSb.toString(); // 当前行要绘制的盖色歌词
			float drawTextWidth = pen.measureText(currentRowWords); // 绘制宽度
			float preWordWidth = pen.measureText(preRowWord); // 流光字效部分的宽度

			/**
			 * 歌行的最后字
			 * 如果此时该行字还没有结束
			 */
			if  (wordIndex == wordCount - 1 && rowIndex != mLastEndRowIndex) {
				// Last word's delay is capped at 5000 ms; its end time is row begin + word begin +
				// delay, compared to now. E.g. 10000 + 2000 + 800 = 12800, now 12500 gives -300,
				// inside the default 500, so the row is reported.
				long duration = lyricData.getWordDelayTime()[rowIndex][wordIndex] > 5000 ? 5000 : lyricData.getWordDelayTime()[rowIndex][wordIndex];
				duration = lyricData.getRowBeginTime()[rowIndex] + lyricData.getWordBeginTime()[rowIndex][wordIndex] + duration;
				duration = lyricData.getCurrentTime() - duration;
				if  (Math.abs(duration) < mRefreshStep) {
					mLastEndRowIndex = rowIndex;
					onRowEnd();
				}
			}
			// Stays empty when the current row is the last one, so the other half draws an empty
			// string.
			String nextNextRowWords = ""; // 除了当前行的下一行歌词
			if (rowIndex < lyricData.getWords().length - 1) {
				sb = new StringBuilder();
				String[] nextRowWords = lyricData.getWords()[rowIndex + 1];
				for (String s : nextRowWords) {
					sb.append(s);
				}
				nextNextRowWords = sb.toString();
			}

			if (isOddRow) {
				// Dirty area is the top half of the padded area, matching where the current row is
				// drawn.
				mDirtyRect.set(0, 0, paddingWidth, paddingHeight / 2);
				float drawX1 = getPaddingLeft();
				float drawY1 = getHeight() / 2 - leading / 2F - pen.getFontMetrics().descent; // 绘制时不可能从getPaddingTop开始，所以高度上没有考虑getPadding；
				float nextNextRowWordsSectionDrawX = getPaddingLeft();
				float nextNextRowWordsSectionDrawY = getHeight() - pen.getFontMetrics().descent; // 绘制时不可能从getPaddingTop开始，所以高度上没有考虑getPadding；

				drawX1 = calculateX(paddingWidth, (int) moveXStopX, drawTextWidth, preWordWidth, drawX1);

				float nexrRowTextWidth = pen.measureText(nextNextRowWords);
				// 根据方向处理除开始行外的下方歌行方向
				if (mGravity == Gravity.CENTER) {
					nextNextRowWordsSectionDrawX += ((paddingWidth - nexrRowTextWidth) / 2);
				} else if (mGravity == Gravity.RIGHT) {
					nextNextRowWordsSectionDrawX += (paddingWidth - nexrRowTextWidth);
				}

				// 画整句歌词
				canvas.drawText(currentRowWords, drawX1, drawY1, pen);
				// 画流光字效
				canvas.save();
				// 这里对要画的画布进行切割，只出现一部分，以达到效果
				// 根据当前行滚动距离lyricData.moveX，加上上一次的滚动距离moveX来计算最终剪切的长度
				canvas.clipRect(0, 0,  drawX1 + preWordWidth - lyricData.getMoveX(), paddingHeight / 2);
				pen.setColor(frontColor);
				canvas.drawText(preRowWord, drawX1, drawY1, pen);
				canvas.restore();

				// 画下方一行歌词
				pen.setColor(backgroundColor);
				// A secondary size of 0 means unset, so the other row uses the main size.
				pen.setTextSize(mSecondaryTextSize == 0 ? mMainTextSize : mSecondaryTextSize);
				canvas.drawText(nextNextRowWords, nextNextRowWordsSectionDrawX, nextNextRowWordsSectionDrawY, pen);
			} else {
				// Dirty area is the bottom half here, since odd rows put the current row below.
				mDirtyRect.set(0, paddingHeight / 2, paddingWidth, paddingHeight);

				float nextNextRowWordsSectionDrawX = getPaddingLeft();
				float nextNextRowWordsSectionDrawY = getHeight() / 2 - leading / 2F - pen.getFontMetrics().descent; // 绘制时不可能从getPaddingTop开始，所以高度上没有考虑getPadding；

				float nexrRowTextWidth = pen.measureText(nextNextRowWords);
				// 根据方向处理除开始行外的上方歌行方向
				if (mGravity == Gravity.CENTER) {
					nextNextRowWordsSectionDrawX += ((paddingWidth - nexrRowTextWidth) / 2);
				} else if (mGravity == Gravity.RIGHT) {
					nextNextRowWordsSectionDrawX += (paddingWidth - nexrRowTextWidth);
				}

				float drawX1 = getPaddingLeft();
				float drawY1 = getHeight() - pen.getFontMetrics().descent; // 绘制时不可能从getPaddingTop开始，所以高度上没有考虑getPadding；
				drawX1 = calculateX(paddingWidth, (int) moveXStopX, drawTextWidth, preWordWidth, drawX1);

				// 画整句歌词
				canvas.drawText(currentRowWords, drawX1, drawY1, pen);
				// 画流光字效
				canvas.save();
				// 这里对要画的画布进行切割，只出现一部分，以达到效果
				canvas.clipRect(0, getHeight() / 2,  drawX1 + preWordWidth - lyricData.getMoveX(), getHeight());
				pen.setColor(frontColor);
				canvas.drawText(preRowWord, drawX1, drawY1, pen);
				canvas.restore();

				// 画上方一行歌词
				pen.setColor(backgroundColor);
				pen.setTextSize(mSecondaryTextSize == 0 ? mMainTextSize : mSecondaryTextSize);
				canvas.drawText(nextNextRowWords, nextNextRowWordsSectionDrawX, nextNextRowWordsSectionDrawY, pen);
			}
		}
	}

	private float calculateX(int paddingWidth, int moveXStopX, float drawTextWidth, float preWordWidth,
			float drawX1) {
		/**
		 * 如果drawTextWidth大于屏幕宽度的时候
		 * 就进行横向滚动
		 */
		if (drawTextWidth > paddingWidth) {

			int lastMoveX = mRowMoveX;
			float dx = 0;
			// Once the highlighted width passes three quarters of the line beyond the current
			// shift, scroll further. The step is the smaller of the remaining overflow and that threshold.
			// For example, a 400-wide area gives a threshold of 300. With 900-wide text the
			// overflow is 500, so the text shifts by 300.
			if (preWordWidth - lastMoveX >= moveXStopX) {
				float moveRightW = drawTextWidth - paddingWidth - lastMoveX;
				if (moveRightW <= moveXStopX) {
					mRowMoveX += moveRightW;
					dx += mRowMoveX;
				} else {
					mRowMoveX += moveXStopX;
					dx += mRowMoveX;

				}
			} else {
				// No new threshold was crossed: keep the shift already reached, or leave the row
				// unshifted if there is none.
				if (lastMoveX > 0) {
					dx = lastMoveX;
				} else {
					return drawX1;
				}
			}
			drawX1 = drawX1 -  dx;
		} else {
			// 根据方向处理居中或居右的情况
			if (mGravity == Gravity.CENTER) {
				drawX1 += ((paddingWidth - drawTextWidth) / 2);
			} else if (mGravity == Gravity.RIGHT) {
				drawX1 += (paddingWidth - drawTextWidth);
			}
		}
		return drawX1;
	}

	public synchronized void refresh() {
		if (lyricData == null) {
			return;
		}
		// During row changes, movement or a reset, redraw everything and clear mFinalRefresh so
		// the first steady frame still gets one more full redraw before partial ones begin.
		if (lyricData.isRowChanging() || lyricData.isMoving() || resetRowIndex) {
			invalidate();
			mFinalRefresh = false;
			resetRowIndex = false;
		} else {
			if (!mFinalRefresh) {
				invalidate();
				mFinalRefresh = true;
			} else {
				invalidate(mDirtyRect);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Width always comes from the spec; unless the height is exact, it is sized to two rows
		// plus leading and padding.
		if (heightMode != MeasureSpec.EXACTLY) {
			heightSize = (int) (paddingTop + paddingBottom + rowHeight * 2 + leading);
		}
		setMeasuredDimension(widthSize, heightSize);
	}

	public synchronized void release() {
		super.release();
		// Cleared so the first row of new data can be reported as ended again.
		mLastEndRowIndex = -1;
	}

	public interface OnRowEndListener {
		void onRowEnd();
	}

	private void onRowEnd() {
		if (mRowEndListener != null) {
			mRowEndListener.onRowEnd();
		}
	}

	@Override
	public void setTextSize(float testSize) {
		super.setTextSize(testSize);
		// Kept because showLyric switches the pen between main and secondary sizes on every frame.
		mMainTextSize = testSize;
	}

	public void setSecondaryTextSize(float size) {
		mSecondaryTextSize = size;
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
	}

	public void setShadowLayer(boolean enable) {
		if (enable) {
			pen.setShadowLayer(1, 1, 1, 0xff000000);
		} else {
			// A radius of 0 turns the shadow off while keeping the same offset and colour.
			pen.setShadowLayer(0, 1, 1, 0xff000000);
		}
	}

	public void setRefreshStep(long step) {
		mRefreshStep = step;
	}
}
