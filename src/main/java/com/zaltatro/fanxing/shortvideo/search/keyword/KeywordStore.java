package com.zaltatro.fanxing.shortvideo.search.keyword;

/**
 * Keeps the keyword of the search being shown, so that the result pages can read it.
 */
public interface KeywordStore {

    String getKeyword();

    void setKeyword(String keyWord);
}
