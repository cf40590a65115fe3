/*
 * Pairs text with a count; the constructor sets only the count, so text starts null.
 */
package com.zaltatro.moe.community.event;

public class TextCount{
    public String text;
    public int count;

    public TextCount(int count){
        this.count = count;
    }
}
