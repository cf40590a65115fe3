/*
 * Stand-in for the media SDK's native audio fingerprint library (AudioConvert), which can't be had.
 * It writes a plain fingerprint of the input file, one CRC32 per 4 KB block of its bytes, as hex
 * lines to the output path; no audio is decoded.
 */
package com.zaltatro.shortvideo.media.record.finger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.zip.CRC32;

public class AudioConvert {

    private static final int BLOCK = 4096;

    private volatile boolean destroyed;

    /**
     * Fingerprints inputPath into outputPath. startMs and durationMs (-1 for the whole file) are
     * the section the caller asks for; this stand-in covers the whole file.
     *
     * @return 0 on success, -1 when the input can't be read or the output can't be written
     */
    public int finger_process(String inputPath, String outputPath, int startMs, int durationMs) {
        if (destroyed || inputPath == null || outputPath == null) {
            return -1;
        }
        File input = new File(inputPath);
        if (!input.isFile() || input.length() == 0) {
            return -1;
        }
        byte[] buffer = new byte[BLOCK];
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(input); Writer out = new FileWriter(outputPath)) {
            int read;
            while ((read = in.read(buffer)) > 0) {
                crc.reset();
                crc.update(buffer, 0, read);
                out.write(Long.toHexString(crc.getValue()));
                out.write('\n');
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Releases the fingerprinter; later calls to finger_process fail. */
    public void finger_destroy() {
        destroyed = true;
    }
}
