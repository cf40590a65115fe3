/*
 * Stores each reply in a file named by its key. The file's text is the store time in milliseconds,
 * a newline and the reply, all in UTF-8. open checks a .version file and empties the directory
 * when it differs. put writes and then trims by deleting the files with the oldest modification
 * times, and get reads a file back and splits it at the first newline. get and put are
 * synchronized on the instance, so calls on one DiskCache don't interleave.
 */
package com.zaltatro.fanxing.core.protocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The protocols' reply cache on disk: one file a key holding the time it was stored and the
 * reply. When the files pass maxSize the oldest are deleted.
 */
public class DiskCache {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** A stored reply and the time it was stored, in milliseconds. */
    public static class CacheEntry {
        public final String data;
        public final long time;

        CacheEntry(String data, long time) {
            this.data = data;
            this.time = time;
        }
    }

    private final File dir;
    private final long maxSize;

    private DiskCache(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
    }

    /** Opens the cache in dir; the entries of another version are dropped. */
    public static DiskCache open(File dir, int version, long maxSize) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File versionFile = new File(dir, ".version");
        String stored = versionFile.exists() ? read(versionFile) : null;
        // A missing .version file counts as a different version, so a fresh directory is emptied
        // and then stamped.
        if (!String.valueOf(version).equals(stored)) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            write(versionFile, String.valueOf(version));
        }
        return new DiskCache(dir, maxSize);
    }

    public synchronized CacheEntry get(String key) {
        File f = new File(dir, key);
        if (!f.isFile()) {
            return null;
        }
        try {
            String text = read(f);
            int nl = text.indexOf('\n');
            // A file without the newline yields nothing but is kept; an unreadable file or a bad
            // time prefix is deleted so the next get does not fail on it again.
            if (nl < 0) {
                return null;
            }
            return new CacheEntry(text.substring(nl + 1), Long.parseLong(text.substring(0, nl)));
        } catch (IOException | NumberFormatException e) {
            f.delete();
            return null;
        }
    }

    public synchronized void put(String key, String data) {
        try {
            // Overwrites any earlier entry for the key and gives it the newest modification time,
            // so trim reaches it last.
            write(new File(dir, key), System.currentTimeMillis() + "\n" + data);
            trim();
        } catch (IOException ignored) {
        }
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // The total counts .version too, though that file is never deleted.
        if (total <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Example: maxSize 100 and files of 60, 50 and 30 bytes, oldest first, total 140; deleting
        // the 60-byte file brings the total to 80 and the loop stops.
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            if (!f.getName().equals(".version")) {
                total -= f.length();
                f.delete();
            }
        }
    }

    private static String read(File f) throws IOException {
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] buf = new byte[(int) f.length()];
            int off = 0;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends, and builds the string from the bytes actually read.
            while (off < buf.length) {
                int n = in.read(buf, off, buf.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(buf, 0, off, UTF8);
        }
    }

    private static void write(File f, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(UTF8));
        }
    }
}
