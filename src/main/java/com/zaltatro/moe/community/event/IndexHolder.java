/*
 * Wraps one integer index, fixed at construction and kept private.
 */
package com.zaltatro.moe.community.event;

public class IndexHolder {
    public IndexHolder(int index) {
        this.index = index;
    }

    private int index = 0;
}
