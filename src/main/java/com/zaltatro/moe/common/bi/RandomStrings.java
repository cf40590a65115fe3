/*
 * Builds random strings of the requested length, drawing each character uniformly from 62 letters
 * and digits with one shared SecureRandom.
 */
package com.zaltatro.moe.common.bi;

import java.security.SecureRandom;

/**
 * Random strings of letters and digits, e.g. for request ids.
 */
public class RandomStrings {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generate(int length) {
        // A length of 0 gives an empty string. A negative length makes this constructor throw.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
