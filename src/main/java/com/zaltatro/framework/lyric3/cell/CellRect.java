package com.zaltatro.framework.lyric3.cell;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A coloured block behind lyric cells, from a start to an end position in the lyric's content
 * coordinates.
 */
public class CellRect {

    public boolean isVisible = true;
    private int color;
    private float startPosition;
    private float endPosition;

    public void setColor(int color) {
        this.color = color;
    }

    public void setStartAndEndPosition(float startPosition, float endPosition) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    public float getStartPosition() {
        return startPosition;
    }

    public float getCellRectHeight() {
        return endPosition - startPosition;
    }

    /**
     * Draws the block from positionY, in view coordinates, across width from paddingLeft.
     */
    public void draw(Canvas canvas, float paddingLeft, float positionY, int width, Paint commonPaint) {
        int oldColor = commonPaint.getColor();
        Paint.Style oldStyle = commonPaint.getStyle();
        commonPaint.setColor(color);
        commonPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(paddingLeft, positionY, paddingLeft + width, positionY + getCellRectHeight(), commonPaint);
        commonPaint.setColor(oldColor);
        commonPaint.setStyle(oldStyle);
    }
}
