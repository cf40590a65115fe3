// Stand-in for the SpaceSpan text span (ui.span): a span that replaces its text with a blank gap
// of a fixed width in pixels.
package ui.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class SpaceSpan extends ReplacementSpan {

    private final int width;

    public SpaceSpan(float width) {
        this.width = Math.round(width);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
    }
}
