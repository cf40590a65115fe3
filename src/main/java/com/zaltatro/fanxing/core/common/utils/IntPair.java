/*
 * Holds two values of any two types in final fields set once by the constructor.
 */
package com.zaltatro.fanxing.core.common.utils;

/**
 * Two values handed on together.
 */
public class IntPair<F, S> {

    public final F first;
    public final S second;

    public IntPair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
