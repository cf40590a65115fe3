package com.zaltatro.fanxing.modul.input;

/**
 * Hears the keys of the number keyboard: a typed word (a digit, or the cancel key's label) and
 * the delete key.
 */
public interface KeyboardCallback {
    void addWord(String word);

    void deleteWord();
}
