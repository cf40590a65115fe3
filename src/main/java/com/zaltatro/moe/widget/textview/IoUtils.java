/*
 * Stream helpers. One closes a Closeable and swallows any error. The other copies an input stream
 * into an output stream in fixed-size chunks until end of stream.
 */
package com.zaltatro.moe.widget.textview;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO 工具类
 */
public class IoUtils {

    /**
     * 静默关闭
     */
    public static void closeQuietly(Closeable closeable) {
        // A null argument is skipped, and anything thrown by close is discarded, including runtime
        // errors.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 从源流复制到目标流
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        copyWithBuffer(in, out, 1024 * 8);
    }

    /**
     * 带缓冲块复制
     */
    public static void copyWithBuffer(InputStream in, OutputStream out, int bufferSize) throws IOException {
        int count;
        byte[] buffer = new byte[bufferSize];
        while ((count = in.read(buffer)) != -1) {
            // Only the count bytes read on each pass are written, so a short final read is copied
            // exactly.
            out.write(buffer, 0, count);
        }
        // Flushes once after the copy; neither stream is closed here.
        out.flush();
    }

}
