package com.zaltatro.framework.lyric.loader.language;

/**
 * The text a lyric row can be shown in: the sung original, its translation, or its
 * transliteration (the original written in another script).
 */
public enum Language {
    Origin,
    Translation,
    Transliteration
}
