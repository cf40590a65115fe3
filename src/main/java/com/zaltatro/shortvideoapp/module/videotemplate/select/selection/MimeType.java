/*
 * Names the picker's media types, each carrying its MIME string, and builds the sets of them that
 * decide which kinds a picker shows; two static checks sort a raw MIME string into image or video
 * by its prefix.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection;

import java.util.EnumSet;
import java.util.Set;

/**
 * The media types the picker can show, each with its MIME type.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp"),
    MPEG("video/mpeg"),
    MP4("video/mp4"),
    QUICKTIME("video/quicktime"),
    THREEGPP("video/3gpp"),
    MKV("video/x-matroska"),
    WEBM("video/webm"),
    AVI("video/avi");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    @Override
    public String toString() {
        // Returns the MIME string, so BMP prints as image/x-ms-bmp rather than as its constant
        // name.
        return mimeTypeName;
    }

    public static Set<MimeType> ofAll() {
        // Holds all twelve constants, images and videos together.
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    /** Images that the beat classification can use: still pictures, no GIF. */
    public static Set<MimeType> ofIntelligentImage() {
        return EnumSet.of(JPEG, PNG, BMP, WEBP);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(MPEG, MP4, QUICKTIME, THREEGPP, MKV, WEBM, AVI);
    }

    public static boolean isImage(String mimeType) {
        // A null string yields false instead of throwing.
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }
}
