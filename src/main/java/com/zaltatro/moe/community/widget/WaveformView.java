/*
 * Draws an amplitude waveform of a SoundFile, shades the areas outside a start/end selection,
 * marks a playback column and prints a time label, forwarding touches to a WaveformListener.
 * setSoundFile reduces the frame gains to one normalized height per column across the view width
 * minus padding. It then builds five zoom levels, each about half the size of the one before.
 * onDraw turns the current level into pixel heights from the view height and caches them until a
 * zoom, scale or sound change clears them. Zooming rescales start, end and offset by powers of
 * two. The pixel/time helpers rely on sampleRate, samplesPerFrame, widthCompressRate and
 * levelScales, which are only set once setSoundFile has run.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.soundfile.SoundFile;

public class WaveformView extends View {
    /**
     * Frames averaged into each waveform column; it is reset to 1 when no width is available for
     * compression.
     */
    private double widthCompressRate = 1;
    private int leftPaddingDp = 25;
    private int rightPaddingDp = 25;
    public int leftPadding;
    public int rightPadding;
    private WaveformListener listener;
    private Context context;
    private SoundFile soundFile;
    /**
     * Per zoom level: the entry count, normalized heights in 0..1, and the column scale relative
     * to level 1.
     */
    private int[] levelSizes;
    private double[][] levels;
    private double[] levelScales;
    /**
     * Cached heights in pixels for the current level; null means onDraw must recompute them.
     */
    private int[] pixelHeights;
    private int zoomLevel;
    private int zoomLevelCount;

    private Paint gridPaint;
    private Paint waveformPaint;
    private Paint unselectedPaint;
    private Paint unselectedBackgroundPaint;
    private Paint selectedPaint;
    private Paint playbackPaint;

    private int sampleRate;
    private int samplesPerFrame;
    private int start;
    private int end;
    /**
     * Index of the current level's column shown first at the left.
     */
    private int offset;
    /**
     * Column index of the playback line; its initial value of -1 matches no non-negative column.
     */
    private int playback;
    /**
     * Width computeWaveform uses when the view has not been measured yet.
     */
    private int fallbackWidth;
    private boolean initialized;
    private Paint timePaint;
    private GestureDetector gestureDetector;
    private float density;
    private int dpToPixel;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setFocusable(false);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(false);
        gridPaint.setColor(getResources().getColor(R.color.ring_grid_line));
        waveformPaint = new Paint();
        waveformPaint.setAntiAlias(true);
        waveformPaint.setColor(getResources().getColor(R.color.b_color_c33));
        unselectedPaint = new Paint();
        unselectedPaint.setAntiAlias(false);
        unselectedPaint.setColor(getResources().getColor(R.color.ring_waveform_unselected));
        unselectedBackgroundPaint = new Paint();
        unselectedBackgroundPaint.setAntiAlias(false);
        unselectedBackgroundPaint.setColor(getResources()
                                                  .getColor(R.color.ring_waveform_unselected_bkgnd_overlay));
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(false);
        selectedPaint.setColor(getResources().getColor(R.color.ring_t));
        playbackPaint = new Paint();
        playbackPaint.setAntiAlias(false);
        playbackPaint.setColor(Color.parseColor("#25E5D9"));
        timePaint = new Paint();
        timePaint.setTextSize(12);
        timePaint.setAntiAlias(true);
        timePaint.setColor(getResources().getColor(R.color.ring_timecode));
        timePaint.setShadowLayer(2, 1, 1, getResources().getColor(R.color.ring_timecode_shadow));

        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                        return true;
                    }
                }
        );

        soundFile = null;
        levelSizes = null;
        levels = null;
        pixelHeights = null;
        offset = 0;
        playback = -1;
        start = 0;
        end = 0;
        initialized = false;

        density = 1.0f;
        dpToPixel = DimenUtils.dpToPx(getContext(), 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onFling returns true, so the detector reports the ACTION_UP that ends a fling as
        // consumed; that ACTION_UP still goes on to onTouchUp below.
        if (gestureDetector.onTouchEvent(event) && event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (listener != null) {
                listener.onTouchDown(event.getX());
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (listener != null) {
                listener.onTouchMove(event.getX());
            }
            break;
        case MotionEvent.ACTION_UP:
            if (listener != null) {
                listener.onTouchUp();
            }
            break;
        }
        return true;
    }

    /**
     * Compression uses the measured width, or the fallback width, at this moment, so the call
     * needs layout or setmWidth first. It also resets the zoom level to 1 without changing start,
     * end or offset.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        sampleRate = this.soundFile.getSampleRate();
        samplesPerFrame = this.soundFile.getSamplesPerFrame();
        computeWaveform();
        pixelHeights = null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Steps one level at a time so that each step rescales start, end and offset.
     */
    public void setZoomLevel(int zoomLevel) {
        while (this.zoomLevel > zoomLevel) {
            zoomOut();
        }
        while (this.zoomLevel < zoomLevel) {
            zoomIn();
        }
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public void zoomOut() {
        if (!canZoomOut()) {
            return;
        }
        zoomLevel--;
        // A lower level has twice the columns, so positions double. The offset keeps the centre
        // column in place: with width 400 and offset 100, the centre at 300 becomes 600, giving an
        // offset of 400.
        start *= 2;
        end *= 2;
        pixelHeights = null;
        offset = (offset + getMeasuredWidth() / 2) * 2 - getMeasuredWidth() / 2;
        if (offset < 0) {
            offset = 0;
        }
        invalidate();
    }

    public boolean canZoomIn() {
        return zoomLevel < zoomLevelCount - 1;
    }

    public void zoomIn() {
        if (!canZoomIn()) {
            return;
        }
        zoomLevel++;
        start /= 2;
        end /= 2;
        // Example with width 400 and offset 100: (300 / 2) − 200 = −50, which is clamped to 0.
        offset = (offset + getMeasuredWidth() / 2) / 2 - getMeasuredWidth() / 2;
        if (offset < 0) {
            offset = 0;
        }
        pixelHeights = null;
        invalidate();
    }

    public int getLevelSize() {
        return levelSizes[zoomLevel];
    }

    /**
     * Uses neither the zoom scale nor widthCompressRate, so the result counts frames. Example: 2 s
     * at 44100 Hz with 1152 samples per frame gives (int)(76.56 + 0.5) = 77.
     */
    public int secondsToPixels(double seconds) {
        double z = 1;
        return (int) (z * seconds * sampleRate / samplesPerFrame + 0.5);

    }

    /**
     * Example: 1152 samples per frame, 44100 Hz, compress rate 2 at level 1 (scale 1) makes one
     * pixel about 0.0522 s.
     */
    public double pixelsToSeconds(int pixels) {
        return (pixels * (double)samplesPerFrame * widthCompressRate
                / (sampleRate * levelScales[zoomLevel]));
    }

    /**
     * Inverse of pixelsToMilliseconds with rounding; it returns 0 before levelScales exists.
     */
    public int millisecondsToPixels(int ms) {
        double z = 0;
        if (levelScales != null) {
            z = levelScales[zoomLevel];
        }

        return (int) (ms * 1.0 * sampleRate * z
                / (samplesPerFrame * 1000.0 * widthCompressRate)
                + 0.5);
    }

    public int pixelsToMilliseconds(int pixels) {
        return (int) (pixels * ((double) samplesPerFrame * 1000)
                * widthCompressRate
                / (sampleRate * levelScales[zoomLevel]) + 0.5);
    }

    /**
     * No checks are made. onDraw uses start and end directly as view x coordinates for the shaded
     * edges.
     */
    public void setSelection(int start, int end, int offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getOffset() {
        return offset;
    }

    public void setPlayback(int pos) {
        playback = pos;
    }

    public int getPlayback() {
        return playback;
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * density also places the time label vertically. Clearing pixelHeights makes the next draw
     * recompute them.
     */
    public void setScale(float scale) {
        pixelHeights = null;
        timePaint.setTextSize((int) (12 * scale));
        density = scale;
        invalidate();
    }

    protected void drawColumn(Canvas canvas, int x, int top, int bot, Paint paint) {
        // Strokes from (x, top) to (x + 1, bot), a single near-vertical column.
        canvas.drawLine(x, top, x + 1, bot, paint);
    }

    public double getWidthCompressRate() {
        return widthCompressRate;
    }

    public void setWidthCompressRate(double widthCompressRate) {
        this.widthCompressRate = widthCompressRate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null) {
            return;
        }
        if (pixelHeights == null) {
            computeHeights();
        }
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int localOffSet = offset;
        // Columns left after the offset, capped at the view width; if the offset passes the end,
        // this goes negative and the drawing loops skip.
        int lineNum = pixelHeights.length - localOffSet;
        int middleLineLength = measuredHeight / 2;
        if (lineNum > measuredWidth) {
            lineNum = measuredWidth;
        }

        int secondOffset;
        double secondsPerPixel = pixelsToSeconds(1);

        double slideTime = localOffSet * secondsPerPixel;
        secondOffset = (int) slideTime;

        int offsetIndex = 0;

        // Every third column is drawn, averaged with its two neighbours
        for (int index = 0; index < lineNum - 3; index++) {
            // index stops below lineNum − 3, so index + 2 stays inside pixelHeights. Columns are
            // shifted right by leftPadding and mirrored about the middle line.
            int heightTemp = (pixelHeights[localOffSet + index] + pixelHeights[localOffSet + index + 1]
                    + pixelHeights[localOffSet + index + 2]) / 3;
            if (index % 3 == 0) {
                drawColumn(canvas, index + leftPadding, middleLineLength - heightTemp,
                        middleLineLength + 1 + heightTemp, waveformPaint);
            }
        }

        Rect rect = new Rect();
        Rect rect2 = new Rect();
        // The shadow bitmap is stretched over x 0..start and end..width, with no offset or padding
        // applied to start and end.
        rect.left = 0;
        rect.top = 0;

        // 选中开始，结束
        rect.right = start;
        rect.bottom = 0 + measuredHeight;

        // 选中结束，进度条
        rect2.left = end;
        rect2.top = 0;
        rect2.right = measuredWidth;
        rect2.bottom = 0 + measuredHeight;

        Bitmap shadowBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ring_musicmake_waveform_top_black);

        Rect srcRect = new Rect();
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = shadowBitmap.getWidth();
        srcRect.bottom = shadowBitmap.getHeight();

        Paint pp = new Paint();
        pp.setAlpha(255);
        canvas.drawBitmap(shadowBitmap, srcRect, rect, pp);
        canvas.drawBitmap(shadowBitmap, srcRect, rect2, pp);

        // 画当前的时间位置指针
        int index = 0;
        // Scans x from 0 to leftPadding + lineNum − 1 and draws the line where x plus the offset
        // equals playback.
        while (index < leftPadding + lineNum) {
            if (index + localOffSet == playback) {
                canvas.drawLine(index, 0, index, measuredHeight, playbackPaint);
            }
            index++;
        }

        // Time at the right end of the visible waveform
        double slideTimeMT = localOffSet * secondsPerPixel;
        double slideTimeM = slideTimeMT;
        // Adds secondsPerPixel lineNum times, so offsetIndex ends at lineNum (or 0). Example:
        // offset 0, 300 columns, 0.0522 s each gives 15.67 s, so secondOffset is 15.
        while (offsetIndex < lineNum) {
            offsetIndex++;
            slideTime = slideTimeM + secondsPerPixel;
            secondOffset = (int) slideTime;
            slideTimeM = slideTime;
        }

        // Formats as m:ss, for example 75 s as "1:15" and 65 s as "1:05".
        String strStartMin = secondOffset / 60 + "";


        String strStartSecond = secondOffset % 60 + "";

        String strTime = strStartMin + ":"
                + (secondOffset % 60 < 10 ? "0" + strStartSecond : strStartSecond);
        float textWidth = timePaint.measureText(strTime);
        // Centred horizontally on the right end of the visible waveform, with its baseline 25 px
        // scaled by density.
        canvas.drawText(strTime, offsetIndex - (float) (textWidth * 0.5) + leftPadding,
                (int) (25 * density), this.timePaint);

        if (listener != null) {
            // Called after each draw that had a sound file; an early return skips it.
            listener.onDrawn();
        }
    }

    private void computeWaveform() {
        // A three-point moving average, with two-point averages at both ends; zero frames give an
        // empty array.
        int numFrames = soundFile.getNumFrames();
        int[] frameGains = soundFile.getFrameGains();
        double[] smoothedGains = new double[numFrames];
        if (numFrames == 1) {
            smoothedGains[0] = frameGains[0];
        } else if (numFrames == 2) {
            smoothedGains[0] = frameGains[0];
            smoothedGains[1] = frameGains[1];
        } else if (numFrames > 2) {
            smoothedGains[0] = ((double) (frameGains[0] / 2.0) + (double) (frameGains[1] / 2.0));
            for (int i = 1; i < numFrames - 1; i++) {
                smoothedGains[i] = (
                        (double) (frameGains[i - 1] / 3.0) +
                                (double) (frameGains[i] / 3.0) +
                                (double) (frameGains[i + 1] / 3.0));
            }
            smoothedGains[numFrames - 1] = ((double) (frameGains[numFrames - 2] / 2.0) +
                    (double) (frameGains[numFrames - 1] / 2.0));
        }

            leftPadding= DimenUtils.dpToPx(context,leftPaddingDp);
            rightPadding= DimenUtils.dpToPx(context,rightPaddingDp);

        int measuredWidth = getMeasuredWidth();
        if (measuredWidth == 0) {
            measuredWidth = fallbackWidth;
        }

        int desiredWidth = measuredWidth - leftPadding - rightPadding;

        double[] binatedFrameGains = null;
        // Example: 2000 frames across 600 columns gives about 3.333 frames per column.
        widthCompressRate = (double) numFrames / desiredWidth;
        if (desiredWidth > 0) {
            binatedFrameGains = new double[desiredWidth];
            // Each column averages the ceiling of the rate in frames, starting at floor(i × rate).
            // With a rate of 3.333, column 1 averages frames 3 to 6, since endIndex runs 0 to 3.
            for (int i = 0; i < desiredWidth; i++) {
                int startIndex = (int) (i * widthCompressRate);
                int endIndex = 0;
                double sum = 0;
                while (endIndex < widthCompressRate) {
                    sum += smoothedGains[startIndex + endIndex];
                    endIndex++;
                }
                binatedFrameGains[i] = sum / endIndex;

            }
        } else {
            // With no positive width, each smoothed frame becomes its own column.
            desiredWidth = numFrames;
            binatedFrameGains = smoothedGains;
            widthCompressRate = 1;
        }

        // Starting at 1 means scaling only ever reduces values: gains above 255 are scaled so the
        // maximum maps to 255.
        double maxValue = 1;
        for (int i = 0; i < desiredWidth; i++) {
            if (binatedFrameGains[i] > maxValue) {
                maxValue = binatedFrameGains[i];
            }

        }

        double scaleValue = 1;
        if (maxValue > 255.0) {
            scaleValue = 255 / maxValue;
        }

        // Histogram of the integer heights 0..255, one count per column.
        int[] heightToAmpCounts = new int[256];
        double maxLeftValue = 0;
        for (int i = 0; i < desiredWidth; i++) {
            int heightScaelValue = (int) (binatedFrameGains[i] * scaleValue);
            if (heightScaelValue < 0) {
                heightScaelValue = 0;
            }
            if (heightScaelValue > 255) {
                heightScaelValue = 255;
            }
            if (heightScaelValue > maxLeftValue) {
                maxLeftValue = heightScaelValue;
            }
            heightToAmpCounts[heightScaelValue]++;
        }

        // Clip the quietest 5% and the loudest 1% of the columns
        double maxRightValue = maxLeftValue;
        double finalCompValue = 0;
        int valueSum = 0;
        // Climbs from level 0 until the counted columns reach a twentieth of the width (30 of 600)
        // and uses that level as the floor.
        while (finalCompValue < 255) {
            if (valueSum >= desiredWidth / 20) {
                break;
            }
            valueSum += heightToAmpCounts[(int) finalCompValue];
            finalCompValue++;
        }

        valueSum = 0;
        // Descends from the highest level until a hundredth of the columns (6 of 600) is counted,
        // stopping at 2; that level is the ceiling.
        while (maxRightValue > 2) {
            if (valueSum >= desiredWidth / 100) {
                break;
            }
            valueSum += heightToAmpCounts[(int) maxRightValue];
            maxRightValue--;
        }

        double[] heightArray = new double[desiredWidth];
        double widthSize = maxRightValue - finalCompValue;
        for (int i = 0; i < desiredWidth; i++) {
            // Maps each column linearly from floor..ceiling onto 0..1 with clamping, then squares
            // it, so quiet parts shrink more than loud ones.
            double odd = (binatedFrameGains[i] * scaleValue - finalCompValue)
                    / widthSize;
            if (odd < 0) {
                odd = 0;
            }
            if (odd > 1) {
                odd = 1;
            }
            heightArray[i] = odd * odd;
        }

        // Level 0 doubles the columns by inserting midpoints, and level 1 has one entry per
        // column. Each further level averages pairs, with scales 2, 1, 0.5, 0.25 and 0.125.
        zoomLevelCount = 5;
        levelSizes = new int[zoomLevelCount];
        levelSizes[0] = desiredWidth * 2;
        levelScales = new double[5];

        levelScales[0] = 2;

        levels = new double[zoomLevelCount][];
        levels[0] = new double[levelSizes[0]];
        if (desiredWidth > 0) {
            // The first column has no left neighbour, so its midpoint is half its own height.
            levels[0][0] = 0.5 * heightArray[0];
            levels[0][1] = heightArray[0];
        }
        for (int i = 1; i < desiredWidth; i++) {
            levels[0][2 * i] = (heightArray[i - 1] + heightArray[i])
                    * 0.5;
            levels[0][2 * i + 1] = heightArray[i];
        }

        levelSizes[1] = desiredWidth;
        levels[1] = new double[levelSizes[1]];
        levelScales[1] = 1;

        for (int i = 0; i < levelSizes[1]; i++) {
            levels[1][i] = heightArray[i];
        }

        for (int i = 2; i < 5; i++) {
            // Integer halving drops the last entry of an odd-sized level.
            levelSizes[i] = levelSizes[i - 1] / 2;
            levels[i] = new double[levelSizes[i]];
            levelScales[i] = levelScales[i - 1] / 2.0;
            for (int j = 0; j < levelSizes[i]; j++) {
                levels[i][j] = (levels[i - 1][2 * j] + levels[i - 1][2 * j + 1])
                        * 0.5;
            }
        }
        zoomLevel = 1;
        initialized = true;
    }

    private void computeHeights() {
        // Example: a 200 px tall view allows up to 99 px above and below the middle line.
        int halfHeight = (getMeasuredHeight() / 2) - 1;
        pixelHeights = new int[levelSizes[zoomLevel]];
        int counter = 0;
        while (counter < levelSizes[zoomLevel]) {
            pixelHeights[counter] = (int) (levels[zoomLevel][counter]
                    * halfHeight);
            counter++;
        }

    }

    /**
     * Returns the width computeWaveform falls back on when the view is unmeasured.
     */
    public int getmWidth() {
        return fallbackWidth;
    }

    public void setmWidth(int fallbackWidth) {
        this.fallbackWidth = fallbackWidth;
    }

    /**
     * x values are in view coordinates; onDrawn fires at the end of each draw that had a sound
     * file.
     */
    public interface WaveformListener {
        void onTouchMove(float x);

        void onTouchUp();

        void onTouchDown(float x);

        void onDrawn();
    }
}
