/*
 * Supplies the object a layer shows; LayerRequest fetches it in show(), so it can be built late.
 */
package com.zaltatro.moe.common.layer;

public interface Provider<T> {
    T get();
}
