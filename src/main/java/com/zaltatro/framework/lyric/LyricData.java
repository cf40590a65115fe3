package com.zaltatro.framework.lyric;

import android.graphics.Paint;

import com.zaltatro.framework.lyric.loader.language.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed lyric: rows of words with their times, and where playback stands in them.
 * <p>
 * Times are in ms. A row begins at getRowBeginTime()[row] and lasts getRowDelayTime()[row]; a
 * word begins getWordBeginTime()[row][word] after its row begins and lasts
 * getWordDelayTime()[row][word].
 */
public class LyricData {

    /**
     * After a row change the views redraw whole for this long.
     */
    private static final long ROW_CHANGE_TIME = 500;

    private String[][] words;
    private long[] rowBeginTime;
    private long[] rowDelayTime;
    private long[][] wordBeginTime;
    private long[][] wordDelayTime;
    private String[][] translateWords;
    private String[][] transliterationWords;

    private long currentTime;
    private int rowIndex;
    private int wordIndex = -1;
    private float wordProgress;
    private float moveX;
    private boolean rowChanged;
    private boolean moving;
    private boolean reset;

    public LyricData(String[][] words, long[] rowBeginTime, long[] rowDelayTime,
                     long[][] wordBeginTime, long[][] wordDelayTime) {
        this.words = words;
        this.rowBeginTime = rowBeginTime;
        this.rowDelayTime = rowDelayTime;
        this.wordBeginTime = wordBeginTime;
        this.wordDelayTime = wordDelayTime;
    }

    public String[][] getWords() {
        return words;
    }

    public void setWords(String[][] words) {
        this.words = words;
    }

    public long[] getRowBeginTime() {
        return rowBeginTime;
    }

    public long[] getRowDelayTime() {
        return rowDelayTime;
    }

    public long[][] getWordBeginTime() {
        return wordBeginTime;
    }

    public void setWordBeginTime(long[][] wordBeginTime) {
        this.wordBeginTime = wordBeginTime;
    }

    public long[][] getWordDelayTime() {
        return wordDelayTime;
    }

    public void setWordDelayTime(long[][] wordDelayTime) {
        this.wordDelayTime = wordDelayTime;
    }

    /**
     * One row of words per lyric row, or null when the lyric has no translation.
     */
    public String[][] getTranslateWords() {
        return translateWords;
    }

    void setTranslateWords(String[][] translateWords) {
        this.translateWords = translateWords;
    }

    public String[][] getTransliterationWords() {
        return transliterationWords;
    }

    void setTransliterationWords(String[][] transliterationWords) {
        this.transliterationWords = transliterationWords;
    }

    /**
     * The languages this lyric can be shown in; Origin always comes first.
     */
    public List<Language> getLanguageList() {
        List<Language> list = new ArrayList<>();
        list.add(Language.Origin);
        if (translateWords != null) {
            list.add(Language.Translation);
        }
        if (transliterationWords != null) {
            list.add(Language.Transliteration);
        }
        return list;
    }

    /**
     * The words of each row in the given language; the original words when it has none.
     */
    public String[][] getWords(Language language) {
        if (language == Language.Translation && translateWords != null) {
            return translateWords;
        }
        if (language == Language.Transliteration && transliterationWords != null) {
            return transliterationWords;
        }
        return words;
    }

    /**
     * Moves the playback position to time: finds the row that has begun last (row 0 before the
     * first one) and the word being sung in it (-1 before its first word).
     */
    public synchronized void syncTime(long time) {
        int rows = words == null ? 0 : words.length;
        if (rows == 0) {
            return;
        }
        boolean back = time < currentTime;
        currentTime = time;
        int row = back || rowIndex >= rows ? 0 : rowIndex;
        while (row + 1 < rows && rowBeginTime[row + 1] <= time) {
            row++;
        }
        rowChanged = row != rowIndex;
        moving = reset || back || Math.abs(row - rowIndex) > 1;
        reset = false;
        rowIndex = row;

        long rel = time - rowBeginTime[row];
        long[] begins = wordBeginTime[row];
        int word = -1;
        while (word + 1 < begins.length && begins[word + 1] <= rel) {
            word++;
        }
        wordIndex = word;
        if (word < 0) {
            wordProgress = 0;
        } else {
            long delay = wordDelayTime[row][word];
            float p = delay <= 0 ? 1f : (rel - begins[word]) / (float) delay;
            wordProgress = Math.max(0f, Math.min(1f, p));
        }
    }

    /**
     * Starts the next syncTime's search from the first row.
     */
    public synchronized void resetRowIndex() {
        rowIndex = 0;
        wordIndex = -1;
        wordProgress = 0;
        moving = true;
        reset = true;
    }

    /**
     * Sets getMoveX() for text drawn with pen: the width of the current word's part not yet sung.
     */
    public synchronized void measureMoveX(Paint pen) {
        if (words == null || wordIndex < 0 || rowIndex >= words.length
                || wordIndex >= words[rowIndex].length) {
            moveX = 0;
        } else {
            moveX = pen.measureText(words[rowIndex][wordIndex]) * (1 - wordProgress);
        }
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getWordIndex() {
        return wordIndex;
    }

    /**
     * How much of the current word is sung, from 0 to 1.
     */
    public float getWordProgress() {
        return wordProgress;
    }

    public float getMoveX() {
        return moveX;
    }

    /**
     * True when the last syncTime moved to another row.
     */
    public boolean isRowChanged() {
        return rowChanged;
    }

    /**
     * True from a row change until the row has run ROW_CHANGE_TIME.
     */
    public boolean isRowChanging() {
        return rowChanged || currentTime - rowBeginTime[rowIndex] < ROW_CHANGE_TIME;
    }

    /**
     * True when the last syncTime jumped: back in time, over a row, or after resetRowIndex.
     */
    public boolean isMoving() {
        return moving;
    }
}
