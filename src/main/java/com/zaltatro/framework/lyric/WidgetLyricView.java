package com.zaltatro.framework.lyric;

import android.graphics.Paint;

/**
 * Lyric for a home-screen widget, which cannot hold a View: keeps the sung row as text, cut to
 * the widget's content width.
 */
public class WidgetLyricView implements ILyricView {

    private static final float TEXT_SIZE = 36;

    private final Paint pen = new Paint();
    private LyricData lyricData;
    private int contentWidth;
    private String text = "";

    public WidgetLyricView() {
        pen.setTextSize(TEXT_SIZE);
    }

    /**
     * The width the text must fit, in px; 0 leaves it whole.
     */
    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    /**
     * The sung row as of the last refresh; empty without a lyric.
     */
    public String getText() {
        return text;
    }

    @Override
    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
    }

    /** The widget follows the time: its row is taken afresh. */
    @Override
    public void syncLyric(long time) {
        refresh();
    }

    @Override
    public void refresh() {
        LyricData data = lyricData;
        if (data == null) {
            text = "";
            return;
        }
        StringBuilder row = new StringBuilder();
        for (String word : data.getWords()[data.getRowIndex()]) {
            row.append(word);
        }
        String line = row.toString();
        if (contentWidth > 0) {
            line = line.substring(0, pen.breakText(line, true, contentWidth, null));
        }
        text = line;
    }

    /** After a seek the old row is dropped until the row is found again. */
    @Override
    public void resetRowIndex() {
        text = "";
    }

    @Override
    public void release() {
        lyricData = null;
        text = "";
    }
}
