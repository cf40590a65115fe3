package com.zaltatro.framework.upload;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random access to a file that is uploaded in chunks.
 */
public class FileAccessI {

    private final RandomAccessFile file;

    /**
     * Opens the file for reading, positioned at pos.
     */
    public FileAccessI(String name, long pos) throws IOException {
        file = new RandomAccessFile(name, "r");
        file.seek(pos);
    }

    /**
     * Reads up to length bytes from offset; the Detail holds the bytes and how many were read.
     */
    public synchronized Detail getContent(long offset, int length) throws IOException {
        Detail detail = new Detail();
        byte[] buffer = new byte[Math.max(length, 0)];
        file.seek(offset);
        int read = 0;
        while (read < buffer.length) {
            int n = file.read(buffer, read, buffer.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        if (read < buffer.length) {
            byte[] part = new byte[read];
            System.arraycopy(buffer, 0, part, 0, read);
            buffer = part;
        }
        detail.b = buffer;
        detail.length = read;
        return detail;
    }

    public void close() throws IOException {
        file.close();
    }

    /**
     * One chunk read from the file.
     */
    public static class Detail {
        public byte[] b;
        public int length;
    }
}
