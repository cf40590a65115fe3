package com.zaltatro.fanxing.shortvideo.search.adapter;

/** A search result adapter that highlights the keyword searched for. */
public interface KeywordReceiver {
    void setKeyword(String keyword);
}
