// Stand-in for the loader of the SenseTime native libraries.
package com.zaltatro.shortvideo.media.api.record.utils;

/**
 * Loader of the SenseTime native libraries. The SenseAR SDK of this build is a stand-in without
 * native parts (stubs/com/sensetime), so there is nothing to load.
 */
public class SensetimeJniUtils {

    public static void loadLibrarys() {
    }
}
