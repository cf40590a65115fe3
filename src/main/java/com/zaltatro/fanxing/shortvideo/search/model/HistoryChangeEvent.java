package com.zaltatro.fanxing.shortvideo.search.model;

/** Asks to delete search history: one word, or all of it when word is empty. */
public class HistoryChangeEvent {
    public String word;
}
