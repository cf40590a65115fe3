/*
 * Splits a lyric line into display units. Each non-ASCII char stands alone, and a run of ASCII
 * chars that are not spaces stays together. Any spaces or full-width spaces after a unit are
 * attached to it. splitLyricString walks the string left to right, asks getWordEnd for the last
 * index of the unit starting at the current position, and cuts that substring out; for example "ab
 * 中 cd" gives "ab ", "中 " and "cd".
 */
package com.zaltatro.framework.lyric4.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要用于分隔歌词行中的字符串：非ASCII字符（如汉字）逐个分开，
 * 连续的ASCII字符（如英文和数字）合在一起，遇到空格断开
 */

public class SplitLyricStringUtils {

        /**
            * 分割lyric上的字符串。分割单位：遇到中文单字分割，遇到英文粘连在一起，
        * 字后面的空格和全角空格归入该字
        * @param str 输入
            * @return 分割后的字符串集

        */
            public static String[] splitLyricString(String str) {
                    // str must not be null; an empty string skips the loop and yields an empty
                    // array.
                    List<String> splitStrList = new ArrayList<String>();
                    if (str.length() > 0) {
                            int wordStartPos = 0; // 一个字的范围中开始位置
                        while (wordStartPos <= str.length() - 1) {
                         // 循环结束条件：遇到最后一个字符 or 字符串长度为0

                                int wordEndPos = getWordEnd(str, wordStartPos); // 获得当前word末尾
                                // For an in-range start, getWordEnd never returns less than
                                // wordStartPos, so wordLen is at least 1 and the loop always
                                // advances.
                                int wordLen = wordEndPos - wordStartPos + 1; // 获得当前word长度
                                int nextWordStartPos = wordStartPos + wordLen;
                             // 获得下一个word开始位置
                                String curWord = str.substring(wordStartPos, nextWordStartPos);
                             // 获得当前word字符串
                                splitStrList.add(curWord); // 获得当前word加入
                                wordStartPos = nextWordStartPos; // 维持循环
                        }
                    }
                    return splitStrList.toArray(new String[splitStrList.size()]);
            }

            /**
        * 获取一个字的范围
             * @param str 输入字符串
                * @param wordStartPos word起始位置
                * @return word末尾位置，起始位置越界时为0
        */
            private static int getWordEnd(String str, int wordStartPos) {
                    // Stays 0 only when wordStartPos is out of range; splitLyricString never
                    // passes such a position.
                    int wordEndPos = 0;

                    if (wordStartPos >= 0 && wordStartPos < str.length()) {
                            wordEndPos = wordStartPos;
                                                    int index1 = wordStartPos + 1;
                            // The first pass extends the unit over following ASCII chars. It stops
                            // at once if the start char itself is non-ASCII, so a Chinese char is
                            // never joined to its neighbour. A leading ASCII space is not a stop
                            // condition here, so " ab" stays one unit.
                            while (index1 < str.length()) {
                                if (str.charAt(index1) > 0x7F // 非ASCII字符（如中文，大于0x7f）单独成字
                                                                                                        || str.charAt(wordStartPos) > 0x7F
                                                                                                        || str.charAt(index1) == ' '
                                                                        ) { // 遇到空格停止
                                        break;
                                }
                                wordEndPos = index1;
                                index1++;
                            }

                            // The second pass absorbs every directly following half-width space
                            // and full-width space (U+3000) into the unit, e.g. "中  x" yields "中
                            // " then "x".
                            int index2 = wordEndPos + 1;
                            while (index2 < str.length()) {

                                    if (str.charAt(index2) == ' ' || str.charAt(index2) == 0x3000) {
                                            index2++;
                                            wordEndPos++;
                                    } else {
                                            break;
                                    }
                            }
                    }
                    return wordEndPos;
            }
}
