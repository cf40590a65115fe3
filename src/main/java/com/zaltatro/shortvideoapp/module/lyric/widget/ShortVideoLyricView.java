/*
 * Builds its two rows in code as centered TextViews and redraws them only when the play position
 * enters a different line. Setting a lyric blanks both rows. setTime then looks up the line index
 * and fills the rows, so nothing shows until setTime runs on a loaded lyric.
 */
package com.zaltatro.shortvideoapp.module.lyric.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.module.lyric.entity.DynamicShareLyircEntity;

/**
 * Two-row lyric of the music player: the line sung at the set time, highlighted, and the line
 * after it. A line's translation, when the lyric has one, follows its text.
 */
public class ShortVideoLyricView extends LinearLayout {
    private final TextView currentLine;
    private final TextView nextLine;
    private DynamicShareLyircEntity lyric;
    /**
     * Index last drawn. -2 is the reset value, so the first setTime after a reset redraws unless
     * findLineIndex itself returns -2.
     */
    private int shownIndex = -2;

    public ShortVideoLyricView(Context context) {
        this(context, null);
    }

    public ShortVideoLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        currentLine = newLine(context, Color.WHITE, 16);
        // The next line is smaller and drawn in translucent white (alpha 0x99 out of 0xFF).
        nextLine = newLine(context, 0x99FFFFFF, 14);
        addView(currentLine);
        addView(nextLine);
    }

    private static TextView newLine(Context context, int color, float sizeSp) {
        TextView line = new TextView(context);
        line.setTextColor(color);
        line.setTextSize(sizeSp);
        line.setGravity(Gravity.CENTER);
        line.setShadowLayer(2, 0, 0, Color.BLACK);
        return line;
    }

    public void setDynamicShareLyircEntity(DynamicShareLyircEntity lyric) {
        this.lyric = lyric;
        // Reset so the next setTime redraws even when the new lyric yields the same index as the
        // old one.
        shownIndex = -2;
        currentLine.setText("");
        nextLine.setText("");
    }

    /** Shows the lines for the play position, in milliseconds. */
    public void setTime(long position) {
        if (lyric == null || !lyric.isLoaded()) {
            return;
        }
        int index = lyric.findLineIndex(position);
        if (index == shownIndex) {
            return;
        }
        shownIndex = index;
        currentLine.setText(lineText(lyric.getLine(index)));
        nextLine.setText(lyric.hasNextLine(index) ? lineText(lyric.getLine(index + 1)) : "");
    }

    private static String lineText(DynamicShareLyircEntity.LyricLine line) {
        if (line == null) {
            return "";
        }
        String text = line.getText() != null ? line.getText() : "";
        // Text and translation share one TextView on two rows: text A with translation B gives
        // "A\nB", and a null text becomes "".
        return line.getTranslation() != null ? text + "\n" + line.getTranslation() : text;
    }
}
