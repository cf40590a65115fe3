/*
 * Lyric highlight block whose draw passes every argument unchanged to CellRect; SvLyricView uses
 * it for both of its cell rects.
 */
package com.zaltatro.shortvideoapp.module.fromting;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric3.cell.CellRect;

public class LyricCellRect extends CellRect {
    @Override
    public void draw(Canvas canvas, float paddingLeft, float positionY, int width, Paint commonPaint) {
        super.draw(canvas, paddingLeft, positionY, width, commonPaint);
    }
}
