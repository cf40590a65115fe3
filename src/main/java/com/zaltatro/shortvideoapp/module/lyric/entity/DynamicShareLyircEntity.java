/*
 * Turns a LyricData into a list of LyricLine rows and answers lookups on them by index and by
 * playback time. loadLyrics joins each row's word fragments into one text and takes the start time
 * and duration from the row arrays. When the language mode asks for it and the row counts match,
 * it also attaches translated or transliterated text to each row. findLineIndex then scans the
 * rows with isActiveAt to map a playback position to a row index.
 */
package com.zaltatro.shortvideoapp.module.lyric.entity;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.loader.language.Language;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态页分享内容 解析已有的歌词数据
 * 1、拆成一行一条记录
 * 2、行开始时间从getRowBeginTime取，持续时间从getRowDelayTime取
 */

public class DynamicShareLyircEntity {

    @Retention(RetentionPolicy.SOURCE)
    public @interface LyricMode {
    }

    private boolean loaded;

    private int languageMode;

    private ArrayList<LyricLine> lines = new ArrayList<>();

    public boolean isLoaded() {
        return loaded;
    }

    public int getLanguageMode() {
        return languageMode;
    }

    /**
     * 根据下标返回歌词
     */
    public LyricLine getLine(int pos) {
        // Positions out of range, including negative ones, return null instead of throwing.
        if (pos < 0 || lines == null || pos >= lines.size()) {
            return null;
        }
        return lines.get(pos);
    }

    public int getLineCount() {
        return lines.size();
    }

    public boolean hasNextLine(int pos) {
        // True only when pos comes before the last row; with 3 lines it holds for 0 and 1.
        return lines != null && pos < lines.size() - 1;
    }

    /**
     * 根据播放时间，找到当前时间对应的行号
     */
    public int findLineIndex(long position) {
        if (lines == null) {
            return 0;
        }
        int index = -1;
        int lineIndex = 0;
        for (LyricLine lyric : lines) {
            if (lyric.isActiveAt(position)) {
                break;
            } else if (index == -1 && position < lyric.getStartTime()) {
                index = lineIndex - 1;
                if (index < 0) index = 0;
            }
            lineIndex++;
        }
        // lineIndex is below the count only when the loop broke on an active line.
        return lineIndex == getLineCount() ? index : lineIndex;
    }

    // 0：原词，1：翻译词，2：音译词；当前语言固定为原词
    private int resolveLanguageMode(List<Language> languages) {
        Language currentLanguage = Language.Origin;
        return currentLanguage == Language.Translation ? 1
                : currentLanguage == Language.Transliteration ? 2 : 0;
    }

    public void loadLyrics(LyricData lyricData) {
        // Null data leaves the entity unchanged and not loaded.
        if (lyricData == null) return;
        if (lines == null) return;
        languageMode = resolveLanguageMode(lyricData.getLanguageList());
        // Each call appends to lines without clearing it, so loading twice duplicates the rows;
        // loaded becomes true even when there are no rows.
        loaded = true;
        String[][] words = lyricData.getWords();
        long[] beginTimes = lyricData.getRowBeginTime();
        long[] delayTimes = lyricData.getRowDelayTime();
        // beginTimes and delayTimes are read with the same row index, so each must hold at least
        // words.length entries.
        int rowCount = words.length;

        String[][] meaningWords = null;
        StringBuilder meaningLyric = null;
        if (languageMode == 1) {
            meaningWords = lyricData.getTranslateWords();
        } else if (languageMode == 2) {
            meaningWords = lyricData.getTransliterationWords();
        }

        // A secondary lyric with a different row count can't be paired row by row, so it is
        // dropped and the mode falls back to 0.
        if (meaningWords != null && meaningWords.length != words.length) {
            //错误的歌词内容，回滚到主语原
            languageMode = 0;
            meaningWords = null;
        }

        StringBuilder originalLyricSb;
        for (int row = 0; row < rowCount; row++) {
            int colCount = words[row].length;
            originalLyricSb = new StringBuilder();
            for (int col = 0; col < colCount; col++) {
                originalLyricSb.append(words[row][col]);
            }
            // meaningLyric is rebuilt for each row only when a secondary lyric exists; otherwise
            // it stays null and no translation is set.
            if (meaningWords != null) {
                colCount = meaningWords[row].length;
                meaningLyric = new StringBuilder();
                for (int col = 0; col < colCount; col++) {
                    meaningLyric.append(meaningWords[row][col]);
                }
            }
            LyricLine lineInfo = new LyricLine();
            lineInfo.setText(originalLyricSb.toString());
            lineInfo.setIndex(row);
            long beginTime = beginTimes[row];
            lineInfo.setStartTime(beginTime);
            long delayTime = delayTimes[row];
            lineInfo.setDuration(delayTime);
            if (meaningLyric != null) {
                lineInfo.setTranslation(meaningLyric.toString());
            }
            lines.add(lineInfo);
        }
    }

    public static class LyricLine {

        private int index;  // 歌詞的行號
        private String text;    // 主語原歌词
        private String translation; // 翻譯歌词/音譯
        private long startTime;
        private long duration;

        public boolean isActiveAt(long ms) {
            // The interval is half-open: a start of 1000 with a duration of 500 is active from
            // 1000 through 1499, and a zero duration is never active.
            return ms >= startTime && ms < startTime + duration;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTranslation() {
            return translation;
        }

        public void setTranslation(String translation) {
            this.translation = translation;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
