/*
 * Null check that throws NullPointerException with the given message and otherwise returns its
 * argument, so it can be used inline.
 */
package com.zaltatro.fanxing.shortvideo.utils;

public final class Preconditions {

    /**
     * 等同于{@link java.util.Objects#requireNonNull(Object, String)}
     */
    public static <T> T requireNonNull(T obj, String message) {
        if(obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
