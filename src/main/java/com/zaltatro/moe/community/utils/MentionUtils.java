/*
 * Checks whether text contains an at sign or any whitespace character.
 */
package com.zaltatro.moe.community.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionUtils {

    /**
     * 是否含有@或空白字符
     */
    public static boolean containsMention(String text) {
        // The pattern is compiled again on every call, and text must be non-null.
        Pattern pattern = Pattern.compile(".*[@\\s]+.*");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

}
