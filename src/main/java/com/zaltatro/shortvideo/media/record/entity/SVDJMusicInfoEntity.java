package com.zaltatro.shortvideo.media.record.entity;

/**
 * The song of a DJ effect as the media engine takes it: its file with its beat points, chords
 * and key.
 */
public class SVDJMusicInfoEntity {
    public final String path;
    public final String dbeats;
    public final String chords;
    public final String tonality;

    public SVDJMusicInfoEntity(String path, String dbeats, String chords, String tonality) {
        this.path = path;
        this.dbeats = dbeats;
        this.chords = chords;
        this.tonality = tonality;
    }
}
