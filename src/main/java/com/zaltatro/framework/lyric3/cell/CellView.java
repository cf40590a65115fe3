package com.zaltatro.framework.lyric3.cell;

/**
 * One lyric row as laid out in a lyric view: its words broken into lines that fit the width,
 * the lines of its other language below, its times and its place in the content.
 */
public class CellView {

    final int index;
    final String[] words;
    /** {first word, end word} of each line. */
    final int[][] lines;
    /** Lines of the translation or transliteration; empty without one. */
    final String[] extraLines;
    private final long beginTime;
    private final long endTime;
    private final long realEndTime;
    private float startPosition;
    private float endPosition;

    public CellView(int index, String[] words, int[][] lines, String[] extraLines,
                    long beginTime, long endTime, long realEndTime) {
        this.index = index;
        this.words = words;
        this.lines = lines;
        this.extraLines = extraLines;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.realEndTime = realEndTime;
    }

    public int getIndex() {
        return index;
    }

    public String[] getWords() {
        return words;
    }

    public int[][] getLines() {
        return lines;
    }

    public String[] getExtraLines() {
        return extraLines;
    }

    public long getCellBeginTime() {
        return beginTime;
    }

    /**
     * The row's begin time plus its duration.
     */
    public long getCellEndTime() {
        return endTime;
    }

    /**
     * When the last word of the row ends.
     */
    public long getCellRealEndTime() {
        return realEndTime;
    }

    public void setPosition(float startPosition, float endPosition) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    /**
     * Top of the cell in the content, in px.
     */
    public float getStartPosition() {
        return startPosition;
    }

    public float getEndPosition() {
        return endPosition;
    }
}
