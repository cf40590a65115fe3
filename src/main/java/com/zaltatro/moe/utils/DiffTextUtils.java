/*
 * Uses diff-match-patch to compare an old text s1 with a new text s2 and rebuild s2 with its one
 * changed span altered, adding to returnOffset how many characters were dropped. stripHashFromDiff
 * removes '#' characters from the changed span; trimTrailingDiff cuts removeLength characters from
 * its end. Both handle only diffs of one, two or three parts, where unchanged text sits before
 * and/or after a single change, and fall back for any other shape.
 */
package com.zaltatro.moe.utils;

import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

import java.util.LinkedList;
import java.util.List;

public class DiffTextUtils {

    /**
     * Returns s2 unchanged unless there is exactly one changed span and it holds '#'; only then is
     * a count added to returnOffset.
     */
    public static String stripHashFromDiff(String s1, String s2, List<Integer> returnOffset) {
        DiffMatchPatch patch = new DiffMatchPatch();
        LinkedList<DiffMatchPatch.Diff> diffs = patch.diffMain(s1, s2);
        // An empty diff list means there is nothing to strip, so s2 is returned as is.
        if (diffs == null || diffs.size() == 0) return s2;
        String res;
        // Two parts with one of them equal to s1 mean text was appended (s1 first) or prepended
        // (s1 second). Example: s1 "hi", s2 "hi#a#" gives ["hi", "#a#"], stripped to "a", delta
        // 3-1 = 2, result "hia", and 2 is added to returnOffset.
        if (diffs.size() == 2) {
            DiffMatchPatch.Diff diffInsert;
            if (TextUtils.equals(diffs.get(0).text, s1)) {
                diffInsert = diffs.get(1);
                boolean hasToClear = String.valueOf(diffInsert.text).contains("#");
                if (hasToClear) {
                    int delta = diffInsert.text.length();
                    String text = String.valueOf(diffInsert.text).replaceAll("#", "");
                    delta -= text.length();
                    returnOffset.add(delta);
                    res = diffs.get(0).text + text;
                } else {
                    res = s2;
                }

                return res;

            } else if (TextUtils.equals(diffs.get(1).text, s1)) {
                // Prepended case: the stripped text goes in front of the part equal to s1.
                diffInsert = diffs.get(0);
                boolean hasToClear = String.valueOf(diffInsert.text).contains("#");
                if (hasToClear) {
                    int delta = diffInsert.text.length();
                    String text = String.valueOf(diffInsert.text).replaceAll("#", "");
                    delta -= text.length();
                    returnOffset.add(delta);
                    res = text + diffs.get(1).text;
                } else {
                    res = s2;
                }
                return res;
            }

        } else if (diffs.size() == 3) {
            // Three parts are read as unchanged, changed, unchanged, and only an INSERT in the
            // middle is stripped. Example: s1 "ab", s2 "a#x#b" gives "a" + "x" + "b" = "axb" with
            // offset 2.
            DiffMatchPatch.Diff diffInsert = diffs.get(1);
            boolean hasToClear = diffInsert.operation == DiffMatchPatch.Operation.INSERT
                    && String.valueOf(diffInsert.text).contains("#");
            if (hasToClear) {
                int delta = diffInsert.text.length();
                String text = String.valueOf(diffInsert.text).replaceAll("#", "");
                delta -= text.length();
                returnOffset.add(delta);
                res = diffs.get(0).text + text + diffs.get(2).text;
            } else {
                res = s2;
            }
            return res;
        }
        // Reached for four or more parts or for two parts where neither equals s1; s2 is returned
        // and nothing is added to returnOffset.
        return s2;
    }


    /**
     * Returns the trimmed text on success, otherwise s1; returnOffset gets removeLength, the kept
     * length, or the length difference depending on the branch taken.
     */
    public static String trimTrailingDiff(String s1, String s2, int removeLength, List<Integer> returnOffset) {
        try {
            DiffMatchPatch patch = new DiffMatchPatch();
            LinkedList<DiffMatchPatch.Diff> diffs = patch.diffMain(s1, s2);
            if (diffs == null || diffs.size() == 0) return s2;
            int diffLength = 0;
            String res;
            // One part means the texts are alike, so the cut is made from the end of s2 itself.
            if (diffs.size() == 1) {
                String text = s2;
                // The cut index is clamped at 0, so removeLength larger than the text yields "".
                // Unlike the other branches, the kept length is recorded: s2 "hello", removeLength
                // 2 gives "hel" and adds 3.
                int index = text.length() - removeLength;
                if (index < 0) index = 0;
                text = text.substring(0, index);
                res = text;
                diffLength = text.length();
                returnOffset.add(diffLength);
                return res;

            } else if (diffs.size() == 2) {
                DiffMatchPatch.Diff diffInsert;
                if (TextUtils.equals(diffs.get(0).text, s1)) {
                    diffInsert = diffs.get(1);
                    String text = diffInsert.text;
                    // Trims only a change strictly longer than removeLength; otherwise the
                    // fallback below runs. Example: s1 "ab", s2 "abcdef", removeLength 2 gives
                    // insert "cdef", result "abcd", offset 2.
                    if (text.length() > removeLength) {
                        text = text.substring(0, text.length() - removeLength);
                        res = diffs.get(0).text + text;
                        int coff = removeLength;
                        returnOffset.add(coff);
                        return res;
                    }

                } else if (TextUtils.equals(diffs.get(1).text, s1)) {
                    diffInsert = diffs.get(0);
                    String text = diffInsert.text;
                    if (text.length() > removeLength) {
                        text = text.substring(0, text.length() - removeLength);
                        int coff = removeLength;
                        returnOffset.add(coff);
                        res = text + diffs.get(1).text;
                        return res;
                    }
                }

            } else if (diffs.size() == 3) {
                DiffMatchPatch.Diff diffInsert = diffs.get(1);
                String text = diffInsert.text;
                if (text.length() > removeLength) {
                    text = text.substring(0, text.length() - removeLength);
                    int coff = removeLength;
                    returnOffset.add(coff);
                    res = diffs.get(0).text + text + diffs.get(2).text;
                    return res;
                }

            }

            // 无法截取时记录长度差，并退回原文本
            returnOffset.add(s2.length() - s1.length());
        } catch (Exception e) {
            if (KGLog.isDebug())
                e.printStackTrace();
        }

        // s1 is returned both when no branch could trim, after s2.length() - s1.length() was
        // recorded, and after a caught exception.
        return s1;

    }
}
