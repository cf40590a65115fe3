package com.zaltatro.shortvideo.common.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads parts of files.
 */
public class FileReadUtils {

    /**
     * Reads up to length bytes from offset. The array holds only the bytes read, so it is shorter
     * than length at the end of the file.
     */
    public static byte[] readChunk(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] buffer = new byte[length];
        file.seek(offset);
        int read = 0;
        while (read < length) {
            int n = file.read(buffer, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        if (read == length) {
            return buffer;
        }
        byte[] chunk = new byte[read];
        System.arraycopy(buffer, 0, chunk, 0, read);
        return chunk;
    }
}
