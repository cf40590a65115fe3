/*
 * Keeps one search keyword in memory for KeywordStore users; getKeyword returns null until
 * setKeyword is called, and each call replaces the previous value.
 */
package com.zaltatro.fanxing.shortvideo.search.keyword;

public class KeywordHolder implements KeywordStore {
    private String keyword;

    public KeywordHolder() {

    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void setKeyword(String keyWord) {
        keyword = keyWord;
    }
}
