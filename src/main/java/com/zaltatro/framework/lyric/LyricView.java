package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a lyric karaoke style: the row being sung in the middle, its sung part in the front
 * colour and the rest in the background colour, with the rows around it above and below.
 * <p>
 * Subclasses change the layout by overriding showLyric and showDefaultMsg, which onDraw calls
 * with and without a lyric.
 */
public class LyricView extends View implements ILyricView {

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    private static final float DEFAULT_TEXT_SIZE_SP = 18;

    protected LyricData lyricData;
    protected Paint pen;
    protected int paddingLeft, paddingTop, paddingRight, paddingBottom;
    /** Space between two rows, in px. */
    protected float rowMargin;
    /** The font's leading, in px. */
    protected float leading;
    /** Height of a line of text. */
    protected float wordHeight;
    /** Height of a line of text plus rowMargin. */
    protected float rowHeight;
    /** Colour of the sung part. */
    protected int frontColor;
    /** Colour of the part not sung yet and of the other rows. */
    protected int backgroundColor;
    /** Shown while there is no lyric. */
    protected String defaultMsg = "";
    /** Set by resetRowIndex(): the next refresh redraws the whole view. */
    protected boolean resetRowIndex;

    private boolean lyricSplited;
    private int alignMode = ALIGN_CENTER;
    private int lineMode = 1;
    private int maxRows;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSetting();
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Sets up the pen, the colours and the paddings; subclasses adjust them after calling this.
     */
    protected void initSetting() {
        pen = new Paint(Paint.ANTI_ALIAS_FLAG);
        pen.setTextAlign(Paint.Align.LEFT);
        frontColor = Color.parseColor("#FF2BA6F5");
        backgroundColor = Color.WHITE;
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
        rowMargin = 10;
    }

    public void setTextSize(float textSize) {
        pen.setTextSize(textSize);
        Paint.FontMetrics fm = pen.getFontMetrics();
        wordHeight = fm.descent - fm.ascent;
        leading = fm.leading;
        rowHeight = wordHeight + rowMargin;
        requestLayout();
        postInvalidate();
    }

    public void setFrontColor(int color) {
        frontColor = color;
        postInvalidate();
    }

    /**
     * Colour of the text not sung yet; the view itself keeps no background.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        postInvalidate();
    }

    public void setRowMargin(float margin) {
        rowMargin = margin;
        rowHeight = wordHeight + rowMargin;
        requestLayout();
    }

    /**
     * Whether a row wider than the view breaks into several lines.
     */
    public void setLyricSplited(boolean splited) {
        lyricSplited = splited;
        postInvalidate();
    }

    public boolean isLyricSplited() {
        return lyricSplited;
    }

    /**
     * ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT.
     */
    public void setAlignMode(int alignMode) {
        this.alignMode = alignMode;
        postInvalidate();
    }

    /**
     * 1: the rows follow one another, the sung one in the middle. 2: two lines, the sung row on
     * the top one for even rows and on the bottom one for odd rows, the next row on the other.
     */
    public void setLineMode(int lineMode) {
        this.lineMode = lineMode;
        requestLayout();
        postInvalidate();
    }

    /**
     * How many rows show, the sung one first; 0 fills the view around the sung row.
     */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        requestLayout();
        postInvalidate();
    }

    public void setDefaultMsg(String defaultMsg, boolean refresh) {
        this.defaultMsg = defaultMsg == null ? "" : defaultMsg;
        if (refresh) {
            postInvalidate();
        }
    }

    @Override
    public synchronized void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
        resetRowIndex = true;
        postInvalidate();
    }

    public LyricData getLyricData() {
        return lyricData;
    }

    @Override
    public void syncLyric(long time) {
    }

    @Override
    public synchronized void refresh() {
        postInvalidate();
    }

    @Override
    public void resetRowIndex() {
        resetRowIndex = true;
    }

    @Override
    public synchronized void release() {
        lyricData = null;
        resetRowIndex = false;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int rows = lineMode == 2 ? 2 : maxRows > 0 ? maxRows : 3;
            int desired = (int) (rows * rowHeight + paddingTop + paddingBottom);
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(desired, height) : desired;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LyricData data = lyricData;
        if (data == null || data.getWords() == null || data.getWords().length == 0) {
            showDefaultMsg(canvas);
        } else {
            data.measureMoveX(pen);
            showLyric(canvas);
        }
    }

    protected void showDefaultMsg(Canvas canvas) {
        pen.setShader(null);
        pen.setColor(backgroundColor);
        float x = alignedX(pen.measureText(defaultMsg));
        float y = (getHeight() - wordHeight) / 2F - pen.getFontMetrics().ascent;
        canvas.drawText(defaultMsg, x, y, pen);
    }

    /**
     * Draws the rows around the sung one.
     */
    protected synchronized void showLyric(Canvas canvas) {
        LyricData data = lyricData;
        if (data == null || canvas == null) {
            return;
        }
        pen.setShader(null);
        String[][] words = data.getWords();
        int current = data.getRowIndex();
        float ascent = pen.getFontMetrics().ascent;
        if (lineMode == 2) {
            int other = current + 1 < words.length ? current + 1 : -1;
            float top = (getHeight() - 2 * rowHeight) / 2F + rowMargin / 2F;
            boolean currentOnTop = current % 2 == 0;
            drawRowLines(canvas, data, current, firstLine(current, words), top + (currentOnTop ? 0 : rowHeight) - ascent);
            if (other >= 0) {
                drawRowLines(canvas, data, other, firstLine(other, words), top + (currentOnTop ? rowHeight : 0) - ascent);
            }
            return;
        }
        List<int[]> currentLines = splitRow(words[current]);
        if (maxRows > 0) {
            // The sung row and the ones after it, as a block in the middle.
            int last = Math.min(words.length, current + maxRows);
            int lineCount = 0;
            for (int row = current; row < last; row++) {
                lineCount += splitRow(words[row]).size();
            }
            float y = (getHeight() - lineCount * rowHeight) / 2F + rowMargin / 2F - ascent;
            for (int row = current; row < last; row++) {
                y = drawRowLines(canvas, data, row, splitRow(words[row]), y);
            }
            return;
        }
        // The sung row in the middle, the others above and below while they fit.
        float top = (getHeight() - currentLines.size() * rowHeight) / 2F + rowMargin / 2F;
        drawRowLines(canvas, data, current, currentLines, top - ascent);
        float above = top;
        for (int row = current - 1; row >= 0 && above > 0; row--) {
            List<int[]> lines = splitRow(words[row]);
            above -= lines.size() * rowHeight;
            drawRowLines(canvas, data, row, lines, above - ascent);
        }
        float below = top + currentLines.size() * rowHeight;
        for (int row = current + 1; row < words.length && below < getHeight(); row++) {
            below = drawRowLines(canvas, data, row, splitRow(words[row]), below - ascent) + ascent;
        }
    }

    private List<int[]> firstLine(int row, String[][] words) {
        List<int[]> lines = new ArrayList<>();
        lines.add(new int[]{0, words[row].length});
        return lines;
    }

    /**
     * Breaks a row into lines that fit the width, between words; one line when not splited.
     * Each line is {first word, end word}.
     */
    protected List<int[]> splitRow(String[] row) {
        List<int[]> lines = new ArrayList<>();
        float width = getWidth() - paddingLeft - paddingRight;
        int start = 0;
        float lineWidth = 0;
        for (int i = 0; i < row.length; i++) {
            float w = pen.measureText(row[i]);
            if (lyricSplited && i > start && lineWidth + w > width) {
                lines.add(new int[]{start, i});
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        lines.add(new int[]{start, row.length});
        return lines;
    }

    /**
     * Draws the lines of one row from the baseline y, the sung part of the sung row in the front
     * colour; returns the baseline after its last line.
     */
    private float drawRowLines(Canvas canvas, LyricData data, int row, List<int[]> lines, float y) {
        String[] words = data.getWords()[row];
        boolean sung = row == data.getRowIndex();
        int wordIndex = data.getWordIndex();
        for (int[] line : lines) {
            StringBuilder text = new StringBuilder();
            StringBuilder played = new StringBuilder();
            for (int i = line[0]; i < line[1]; i++) {
                text.append(words[i]);
                if (i <= wordIndex) {
                    played.append(words[i]);
                }
            }
            String lineText = text.toString();
            float lineWidth = pen.measureText(lineText);
            float playedWidth = 0;
            if (sung && wordIndex >= line[0]) {
                playedWidth = pen.measureText(played.toString());
                if (wordIndex < line[1]) {
                    playedWidth -= data.getMoveX();
                }
            }
            float x = alignedX(lineWidth);
            float width = getWidth() - paddingLeft - paddingRight;
            if (sung && lineWidth > width) {
                // Keeps the sung point within three quarters of the width.
                x = paddingLeft - Math.max(0, Math.min(lineWidth - width, playedWidth - width * 3 / 4));
            }
            pen.setColor(backgroundColor);
            canvas.drawText(lineText, x, y, pen);
            if (playedWidth > 0) {
                canvas.save();
                canvas.clipRect(x, y - rowHeight, x + playedWidth, y + rowHeight);
                pen.setColor(frontColor);
                canvas.drawText(lineText, x, y, pen);
                canvas.restore();
            }
            y += rowHeight;
        }
        return y;
    }

    private float alignedX(float textWidth) {
        float width = getWidth() - paddingLeft - paddingRight;
        if (alignMode == ALIGN_CENTER) {
            return paddingLeft + (width - textWidth) / 2;
        } else if (alignMode == ALIGN_RIGHT) {
            return paddingLeft + width - textWidth;
        }
        return paddingLeft;
    }
}
