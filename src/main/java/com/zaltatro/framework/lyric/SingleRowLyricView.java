/*
 * Draws a single lyric row karaoke-style on one canvas pass. The whole row is painted in the
 * background colour, then repainted in the front colour clipped to the width of the words sung so
 * far, with an optional gradient highlight and outline on each layer. When the row is wider than
 * the view, it slides left over a time window once the sung part passes widthPercent of the usable
 * width; rowMoveX, firstMoveTime, timeDelay and remainWidth carry that slide across frames until
 * the row changes. showLyric also stores a dirty rectangle that refresh uses for partial redraws
 * once a full redraw has been done.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.shortvideoapp.R;

public class SingleRowLyricView extends LyricView {

    private static final String DEFAULT_MSG = "";
    private float widthPercent = 3F / 4F;
    private float timePercent = 3F / 10F;
    private float rowMoveX, firstMoveTime, timeDelay, remainWidth;
    private boolean isHightLight = false, isTextBorder = false;
    private boolean isGravityCenter;
    private int dirtyLeft, dirtyTop, dirtyRight,
            dirtyBottom;
    private boolean mFinalRefresh = false;

    public SingleRowLyricView(Context context) {
        this(context, null);
    }

    public SingleRowLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleRowLyricView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        // Always holds two colours to match the two stops in positions, since LinearGradient needs
        // a colour array and a position array of equal length.
        frontColors = new int[]{
                context.getResources().getColor(
                        R.color.fx_lyric_gradient_top_color),
                context.getResources().getColor(
                        R.color.fx_lyric_gradient_bottom_color)};
        defaultMsg = DEFAULT_MSG;
    }

    /**
     * Keeps the array at two entries so it stays paired with the two gradient stops used in
     * showLyric.
     */
    public void setFrontColors(int topColor, int bottomColor) {
        this.frontColors = new int[]{topColor, bottomColor};
    }

    int[] frontColors;

    @Override
    protected synchronized void showLyric(Canvas canvas) {
        if (lyricData == null || canvas == null) {
            return;
        }
        try {
            float x, y;
            int totalWidth = getWidth(), totalHeight = getHeight();
            float width = totalWidth - paddingLeft - paddingRight;
            float height = totalHeight;
            y = height / 2F + rowMargin / 2F + leading + 2;
            int[] colorsPress = new int[]{frontColor, backgroundColor};
            int[] colorsHightLight = new int[]{Color.WHITE, backgroundColor};
            // 分析出整段和已播放的歌词
            long playTime = lyricData.getCurrentTime();
            int wordsTotal = lyricData.getWords().length;
            int rowIndex = lyricData.getRowIndex();
            int wordIndex = lyricData.getWordIndex();
            float moveX = lyricData.getMoveX();

            // Resetting the offset on a row change makes the next scrolling frame capture fresh
            // start time, duration and overflow width.
            if (lyricData.isRowChanged()) {
                rowMoveX = 0;
            }
            // The gradient stops put solid top colour over the first 20% of the band from y to the
            // baseline, then blend to the bottom colour.
            float[] positions = new float[]{0.2f, 1f};
            String[] words = lyricData.getWords()[rowIndex];
            int count = words.length;
            StringBuilder rawWordBuilder = new StringBuilder();// 本行所有字母
            StringBuilder playedWordBuilder = new StringBuilder();// 已播放的字母
            for (int i = 0; i < count; i++) {
                String word = words[i];
                rawWordBuilder
                        .append(word);
                // The word at wordIndex is counted as played, so dealRowLength includes the whole
                // current word.
                if (i <= wordIndex) {
                    playedWordBuilder
                            .append(word);
                }
            }
            String rawRow = rawWordBuilder.toString();// 本行歌词
            String dealRow = playedWordBuilder.toString();// 已播放歌词
            float rawRowLength = pen.measureText(rawRow);
            float dealRowLength = pen.measureText(dealRow); // 已唱歌曲长度
            x = paddingLeft + 0;
            // Overflow is judged against the full view width, but the trigger below compares
            // against the padded width.
            if (rawRowLength > totalWidth) { // 无法全部显示
                if (dealRowLength / width > widthPercent) {// 正在唱到需要移动歌词
                    // 计算剩余部分
                    long rowTime = lyricData.getRowBeginTime()[rowIndex];
                    long wordTime[] = lyricData.getWordBeginTime()[rowIndex];
                    float wordRemain = wordTime[wordTime.length - 1]
                            - wordTime[wordIndex];
                    // Start values are captured only on the first scrolling frame after a reset.
                    // Example: a 1200 px row in an 800 px view gives remainWidth 400; if the last
                    // word starts 2000 ms after the current one, timeDelay is 600 ms.
                    if (rowMoveX == 0) {// 开始要移动的时间、持续时间
                        firstMoveTime = rowTime + wordTime[wordIndex];
                        timeDelay = wordRemain * timePercent;
                        remainWidth = rawRowLength - totalWidth;
                    }
                    // 判断时间
                    float time = playTime - firstMoveTime;
                    // Inside the window the offset grows linearly. With the numbers above, 300 ms
                    // into the window gives 300 / 600 * 400 = 200 px, and any other time gives the
                    // full 400 px.
                    if (time > 0 && time < timeDelay) {
                        rowMoveX = time / timeDelay * remainWidth;
                    } else {
                        rowMoveX = remainWidth;
                    }
                    if (rowMoveX > remainWidth) {
                        rowMoveX = remainWidth;
                    }
                    // 向左移动同样的距离
                    x = x - rowMoveX;
                }
            } else {// 可以显示全部
                if (isGravityCenter) {
                    // Centring applies only when the row fits, so a scrolling row always starts
                    // from the left padding.
                    x = (totalWidth - rawRowLength) / 2;
                }
            }

            // 计算脏区大小，用于dirtyRefresh
            float heightNow = y;
            // y moves up to the top of the text band. The dirty rectangle spans the full width and
            // that band, with 10 px of slack above and below the baseline.
            y = y - rowHeight;
            dirtyLeft = 0;
            dirtyTop = (int) (y - 10);
            dirtyRight = getWidth();
            dirtyBottom = (int) (heightNow + 10);

            // The pen keeps its shader between frames, so it is cleared here; otherwise last
            // frame's gradient would tint the background layer.
            pen.setShader(null);
            // 画底色的文字
            pen.setColor(backgroundColor);
            canvas.drawText(rawRow, x, heightNow, pen);
            if (isHightLight) {// 高亮效果
                LinearGradient lgHightLight = new LinearGradient(x, y, x, heightNow,
                        colorsHightLight, null, Shader.TileMode.MIRROR);
                pen.setShader(lgHightLight);
                canvas.drawText(rawRow, x, heightNow, pen);
            }
            if (isTextBorder) {// 文字边框
                drawTextBorder(canvas, x, heightNow, rawRow);
            }
            canvas.save();
            // The clip's right edge is the sung width pulled back by lyricData's moveX. For
            // example, 300 px sung with moveX 20 shows the front colour over the first 280 px from
            // x.
            canvas.clipRect(x, y, dealRowLength + x - moveX, heightNow
                    + rowHeight / 2);
            pen.setShader(null);
            pen.setColor(frontColor);
            canvas.drawText(rawRow, x, heightNow, pen);
            if (isHightLight) {// 高亮效果
                canvas.drawText(rawRow, x, heightNow, pen);// 画两遍使字变粗
                LinearGradient lg = new LinearGradient(x, y, x, heightNow, frontColors,
                        positions, Shader.TileMode.MIRROR);
                pen.setShader(lg);
                canvas.drawText(rawRow, x, heightNow, pen);
            }
            if (isTextBorder) {// 文字边框
                drawTextBorder(canvas, x, heightNow, rawRow);
            }
            // Restoring removes the clip so later drawing on this canvas is not limited to the
            // sung region.
            canvas.restore();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initSetting() {
        super.initSetting();
        // Horizontal padding is zeroed after the parent setup, so x starts at the left edge and
        // width equals the view width.
        paddingLeft = 0;
        paddingRight = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthResult = 0, heightResult = 0;
        int wSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int hSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // The width always takes the spec size. The height takes the spec size only for EXACTLY;
        // otherwise it asks for two row heights plus vertical padding.
        widthResult = wSpecSize;
        int desiredHeight = (int) (2 * rowHeight + paddingTop + paddingBottom);
        int height = hSpecSize;
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == View.MeasureSpec.EXACTLY) {
            heightResult = height;
        } else {
            heightResult = desiredHeight;
        }
        this.setMeasuredDimension(widthResult, heightResult);
    }

    @Override
    protected void showDefaultMsg(Canvas canvas) {
        pen.setColor(frontColor);
        int totalWidth = getWidth(), totalHeight = getHeight();
        float measureLength = pen.measureText(defaultMsg);
        float x = (totalWidth - measureLength) / 2;
        // Uses the same baseline formula as showLyric, so the default message sits where a lyric
        // row would.
        float y = totalHeight / 2F + rowMargin / 2F + leading + 2;
        pen.setShader(null);
        canvas.drawText(defaultMsg, x, y, pen);
        if (isTextBorder) {// 文字边框
            drawTextBorder(canvas, x, y, defaultMsg);
        }
    }

    @Override
    public boolean isLyricSplited() {
        return false;
    }

    public void setHightLight(boolean isHightLight) {
        this.isHightLight = isHightLight;
    }

    public void setTextBorder(boolean isTextBorder) {
        this.isTextBorder = isTextBorder;
    }

    public void setShadowLayer(boolean isshadow) {
        if (isshadow)
            pen.setShadowLayer(1, 1, 1, Color.BLACK);
        else {
            // A zero radius removes the shadow layer from the pen.
            pen.setShadowLayer(0, 1, 1, Color.BLACK);
        }
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        pen.setShadowLayer(radius, dx, dy, color);
    }

    @Override
    public synchronized void refresh() {
        if (lyricData != null) {
            // While the row is changing, moving or has been reset, every refresh redraws the whole
            // view and re-arms mFinalRefresh.
            if (lyricData.isRowChanging() || lyricData.isMoving()
                    || resetRowIndex) {// 需全刷或正在换行
                invalidate();
                mFinalRefresh = false;
                resetRowIndex = false;
            } else {
                // After motion stops, one more full redraw clears leftovers. Later refreshes
                // invalidate only the dirty rectangle from the last showLyric.
                if (!mFinalRefresh) {
                    invalidate();
                    mFinalRefresh = true;
                } else {
                    invalidate(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
                }
            }
        }
    }

    /**
     * Saves the pen's shader, colour, style, stroke width and bold flag. It strokes a 2 px
     * fake-bold outline in a fixed ARGB colour, restores the pen, then redraws the text normally
     * on top so the outline shows only around the glyph edges.
     */
    private void drawTextBorder(Canvas canvas, float x, float y, String string) {
        Shader shader = pen.getShader();
        int ccw = pen.getColor();
        Paint.Style style = pen.getStyle();
        float strokeWidth = pen.getStrokeWidth();
        boolean isBold = pen.isFakeBoldText();

        pen.setShader(null);
        pen.setColor(Color.parseColor("#A0212121"));
        pen.setStyle(Paint.Style.STROKE);
        pen.setStrokeWidth(2F);
        pen.setFakeBoldText(true);
        canvas.drawText(string, x, y, pen);

        pen.setShader(shader);
        pen.setColor(ccw);
        pen.setStyle(style);
        pen.setStrokeWidth(strokeWidth);
        pen.setFakeBoldText(isBold);
        canvas.drawText(string, x, y, pen);
    }

    public void setGravityCenter(boolean isGravityCenter) {
        this.isGravityCenter = isGravityCenter;
    }

    @Override
    public void setDefaultMsg(String defaultMsg, boolean refresh) {
        // A null message is ignored and keeps the current one.
        if (defaultMsg == null) {
            return;
        }
        this.defaultMsg = defaultMsg;
        if (refresh) {
            // postInvalidate is used so the message can be changed from a thread other than the UI
            // thread.
            this.postInvalidate();
        }
    }
}
