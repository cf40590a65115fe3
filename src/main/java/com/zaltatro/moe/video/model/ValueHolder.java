/*
 * An immutable wrapper around one int, which is set only in the constructor.
 */
package com.zaltatro.moe.video.model;

public class ValueHolder {
    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
