/*
 * Lyric view that draws an extra highlight block behind the lyrics and, when custom color is on,
 * recolors the lines inside a chosen time range. The constructor replaces both cell rects with
 * LyricCellRect, so setExtraCellRect and the extra-rect getters can be called on any constructed
 * view. The color overrides find the cells at startTime and endTime and compare each drawn cell's
 * begin time and real end time against them.
 */
package com.zaltatro.shortvideoapp.module.fromting;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.EventLyricView;
import com.zaltatro.framework.lyric3.cell.CellRect;
import com.zaltatro.framework.lyric3.cell.CellView;

public class SvLyricView extends EventLyricView {

    public SvLyricView(Context context) {
        this(context, null);
    }

    public SvLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs after the base constructor, so it replaces any mCellRect set there.
        initCellRects();
    }

    /**
     * 初始化歌词色块
     */
    private void initCellRects() {
        mCellRect = new LyricCellRect();
        extraCellRect = new LyricCellRect();

    }

    protected CellRect extraCellRect;

    public boolean hasExtraCellRect() {
        // Drawn only when the rect has positive height and its visibility flag is set.
        return extraCellRect != null && extraCellRect.getCellRectHeight() > 0 && extraCellRect.isVisible;
    }

    public void setExtraCellRect(float startPostion, float endPosition, int color) {
        extraCellRect.setColor(color);
        extraCellRect.setStartAndEndPosition(startPostion, endPosition);
    }

    public float getExtraCellRectLocationInView() {
        // Converts the rect's content position to a position in the view: a start of 300 with a
        // start offset of 50 and a scroll offset of 200 gives 150.
        return extraCellRect.getStartPosition() + mStartOffset - mScrollOffset;
    }

    public float getExtraCellRectHeight() {
        return extraCellRect.getCellRectHeight();
    }

    private void drawExtraCellRect(Canvas canvas) {
        if (hasExtraCellRect()) {
            float positionInView = extraCellRect.getStartPosition() + mStartOffset - mScrollOffset;
            extraCellRect.draw(canvas, getPaddingLeft(), positionInView, getWidth() - getPaddingLeft() - getPaddingRight(), mCommonPaint);
        }
    }

    @Override
    protected void drawLyric(Canvas canvas) {
        // Drawn first so that the lyric text paints on top of the block.
        drawExtraCellRect(canvas);
        super.drawLyric(canvas);
    }


    private boolean customColor;
    private int customUnPlayColor;
    private int customPlayedColor;

    private int startTime;
    private int endTime;

    @Override
    protected boolean isCustomColor() {
        return customColor;
    }

    public void setCustomColor(boolean customColor) {
        this.customColor = customColor;
    }

    public int getCustomUnPlayColor() {
        return customUnPlayColor;
    }

    public void setCustomUnPlayColor(int customUnPlayColor) {
        this.customUnPlayColor = customUnPlayColor;
    }

    public int getCustomPlayedColor() {
        return customPlayedColor;
    }

    public void setCustomPlayedColor(int customPlayedColor) {
        this.customPlayedColor = customPlayedColor;
    }


    public void setTimeRange(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        // Redraws so the new range takes effect; startTime and endTime stay 0 until this is first
        // called.
        invalidateSafe();
    }


    @Override
    protected int getPlayedColor(CellView cellView) {

        if (isCustomColor()) {
            CellView startCellView = getCellViewByTime(startTime);
            CellView endCellView = getCellViewByTime(endTime);
            // If either bound has no matching cell, every cell gets the base played color.
            if (startCellView != null && endCellView != null) {
                // A cell qualifies only if it begins no earlier than the start cell and ends no
                // later than the end cell, so lines partly outside the range keep the base color.
                if ((startCellView.getCellBeginTime() <= cellView.getCellBeginTime())
                        && (cellView.getCellRealEndTime() <= endCellView.getCellRealEndTime())) {
                    return customPlayedColor;
                }
            }

        }
        return super.getPlayedColor(cellView);
    }

    @Override
    protected int getPlayFrontColor(CellView cellView) {

        if (isCustomColor()) {
            CellView startCellView = getCellViewByTime(startTime);
            CellView endCellView = getCellViewByTime(endTime);
            // Same range test as getPlayedColor, which also returns customPlayedColor.
            if (startCellView != null && endCellView != null) {
                if ((startCellView.getCellBeginTime() <= cellView.getCellBeginTime())
                        && (cellView.getCellRealEndTime() <= endCellView.getCellRealEndTime())) {
                    return customPlayedColor;
                }
            }

        }
        return super.getPlayFrontColor(cellView);
    }

    @Override
    protected int getUnPlayColor(CellView cellView) {
        if (isCustomColor()) {
            CellView startCellView = getCellViewByTime(startTime);
            // Unlike the played colors, a bound with no matching cell falls back to the first or
            // last cell, so an unmatched time widens the range to that end of the lyrics.
            if (startCellView == null) {
                startCellView = getCellViewByIndex(0);
            }
            CellView endCellView = getCellViewByTime(endTime);
            if (endCellView == null) {
                endCellView = getCellViewByIndex(getCellViewCount() - 1);
            }
            if (startCellView != null && endCellView != null) {
                if ((startCellView.getCellBeginTime() <= cellView.getCellBeginTime())
                        && (cellView.getCellRealEndTime() <= endCellView.getCellRealEndTime())) {
                    return customUnPlayColor;
                }
            }

        }
        return super.getUnPlayColor(cellView);
    }
}
