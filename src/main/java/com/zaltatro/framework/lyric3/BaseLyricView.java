/*
 * Lays the rows of a LyricData out as stacked cells and draws them as a lyric that scrolls to the
 * sung row. Layout is lazy: changing the data, the text size, a margin, the language or the width
 * only marks the cells dirty, and the next ensureCells rebuilds them. Each onDraw rebuilds if
 * needed and places the start offset. It then eases the scroll offset toward the sung cell's top,
 * unless auto scroll is paused or a drag is going on. Finally it draws the block behind the sung
 * cell and every cell in view, with the sung part drawn over in the front colour through a clip.
 * Layout, drawing and the data setters share the view's lock, and the setters redraw from any
 * thread through invalidateSafe.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zaltatro.framework.lyric.ILyricView;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric3.cell.CellRect;
import com.zaltatro.framework.lyric3.cell.CellView;
import com.zaltatro.framework.lyric3.util.StartOffsetMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling lyric: each row is a cell, the cells stacked top to bottom, and the sung cell
 * scrolled to the start offset with its sung part swept in the play front colour.
 * <p>
 * Positions are in content coordinates: a cell at position p is drawn at
 * p + mStartOffset - mScrollOffset in the view.
 */
public class BaseLyricView extends View implements ILyricView {

    /**
     * Base text size, in sp, turned into px in the constructor.
     */
    private static final float DEFAULT_TEXT_SIZE_SP = 16;

    /** The system font scale; the text size is multiplied by it. */
    private float mFontScale;

    protected LyricData mLyricData;
    /**
     * One cell per row, in row order, so index i holds row i and positions grow down the list;
     * getCellViewByTime depends on this order.
     */
    protected final List<CellView> mCellViews = new ArrayList<>();
    /** The block behind the sung cell. */
    protected CellRect mCellRect = new CellRect();
    /** Paint of the blocks. */
    protected Paint mCommonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by layout and drawing; textPaint sets its size before each use, so it keeps whatever
     * size was set last.
     */
    protected Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Where the top of the sung cell stands in the view. */
    protected float mStartOffset;
    /** The content position shown at mStartOffset. */
    protected float mScrollOffset;
    /** Text size factor of the sung cell when it is drawn big. */
    protected float fontScaleFactor = 1.1f;

    /**
     * Held without the font scale: the constructor divides the scale out and textPaint multiplies
     * it back in, so setTextSize takes a size before scaling.
     */
    protected float mTextSize;
    /** Space between the lines of a cell. */
    protected float mRowMargin;
    /** Space between cells. */
    protected int mCellMargin;
    /** Space above the lines of the other language. */
    protected float mExtraRowMargin;
    /**
     * ARGB: white at alpha 0x99.
     */
    protected int mNotPlayColor = 0x99FFFFFF;
    protected int mPlayFrontColor = 0xFFFFDD22;
    /** Colour of the sung cell's part not sung yet; 0 uses the unplayed colour. */
    protected int mHighLightPlayColor;
    /**
     * Used only while mPlayedShowPlayedColor is true.
     */
    protected int mPlayedColor;
    protected boolean mPlayedShowPlayedColor;
    /**
     * Only the sung cell's text size grows; its layout and line height stay at the normal size.
     */
    protected boolean mPlayCellBig;
    protected boolean mNeedRender = true;
    /**
     * When false, syncLyric skips redraws while isTouching() is true.
     */
    protected boolean mNeedRenderInTouch = true;
    protected boolean mFadeMode;
    protected boolean mNormalFadeMode;
    protected int mNormalFadeColor;
    protected boolean mDismissPlayed;
    protected boolean mShowExtraDynamic;
    /** How many cells show from the sung one on; 0 shows all. */
    protected int mMaxRows;
    protected Language mLanguage = Language.Origin;
    /**
     * CENTER centres one line in the view; SECOND puts the sung cell one line and one cell margin
     * below the top padding.
     */
    protected StartOffsetMode mStartOffsetMode = StartOffsetMode.CENTER;
    /** While true the view does not scroll to the sung cell. */
    protected boolean mAutoScrollPaused;

    /**
     * −1 means no cut; drawLyric checks only mCutStart to tell.
     */
    private long mCutStart = -1;
    private long mCutEnd = -1;
    /**
     * Starts true so that the first ensureCells builds the cells.
     */
    private boolean mCellsDirty = true;
    /**
     * Width the cells were last laid out for; onSizeChanged compares against it.
     */
    private int mCellsWidth;

    public BaseLyricView(Context context) {
        this(context, null);
    }

    public BaseLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFontScale = context.getResources().getConfiguration().fontScale;
        // Guards the division below against a zero or negative scale.
        if (mFontScale <= 0) {
            mFontScale = 1;
        }
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()) / mFontScale;
        // Example: a 48 px text size gives 16 px between lines and 48 px between cells.
        mRowMargin = mTextSize / 3;
        mCellMargin = (int) mTextSize;
        mCellRect.setColor(Color.TRANSPARENT);
    }

    /**
     * Setters that change the layout mark the cells dirty, while colour and mode setters only
     * redraw.
     */
    public void setTextSize(float textSize) {
        mTextSize = textSize;
        markCellsDirty();
    }

    public void setRowMargin(float rowMargin) {
        mRowMargin = rowMargin;
        markCellsDirty();
    }

    public void setCellMargin(int cellMargin) {
        mCellMargin = cellMargin;
        markCellsDirty();
    }

    public void setNotPlayColor(int color) {
        mNotPlayColor = color;
        invalidateSafe();
    }

    public void setPlayFrontColor(int color) {
        mPlayFrontColor = color;
        invalidateSafe();
    }

    public void setHighLightPlayColor(int color) {
        mHighLightPlayColor = color;
        invalidateSafe();
    }

    public void setPlayCellBig(boolean big) {
        mPlayCellBig = big;
        invalidateSafe();
    }

    /**
     * Whether the sung part is swept in the play front colour.
     */
    public void setNeedRender(boolean needRender) {
        mNeedRender = needRender;
        invalidateSafe();
    }

    /**
     * Cells fade the further they are from the sung one.
     */
    public void setFadeMode(boolean fadeMode) {
        mFadeMode = fadeMode;
        invalidateSafe();
    }

    /**
     * Shows the translation or transliteration under each row, when the lyric has it.
     */
    public void setLanguage(Language language) {
        // null falls back to Origin, which shows no extra lines.
        mLanguage = language == null ? Language.Origin : language;
        markCellsDirty();
    }

    public void setStartOffsetMode(StartOffsetMode mode) {
        mStartOffsetMode = mode == null ? StartOffsetMode.CENTER : mode;
        invalidateSafe();
    }

    /**
     * Shows only the rows within start to end, in ms.
     */
    public void setCutTime(int start, int end) {
        // Applies only when drawing: a cell is hidden if it ends at or before start or begins at
        // or after end.
        mCutStart = start;
        mCutEnd = end;
        invalidateSafe();
    }

    public void clearCutTime() {
        mCutStart = -1;
        mCutEnd = -1;
        invalidateSafe();
    }

    public LyricData getLyricData() {
        return mLyricData;
    }

    /**
     * The cell whose row has begun last at time; null before the first row and after the last
     * one ends.
     */
    public synchronized CellView getCellViewByTime(long time) {
        // Linear scan that stops at the first cell beginning after time. With begin times of 0,
        // 5000 and 9000, time 6000 gives cell 1, and a time in a gap between rows keeps the
        // earlier cell.
        ensureCells();
        CellView found = null;
        for (CellView cell : mCellViews) {
            if (cell.getCellBeginTime() <= time) {
                found = cell;
            } else {
                break;
            }
        }
        // Only the last cell is checked against its end time, which gives null once the lyric is
        // over.
        if (found != null && found.getIndex() == mCellViews.size() - 1 && time >= found.getCellEndTime()) {
            return null;
        }
        return found;
    }

    public synchronized CellView getCellViewByIndex(int index) {
        ensureCells();
        return index >= 0 && index < mCellViews.size() ? mCellViews.get(index) : null;
    }

    public synchronized int getCellViewCount() {
        ensureCells();
        return mCellViews.size();
    }

    /**
     * Redraws from any thread.
     */
    public void invalidateSafe() {
        // invalidate may only be called on the main thread; postInvalidate queues the redraw from
        // other threads.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    public synchronized void setLyricData(LyricData lyricData) {
        mLyricData = lyricData;
        markCellsDirty();
    }

    @Override
    public void syncLyric(long time) {
        // Lets a subclass freeze the lyric during a drag.
        if (isTouching() && !mNeedRenderInTouch) {
            return;
        }
        invalidateSafe();
    }

    @Override
    public void refresh() {
        invalidateSafe();
    }

    @Override
    public void resetRowIndex() {
        invalidateSafe();
    }

    @Override
    public synchronized void release() {
        mLyricData = null;
        markCellsDirty();
    }

    /**
     * True while the user drags the lyric.
     */
    protected boolean isTouching() {
        // Always false here; subclasses with drag handling override it.
        return false;
    }

    protected boolean isCustomColor() {
        return false;
    }

    /**
     * Colour of a row already sung.
     */
    protected int getPlayedColor(CellView cellView) {
        // The played colour wins, then the normal fade colour, then the unplayed colour.
        if (mPlayedShowPlayedColor) {
            return mPlayedColor;
        }
        return mNormalFadeMode ? mNormalFadeColor : mNotPlayColor;
    }

    /**
     * Colour of the sung part of the sung row.
     */
    protected int getPlayFrontColor(CellView cellView) {
        return mPlayFrontColor;
    }

    /**
     * Colour of a row not sung yet.
     */
    protected int getUnPlayColor(CellView cellView) {
        return mNormalFadeMode ? mNormalFadeColor : mNotPlayColor;
    }

    /**
     * Called before each line of a row is drawn with the paint from getmPaint(); duration and
     * downLoc are the row's length and begin time, currentTimePos the playback time.
     */
    public void onRowDraw(Canvas canvas, String aLine, long downLoc, long duration, int currentTimePos,
                          float x, float y, boolean needRepaint) {
    }

    /**
     * Measured at the normal size and, as a side effect, leaves mTextPaint at that size. Example:
     * ascent −45, descent 12 and a margin of 16 give 73.
     */
    protected float getLineHeight() {
        Paint.FontMetrics fm = textPaint(false).getFontMetrics();
        return fm.descent - fm.ascent + mRowMargin;
    }

    private Paint textPaint(boolean big) {
        // Sets the size on the shared paint, so the returned paint stays valid only until the next
        // call.
        mTextPaint.setTextSize(mTextSize * mFontScale * (big ? fontScaleFactor : 1f));
        return mTextPaint;
    }

    private void markCellsDirty() {
        mCellsDirty = true;
        invalidateSafe();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change affects line breaking, so a change in height alone keeps the cells.
        if (w != mCellsWidth) {
            mCellsDirty = true;
        }
    }

    /**
     * Lays the rows out as cells; each breaks into lines that fit the width.
     */
    protected synchronized void ensureCells() {
        if (!mCellsDirty) {
            return;
        }
        // Cleared before building, so with no data the list stays empty until something marks it
        // dirty again.
        mCellsDirty = false;
        mCellViews.clear();
        LyricData data = mLyricData;
        if (data == null || data.getWords() == null) {
            return;
        }
        mCellsWidth = getWidth();
        Paint paint = textPaint(false);
        // Lines must fit between the paddings.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float lineHeight = getLineHeight();
        String[][] rows = data.getWords();
        String[][] extra = mLanguage == Language.Origin ? null : data.getWords(mLanguage);
        // An identical array is treated as no extra text, so the original is not drawn twice.
        if (extra == rows) {
            extra = null;
        }
        float position = 0;
        for (int r = 0; r < rows.length; r++) {
            String[] words = rows[r];
            int[][] lines = breakLines(words, width, paint);
            String[] extraLines = new String[0];
            // Rows past the end of the extra array get no extra lines.
            if (extra != null && r < extra.length) {
                StringBuilder sb = new StringBuilder();
                for (String w : extra[r]) {
                    sb.append(w);
                }
                extraLines = breakText(sb.toString(), width, paint);
            }
            long begin = data.getRowBeginTime()[r];
            long[] wordBegin = data.getWordBeginTime()[r];
            long[] wordDelay = data.getWordDelayTime()[r];
            long end = begin + data.getRowDelayTime()[r];
            // Word begin times count from the row begin: a row at 10000 with its last word at 3000
            // lasting 600 really ends at 13600, while end stays begin + row delay; a row with no
            // words uses end.
            long realEnd = wordBegin.length == 0 ? end
                    : begin + wordBegin[wordBegin.length - 1] + wordDelay[wordDelay.length - 1];
            CellView cell = new CellView(r, words, lines, extraLines, begin, end, realEnd);
            // Example: 2 lines of 73, plus a margin of 10 and 1 extra line, give 229, and the next
            // cell starts 229 + mCellMargin further down.
            float height = lines.length * lineHeight
                    + (extraLines.length > 0 ? mExtraRowMargin + extraLines.length * lineHeight : 0);
            cell.setPosition(position, position + height);
            mCellViews.add(cell);
            position += height + mCellMargin;
        }
    }

    /**
     * Greedy break over whole words into [start, end) index ranges. A word wider than the width
     * still gets a line to itself, since a break needs i > start. A width of 0 or less, or no
     * words, gives a single range.
     */
    private static int[][] breakLines(String[] words, float width, Paint paint) {
        List<int[]> lines = new ArrayList<>();
        int start = 0;
        float lineWidth = 0;
        for (int i = 0; i < words.length; i++) {
            float w = paint.measureText(words[i]);
            if (width > 0 && i > start && lineWidth + w > width) {
                lines.add(new int[]{start, i});
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        lines.add(new int[]{start, words.length});
        return lines.toArray(new int[0][]);
    }

    private static String[] breakText(String text, float width, Paint paint) {
        List<String> lines = new ArrayList<>();
        while (width > 0 && text.length() > 0) {
            // At least one character per line, so the loop moves on even when not one character
            // fits the width.
            int n = Math.max(1, paint.breakText(text, true, width, null));
            lines.add(text.substring(0, n));
            text = text.substring(n);
        }
        // Without a usable width, the whole text stays on one line; empty text gives no lines.
        if (width <= 0 && text.length() > 0) {
            lines.add(text);
        }
        return lines.toArray(new String[0]);
    }

    /**
     * The content position the view scrolls to: the top of the sung cell.
     */
    protected float getScrollTarget() {
        LyricData data = mLyricData;
        if (data == null || mCellViews.isEmpty()) {
            return 0;
        }
        // Clamped so a row index past the cells points at the last cell.
        int index = Math.min(data.getRowIndex(), mCellViews.size() - 1);
        return mCellViews.get(index).getStartPosition();
    }

    /**
     * The largest scroll position: the last cell at the start offset.
     */
    protected float getMaxScroll() {
        return mCellViews.isEmpty() ? 0 : mCellViews.get(mCellViews.size() - 1).getStartPosition();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Laid out here so the cells use the current width.
        ensureCells();
        if (mCellViews.isEmpty()) {
            return;
        }
        float lineHeight = getLineHeight();
        // Example for CENTER: a height of 1000 and a line height of 73 put the sung cell's top at
        // 463.5.
        mStartOffset = mStartOffsetMode == StartOffsetMode.SECOND
                ? getPaddingTop() + lineHeight + mCellMargin
                : (getHeight() - lineHeight) / 2;
        if (!mAutoScrollPaused && !isTouching()) {
            float target = getScrollTarget();
            float diff = target - mScrollOffset;
            // Snaps when within 1 px or more than a view height away. Otherwise it moves a fifth
            // of the gap and asks for another frame: a gap of 500 closes by 100, then 80, and so
            // on.
            if (Math.abs(diff) < 1 || Math.abs(diff) > getHeight()) {
                mScrollOffset = target;
            } else {
                mScrollOffset += diff * 0.2f;
                postInvalidateOnAnimation();
            }
        }
        drawLyric(canvas);
    }

    /**
     * Draws the block behind the sung cell, then the cells in view.
     */
    protected void drawLyric(Canvas canvas) {
        LyricData data = mLyricData;
        if (data == null) {
            return;
        }
        int playing = data.getRowIndex();
        // The block is drawn first, so the cells' text lies over it.
        if (mCellRect != null && mCellRect.isVisible && playing < mCellViews.size()) {
            CellView cell = mCellViews.get(playing);
            mCellRect.setStartAndEndPosition(cell.getStartPosition(), cell.getEndPosition());
            mCellRect.draw(canvas, getPaddingLeft(), cell.getStartPosition() + mStartOffset - mScrollOffset,
                    getWidth() - getPaddingLeft() - getPaddingRight(), mCommonPaint);
        }
        for (CellView cell : mCellViews) {
            int index = cell.getIndex();
            // Shows only the window [playing, playing + mMaxRows).
            if (mMaxRows > 0 && (index < playing || index >= playing + mMaxRows)) {
                continue;
            }
            if (mDismissPlayed && index < playing) {
                continue;
            }
            if (mCutStart >= 0 && (cell.getCellEndTime() <= mCutStart || cell.getCellBeginTime() >= mCutEnd)) {
                continue;
            }
            float top = cell.getStartPosition() + mStartOffset - mScrollOffset;
            // Skips cells entirely below or above the view.
            if (top > getHeight() || cell.getEndPosition() + mStartOffset - mScrollOffset < 0) {
                continue;
            }
            drawCell(canvas, data, cell, index == playing, index < playing, top);
        }
    }

    private void drawCell(Canvas canvas, LyricData data, CellView cell, boolean sung, boolean played, float top) {
        // Read before textPaint(big), because getLineHeight resets the shared paint to the normal
        // size.
        float lineHeight = getLineHeight();
        Paint paint = textPaint(sung && mPlayCellBig);
        float ascent = paint.getFontMetrics().ascent;
        // A sung row uses the highlight colour only when one is set, and otherwise the unplayed
        // colour.
        int baseColor = played ? getPlayedColor(cell)
                : sung && mHighLightPlayColor != 0 ? mHighLightPlayColor : getUnPlayColor(cell);
        int frontColor = getPlayFrontColor(cell);
        int alpha = 255;
        if (mFadeMode && getHeight() > 0) {
            float distance = Math.abs(top - mStartOffset) / (getHeight() / 2f);
            // Alpha drops from 255 at the start offset to 51 at half a view height away. Example:
            // a height of 1000 and a top 300 px off give distance 0.6 and alpha 132.
            alpha = (int) (255 * (1 - 0.8f * Math.min(1f, distance)));
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // −1 leaves every word unswept in rows other than the sung one.
        int wordIndex = sung ? data.getWordIndex() : -1;
        long now = data.getCurrentTime();
        String[] words = cell.getWords();
        float y = top - ascent;
        for (int[] line : cell.getLines()) {
            StringBuilder text = new StringBuilder();
            float playedWidth = 0;
            // Each line restarts the sweep. Words before the current one count in full and the
            // current one by its progress: widths 40, 60 and 50, word 1 and progress 0.5 give 70.
            for (int i = line[0]; i < line[1]; i++) {
                text.append(words[i]);
                if (i < wordIndex) {
                    playedWidth += paint.measureText(words[i]);
                } else if (i == wordIndex) {
                    playedWidth += paint.measureText(words[i]) * data.getWordProgress();
                }
            }
            String lineText = text.toString();
            float x = getPaddingLeft() + (width - paint.measureText(lineText)) / 2;
            onRowDraw(canvas, lineText, cell.getCellBeginTime(), cell.getCellEndTime() - cell.getCellBeginTime(),
                    (int) now, x, y, true);
            drawSwept(canvas, paint, lineText, x, y, baseColor, frontColor, alpha,
                    sung && mNeedRender ? playedWidth : 0);
            y += lineHeight;
        }
        if (cell.getExtraLines().length > 0) {
            y += mExtraRowMargin;
            long span = cell.getCellRealEndTime() - cell.getCellBeginTime();
            // Sweeps the extra lines in step with time from the row begin to the real end: a span
            // of 10000 to 13600 at 11800 gives 0.5; a span of zero or less counts as fully swept.
            float fraction = span <= 0 ? 1f : Math.max(0f, Math.min(1f, (now - cell.getCellBeginTime()) / (float) span));
            for (String lineText : cell.getExtraLines()) {
                float lineWidth = paint.measureText(lineText);
                float x = getPaddingLeft() + (width - lineWidth) / 2;
                drawSwept(canvas, paint, lineText, x, y, baseColor, frontColor, alpha,
                        sung && mNeedRender && mShowExtraDynamic ? lineWidth * fraction : 0);
                y += lineHeight;
            }
        }
    }

    private void drawSwept(Canvas canvas, Paint paint, String text, float x, float y, int baseColor,
                           int frontColor, int alpha, float playedWidth) {
        paint.setColor(baseColor);
        // The fade scales the colour's own alpha: 0x99 (153) with a fade of 132 gives 79.
        paint.setAlpha(Color.alpha(baseColor) * alpha / 255);
        canvas.drawText(text, x, y, paint);
        if (playedWidth > 0) {
            // The clip limits the second pass to the played width, and restore removes the clip
            // before the next line.
            canvas.save();
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.clipRect(x, y + fm.ascent, x + playedWidth, y + fm.descent);
            paint.setColor(frontColor);
            paint.setAlpha(Color.alpha(frontColor) * alpha / 255);
            canvas.drawText(text, x, y, paint);
            canvas.restore();
        }
    }
}
