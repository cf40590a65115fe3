package com.zaltatro.shortvideo.media.record.entity;

import android.text.TextUtils;

/**
 * The DJ sound of a session's music: the song with its beat points, chords and key, from which
 * the native player builds the DJ effect. Plain data; the DJ effect itself is made by the native
 * media engine, which is not part of this build.
 */
public class AudioDJEntity {
    private String path;
    private String dbeats;
    private String chords;
    private String tonality;
    /** Whether the current player has been given this DJ sound; it is per player, not saved. */
    private transient boolean hasInit;
    private final SVDJMaterailMessage materailMessage1 = new SVDJMaterailMessage();
    private final SVDJMaterailMessage materailMessage2 = new SVDJMaterailMessage();

    public void createMusicInfo(String path, String dbeats, String chords, String tonality) {
        this.path = path;
        this.dbeats = dbeats;
        this.chords = chords;
        this.tonality = tonality;
    }

    /** A DJ sound needs the song and its beat points. */
    public boolean hasDJSource() {
        return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(dbeats);
    }

    public boolean isHasInit() {
        return hasInit;
    }

    public void setHasInit(boolean hasInit) {
        this.hasInit = hasInit;
    }

    public SVDJMusicInfoEntity getMusicMsg() {
        return new SVDJMusicInfoEntity(path, dbeats, chords, tonality);
    }

    public SVDJMaterailMessage getMaterailMessage1() {
        return materailMessage1;
    }

    public SVDJMaterailMessage getMaterailMessage2() {
        return materailMessage2;
    }
}
