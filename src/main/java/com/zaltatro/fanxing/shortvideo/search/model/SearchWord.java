/*
 * Pairs a search word with an integer count in two public, mutable fields.
 */
package com.zaltatro.fanxing.shortvideo.search.model;

public class SearchWord {
    public String word;
    public int count;

    public SearchWord(String word, int count) {
        this.word = word;
        this.count = count;
    }
}
