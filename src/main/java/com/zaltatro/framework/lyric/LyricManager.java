/*
 * Reads a lyric file into a LyricData and passes that lyric and the playback time on to the
 * registered ILyricView instances. loadLyric gets the text from readText, and parse sorts each
 * line into a KRC row, LRC timestamps or a header tag. KRC rows become a LyricData directly, while
 * LRC rows go through fromLrc; the offset tag shifts row times, and the language tag adds
 * translations through readLanguages. The lyric field is shared by every call, and syncLyric moves
 * it before any view hears of the new time. After a seek, resetRowIndex should come before the
 * next syncLyric.
 */
package com.zaltatro.framework.lyric;

import android.util.Base64;
import android.util.Log;

import com.zaltatro.framework.lyric4.utils.SplitLyricStringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads a lyric file and hands the lyric and the playback time to the views added to it.
 * <p>
 * Two text formats are read. KRC rows carry word times:
 * {@code [rowBegin,rowDuration]<wordOffset,wordDuration,0>word<...>word}; LRC rows carry only
 * {@code [mm:ss.xx]text}, so their words share the row's time evenly. Tags such as
 * {@code [offset:ms]} and {@code [language:base64]} (translations) may come before the rows.
 */
public class LyricManager {

    private static final String TAG = "LyricManager";
    /**
     * How long the last LRC row lasts, having no next row to end it.
     */
    private static final long LAST_ROW_DURATION = 5000;

    /**
     * Matches a whole line such as [offset:500]: group 1 is the letters-only name and group 2 is
     * everything up to the closing bracket.
     */
    private static final Pattern TAG_LINE = Pattern.compile("^\\[([a-zA-Z]+):(.*)\\]$");
    /**
     * Group 1 is the row's begin in ms, group 2 its duration, and group 3 the rest of the line,
     * which holds the words.
     */
    private static final Pattern KRC_ROW = Pattern.compile("^\\[(\\d+),(\\d+)\\](.*)$");
    /**
     * Each word is its offset, duration and a third number that is matched but not kept, followed
     * by the text up to the next '<'.
     */
    private static final Pattern KRC_WORD = Pattern.compile("<(\\d+),(\\d+),\\d+>([^<]*)");
    /**
     * Not anchored: parse itself checks that each stamp starts where the one before it ended.
     */
    private static final Pattern LRC_TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private static LyricManager instance;

    /**
     * Loops run over a snapshot, so a view added or cleared while syncLyric iterates does not
     * break the loop.
     */
    private final List<ILyricView> views = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a lyric set on a loading thread is seen by syncLyric on the playback thread.
     */
    private volatile LyricData lyricData;

    public static synchronized LyricManager getInstance() {
        if (instance == null) {
            instance = new LyricManager();
        }
        return instance;
    }

    /**
     * Gives a manager with its own views and lyric, separate from the shared getInstance one.
     */
    public static LyricManager newInstance() {
        return new LyricManager();
    }

    /**
     * Reads the lyric file at path and, when it holds rows, shows them on the added views. Never
     * throws: a missing or unreadable file gives a LyricInfo whose lyricData is null.
     */
    public LyricInfo loadLyric(String path) {
        LyricInfo info = new LyricInfo();
        try {
            info.lyricData = parse(readText(path));
        } catch (Exception e) {
            Log.w(TAG, "loadLyric " + path + ": " + e);
        }
        // A failed load leaves the held lyric as it was, so the views keep showing the previous
        // one.
        if (info.lyricData != null) {
            setLyricData(info.lyricData);
        }
        return info;
    }

    public void setLyricData(LyricData data) {
        lyricData = data;
        for (ILyricView view : views) {
            view.setLyricData(data);
        }
    }

    public LyricData getLyricData() {
        return lyricData;
    }

    /**
     * Adds a view once; it gets the lyric now held, if any.
     */
    public void addLyricView(ILyricView view) {
        // The duplicate check uses equals, so adding the same view twice is ignored.
        if (view == null || views.contains(view)) {
            return;
        }
        views.add(view);
        if (lyricData != null) {
            view.setLyricData(lyricData);
        }
    }

    /**
     * Moves the lyric to the playback time in ms and tells the views.
     */
    public void syncLyric(long time) {
        // A local copy, so a release() between the null check and syncTime cannot leave a null
        // here.
        LyricData data = lyricData;
        if (data == null) {
            return;
        }
        // The shared position moves first, so views reading it in syncLyric already see the new
        // row and word.
        data.syncTime(time);
        for (ILyricView view : views) {
            view.syncLyric(time);
        }
    }

    public void refreshAll() {
        for (ILyricView view : views) {
            view.refresh();
        }
    }

    /**
     * Makes the next syncLyric find the row afresh, for a seek.
     */
    public void resetRowIndex() {
        LyricData data = lyricData;
        if (data != null) {
            data.resetRowIndex();
        }
        for (ILyricView view : views) {
            view.resetRowIndex();
        }
    }

    /**
     * Only unregisters the views; the held lyric stays and the views keep whatever they were
     * given.
     */
    public void clearAllViews() {
        views.clear();
    }

    /**
     * Drops the lyric: the views show none until another is loaded.
     */
    public void release() {
        lyricData = null;
        for (ILyricView view : views) {
            view.setLyricData(null);
        }
    }

    private static String readText(String path) throws IOException {
        File file = new File(path);
        // The file length sets the buffer size; a missing file fails on the next line with an
        // IOException that loadLyric catches.
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // A single read may return fewer bytes than asked for, so reading repeats until the
            // buffer is full or the stream ends.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        if (bytes.length >= 4 && bytes[0] == 'k' && bytes[1] == 'r' && bytes[2] == 'c' && bytes[3] == '1') {
            // The encrypted form needs a key that this project does not hold.
            throw new IOException("encrypted krc is not supported");
        }
        String text = new String(bytes, StandardCharsets.UTF_8);
        // A leading U+FEFF would stop the first line from matching the patterns anchored at '['.
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        return text;
    }

    /**
     * Parses KRC or LRC text; null when it has no row with words.
     */
    static LyricData parse(String text) {
        Map<String, String> tags = new TreeMap<>();
        List<String[]> krcWords = new ArrayList<>();
        List<long[]> krcRows = new ArrayList<>();
        List<long[][]> krcTimes = new ArrayList<>();
        // Keyed by time, so rows come out in time order and a repeated stamp keeps the text of its
        // last line.
        TreeMap<Long, String> lrcRows = new TreeMap<>();

        for (String raw : text.split("\r\n|\r|\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            // KRC is tried first; its bracket holds a comma and no colon, so the LRC and tag
            // patterns never match it.
            Matcher krc = KRC_ROW.matcher(line);
            if (krc.matches()) {
                List<String> words = new ArrayList<>();
                List<Long> begins = new ArrayList<>();
                List<Long> delays = new ArrayList<>();
                Matcher word = KRC_WORD.matcher(krc.group(3));
                while (word.find()) {
                    begins.add(Long.parseLong(word.group(1)));
                    delays.add(Long.parseLong(word.group(2)));
                    words.add(word.group(3));
                }
                // A KRC row without any <...> word is dropped.
                if (words.isEmpty()) {
                    continue;
                }
                long[][] times = new long[2][words.size()];
                for (int i = 0; i < words.size(); i++) {
                    times[0][i] = begins.get(i);
                    times[1][i] = delays.get(i);
                }
                krcWords.add(words.toArray(new String[0]));
                krcRows.add(new long[]{Long.parseLong(krc.group(1)), Long.parseLong(krc.group(2))});
                krcTimes.add(times);
                continue;
            }
            Matcher time = LRC_TIME.matcher(line);
            int end = 0;
            List<Long> stamps = new ArrayList<>();
            // Only stamps chained from the line start count: "[00:12.50][01:30]Hi" gives 12500 and
            // 90000, both with "Hi", but "Hi [00:12]" gives none.
            while (time.find() && time.start() == end) {
                stamps.add(lrcTime(time));
                end = time.end();
            }
            if (!stamps.isEmpty()) {
                for (Long stamp : stamps) {
                    lrcRows.put(stamp, line.substring(end).trim());
                }
                continue;
            }
            Matcher tag = TAG_LINE.matcher(line);
            if (tag.matches()) {
                tags.put(tag.group(1).toLowerCase(), tag.group(2).trim());
            }
        }

        // An offset that does not parse is ignored and stays 0.
        long offset = 0;
        try {
            if (tags.containsKey("offset")) {
                offset = Long.parseLong(tags.get("offset"));
            }
        } catch (NumberFormatException ignored) {
        }

        LyricData data;
        // When any KRC row is present, the LRC rows are not used.
        if (!krcWords.isEmpty()) {
            int n = krcWords.size();
            String[][] words = krcWords.toArray(new String[n][]);
            long[] rowBegin = new long[n];
            long[] rowDelay = new long[n];
            long[][] wordBegin = new long[n][];
            long[][] wordDelay = new long[n][];
            for (int i = 0; i < n; i++) {
                // A positive offset moves rows earlier, for example 1000 with offset 300 becomes
                // 700, never below 0; word times are relative to the row, so they stay as they
                // are.
                rowBegin[i] = Math.max(0, krcRows.get(i)[0] - offset);
                rowDelay[i] = krcRows.get(i)[1];
                wordBegin[i] = krcTimes.get(i)[0];
                wordDelay[i] = krcTimes.get(i)[1];
            }
            data = new LyricData(words, rowBegin, rowDelay, wordBegin, wordDelay);
        } else {
            data = fromLrc(lrcRows, offset);
        }
        // Translations are read only once rows exist, because readLanguages compares against their
        // count.
        if (data != null && tags.containsKey("language")) {
            readLanguages(data, tags.get("language"));
        }
        return data;
    }

    private static long lrcTime(Matcher m) {
        // For [01:02.5], (1*60+2)*1000 gives 62000, and the fraction adds 500, giving 62500.
        long ms = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
        String fraction = m.group(3);
        if (fraction != null) {
            // ".5" is 500 ms, ".05" 50 ms and ".005" 5 ms.
            String digits = (fraction + "00").substring(0, 3);
            ms += Long.parseLong(digits);
        }
        return ms;
    }

    /**
     * An empty LRC row only ends the row before it.
     */
    private static LyricData fromLrc(TreeMap<Long, String> rows, long offset) {
        List<Long> times = new ArrayList<>(rows.keySet());
        List<String[]> words = new ArrayList<>();
        List<long[]> spans = new ArrayList<>();
        for (int i = 0; i < times.size(); i++) {
            String text = rows.get(times.get(i));
            // The empty row's time stays in times, so it still ends the row before it: [00:10]a,
            // [00:14], [00:20]b gives a 4000 ms and b the 5000 ms default.
            if (text.isEmpty()) {
                continue;
            }
            long begin = times.get(i);
            long duration = i + 1 < times.size() ? times.get(i + 1) - begin : LAST_ROW_DURATION;
            words.add(SplitLyricStringUtils.splitLyricString(text));
            spans.add(new long[]{Math.max(0, begin - offset), duration});
        }
        int n = words.size();
        if (n == 0) {
            return null;
        }
        long[] rowBegin = new long[n];
        long[] rowDelay = new long[n];
        long[][] wordBegin = new long[n][];
        long[][] wordDelay = new long[n][];
        for (int i = 0; i < n; i++) {
            rowBegin[i] = spans.get(i)[0];
            rowDelay[i] = spans.get(i)[1];
            int count = words.get(i).length;
            wordBegin[i] = new long[count];
            wordDelay[i] = new long[count];
            for (int w = 0; w < count; w++) {
                // Integer division spreads the row's time evenly and without gaps: 1000 ms over 3
                // words gives begins 0, 333, 666 and durations 333, 333, 334.
                wordBegin[i][w] = rowDelay[i] * w / count;
                wordDelay[i][w] = rowDelay[i] * (w + 1) / count - wordBegin[i][w];
            }
        }
        return new LyricData(words.toArray(new String[n][]), rowBegin, rowDelay, wordBegin, wordDelay);
    }

    /**
     * The language tag is Base64 of JSON: {"content":[{"type":1,"lyricContent":[["row"],...]}]},
     * type 1 a translation and type 0 a transliteration, one entry per row. Entries whose row
     * count differs from the lyric's are left out.
     */
    private static void readLanguages(LyricData data, String base64) {
        try {
            // Bad Base64 or bad JSON throws, which lands in the catch below and adds no language.
            JSONObject json = new JSONObject(new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8));
            JSONArray content = json.optJSONArray("content");
            for (int i = 0; content != null && i < content.length(); i++) {
                JSONObject item = content.getJSONObject(i);
                JSONArray rows = item.optJSONArray("lyricContent");
                // The row count must match so that row r of the language lines up with row r of
                // the lyric.
                if (rows == null || rows.length() != data.getWords().length) {
                    continue;
                }
                String[][] words = new String[rows.length()][];
                for (int r = 0; r < rows.length(); r++) {
                    JSONArray row = rows.getJSONArray(r);
                    words[r] = new String[row.length()];
                    for (int w = 0; w < row.length(); w++) {
                        words[r][w] = row.getString(w);
                    }
                }
                // Other types are skipped, and a later entry of the same type replaces an earlier
                // one.
                if (item.optInt("type", -1) == 1) {
                    data.setTranslateWords(words);
                } else if (item.optInt("type", -1) == 0) {
                    data.setTransliterationWords(words);
                }
            }
        } catch (Exception e) {
            // A failure partway through keeps any language already set by earlier entries.
            Log.w(TAG, "language tag: " + e);
        }
    }
}
