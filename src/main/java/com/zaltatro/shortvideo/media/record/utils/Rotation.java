package com.zaltatro.shortvideo.media.record.utils;

/**
 * A rotation of the camera image, in steps of 90 degrees clockwise.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /** Maps 0, 90, 180 and 270 degrees to their rotation; any other value throws. */
    public static Rotation fromInt(int rotation) {
        switch (rotation) {
            case 0:
                return NORMAL;
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                throw new IllegalStateException(rotation + " is an unknown rotation. Needs to be 0, 90, 180 or 270!");
        }
    }
}
