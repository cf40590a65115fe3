package com.zaltatro.shortvideo.media.record;

/**
 * One recorded clip of a session: its file and where it lies on the session's timeline (ms).
 * Plain data kept in the session; the native recorder that fills the file is not part of this
 * build.
 */
public class RecordFileSegment {
    public String path;
    /** Timeline position where the clip starts and ends, in ms. */
    public long startms;
    public long endms;
    /** AR material applied while the clip was recorded. */
    public String mARId;
    public boolean hasUserVoice;
    public boolean mBeautyEffect;
    private boolean damaged;
    private boolean reversed;

    public RecordFileSegment() {
    }

    public RecordFileSegment(String path, long startms) {
        this.path = path;
        this.startms = startms;
        this.endms = startms;
    }

    public long getDuration() {
        return Math.max(0, endms - startms);
    }

    public boolean isDamaged() {
        return damaged;
    }

    public void setDamaged(boolean damaged) {
        this.damaged = damaged;
    }

    /** A clip whose file is missing or empty cannot be merged. */
    public boolean isFileSizeInvalid() {
        return path == null || new java.io.File(path).length() <= 0;
    }

    public boolean isReversed() {
        return reversed;
    }

    /** A copy of this clip with the reversed flag flipped; this clip stays as it is. */
    public RecordFileSegment reverse() {
        RecordFileSegment copy = new RecordFileSegment(path, startms);
        copy.endms = endms;
        copy.mARId = mARId;
        copy.hasUserVoice = hasUserVoice;
        copy.mBeautyEffect = mBeautyEffect;
        copy.damaged = damaged;
        copy.reversed = !reversed;
        return copy;
    }

    @Override
    public String toString() {
        return "RecordFileSegment{" + path + ", " + startms + "-" + endms + "}";
    }
}
