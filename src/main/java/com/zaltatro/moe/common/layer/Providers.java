/*
 * Wraps an existing object as a Provider that returns that same reference on every get().
 */
package com.zaltatro.moe.common.layer;

public class Providers {

    public static <T> Provider<T> of(final T target) {
        return new Provider<T>() {
            @Override
            public T get() {
                return target;
            }
        };
    }
}
