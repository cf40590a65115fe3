package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The lyric of the recording screens, with the looks its screens set.
 */
public class NewLyricView extends EventLyricView {

    public NewLyricView(Context context) {
        this(context, null);
    }

    public NewLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The paint the rows are drawn with.
     */
    public Paint getmPaint() {
        return mTextPaint;
    }

    /**
     * Colour of the sung part.
     */
    public void setFrontColor(int color) {
        setPlayFrontColor(color);
    }

    /**
     * Colour of the part of the sung row not sung yet; the view itself keeps no background.
     */
    @Override
    public void setBackgroundColor(int color) {
        setHighLightPlayColor(color);
    }

    public void setIsFadeMode(boolean fadeMode) {
        setFadeMode(fadeMode);
    }

    public void setEnableFling(boolean enable) {
        setCanFling(enable);
    }

    public void setIsPlayingCellFontBig(boolean big) {
        setPlayCellBig(big);
    }

    /**
     * Whether the sung row's own words are swept.
     */
    public void setIsShowDynamicLyricFirstRow(boolean show) {
        setNeedRender(show);
    }

    /**
     * Whether the translation or transliteration under the sung row is swept too.
     */
    public void setIsShowDynamicLyricSecondRow(boolean show) {
        mShowExtraDynamic = show;
        invalidateSafe();
    }

    /**
     * Whether sung rows take the played static colour.
     */
    public void setPlayedLyricShowPlayedColor(boolean show) {
        mPlayedShowPlayedColor = show;
        invalidateSafe();
    }

    public void setPlayedStaticColor(int color) {
        mPlayedColor = color;
        invalidateSafe();
    }

    /**
     * How many rows show, the sung one first; 0 shows all.
     */
    public void setMaxRows(int maxRows) {
        mMaxRows = maxRows;
        invalidateSafe();
    }

    /**
     * Draws the rows other than the sung one in the normal fade colour.
     */
    public void setNormalFadeMode(boolean normalFadeMode) {
        mNormalFadeMode = normalFadeMode;
        invalidateSafe();
    }

    public void setNormalFadeModeColor(int color) {
        mNormalFadeColor = color;
        invalidateSafe();
    }

    /**
     * Space between the lines of a row.
     */
    public void setCellRowMargin(float margin) {
        setRowMargin(margin);
    }

    /**
     * Space above the translation or transliteration of a row.
     */
    public void setSlideLyricRowMargin(float margin) {
        mExtraRowMargin = margin;
        setRowMargin(mRowMargin);
    }

    /**
     * Hides the rows already sung.
     */
    public void setIsDismissPlayedLyric(boolean dismiss) {
        mDismissPlayed = dismiss;
        invalidateSafe();
    }
}
