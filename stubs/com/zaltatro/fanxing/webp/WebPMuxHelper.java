// Stand-in for the native WebP muxer (webpmux).
package com.zaltatro.fanxing.webp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins still WebP files into one animated WebP, as webpmux does, from the same arguments:
 * "-frame file +duration[+x+y[+dispose[-b|+b]]]" for each frame, "-loop n", "-bgcolor argb" and
 * "-o out". The frames are copied as they are into ANMF chunks under a VP8X and an ANIM chunk.
 */
public class WebPMuxHelper {

    /** 0 when the animation was written, -1 when an argument or a frame file was bad. */
    public static int nativeWebpMux(String[] args) {
        List<Frame> frames = new ArrayList<>();
        String out = null;
        int loop = 0;
        long background = 0xFFFFFFFFL;
        try {
            for (int i = 0; i < args.length; i++) {
                if ("-frame".equals(args[i])) {
                    frames.add(new Frame(args[++i], args[++i]));
                } else if ("-o".equals(args[i])) {
                    out = args[++i];
                } else if ("-loop".equals(args[i])) {
                    loop = Integer.parseInt(args[++i]);
                } else if ("-bgcolor".equals(args[i])) {
                    // Unlike webpmux, which takes -bgcolor as four comma-separated A,R,G,B values
                    // from 0 to 255, this stub reads one decimal number and writes its low 32 bits
                    // as the background colour, so an argument such as "255,255,255,255" throws
                    // NumberFormatException, which the catch below turns into -1.
                    background = Long.parseLong(args[++i]);
                }
            }
            if (out == null || frames.isEmpty()) {
                return -1;
            }
            int canvasWidth = 0;
            int canvasHeight = 0;
            boolean alpha = false;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Frame frame : frames) {
                frame.read();
                canvasWidth = Math.max(canvasWidth, frame.x + frame.width);
                canvasHeight = Math.max(canvasHeight, frame.y + frame.height);
                alpha |= frame.alpha;
            }
            byte[] vp8x = new byte[10];
            vp8x[0] = (byte) (0x02 | (alpha ? 0x10 : 0));
            put24(vp8x, 4, canvasWidth - 1);
            put24(vp8x, 7, canvasHeight - 1);
            writeChunk(body, "VP8X", vp8x);
            byte[] anim = new byte[6];
            put32(anim, 0, background);
            anim[4] = (byte) loop;
            anim[5] = (byte) (loop >> 8);
            writeChunk(body, "ANIM", anim);
            for (Frame frame : frames) {
                byte[] data = new byte[16 + frame.chunks.length];
                put24(data, 0, frame.x / 2);
                put24(data, 3, frame.y / 2);
                put24(data, 6, frame.width - 1);
                put24(data, 9, frame.height - 1);
                put24(data, 12, frame.duration);
                data[15] = (byte) ((frame.noBlend ? 0x02 : 0) | (frame.dispose ? 0x01 : 0));
                System.arraycopy(frame.chunks, 0, data, 16, frame.chunks.length);
                writeChunk(body, "ANMF", data);
            }
            byte[] header = new byte[12];
            System.arraycopy("RIFF".getBytes("US-ASCII"), 0, header, 0, 4);
            put32(header, 4, body.size() + 4);
            System.arraycopy("WEBP".getBytes("US-ASCII"), 0, header, 8, 4);
            FileOutputStream stream = new FileOutputStream(out);
            try {
                stream.write(header);
                body.writeTo(stream);
            } finally {
                stream.close();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            new File(out == null ? "" : out).delete();
            return -1;
        }
    }

    private static void writeChunk(ByteArrayOutputStream out, String fourCc, byte[] data) throws IOException {
        byte[] size = new byte[4];
        put32(size, 0, data.length);
        out.write(fourCc.getBytes("US-ASCII"));
        out.write(size);
        out.write(data);
        if ((data.length & 1) == 1) {
            out.write(0);
        }
    }

    private static void put24(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
        b[at + 2] = (byte) (value >> 16);
    }

    private static void put32(byte[] b, int at, long value) {
        put24(b, at, (int) value);
        b[at + 3] = (byte) (value >> 24);
    }

    private static int get24(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16;
    }

    private static int get32(byte[] b, int at) {
        return get24(b, at) | (b[at + 3] & 0xFF) << 24;
    }

    /** One still image and its place in the animation. */
    private static class Frame {
        final String path;
        int duration = 100;
        int x;
        int y;
        boolean dispose;
        boolean noBlend;
        int width;
        int height;
        boolean alpha;
        /** The image's ALPH, VP8 and VP8L chunks, as they stand in its file. */
        byte[] chunks;

        Frame(String path, String options) {
            this.path = path;
            noBlend = options.endsWith("-b");
            String[] values = options.replace("-b", "").replace("+b", "").split("\\+");
            int[] parsed = new int[values.length];
            int n = 0;
            for (String value : values) {
                if (!value.isEmpty()) {
                    parsed[n++] = Integer.parseInt(value);
                }
            }
            if (n > 0) duration = parsed[0];
            if (n > 2) {
                x = parsed[1];
                y = parsed[2];
            }
            if (n > 3) dispose = parsed[3] == 1;
        }

        void read() throws IOException {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            byte[] b;
            try {
                b = new byte[(int) file.length()];
                file.readFully(b);
            } finally {
                file.close();
            }
            if (b.length < 20 || !new String(b, 0, 4, "US-ASCII").equals("RIFF")
                    || !new String(b, 8, 4, "US-ASCII").equals("WEBP")) {
                throw new IOException("not a WebP file: " + path);
            }
            ByteArrayOutputStream kept = new ByteArrayOutputStream();
            int at = 12;
            while (at + 8 <= b.length) {
                String fourCc = new String(b, at, 4, "US-ASCII");
                int size = get32(b, at + 4);
                int padded = size + (size & 1);
                int data = at + 8;
                if ("VP8X".equals(fourCc)) {
                    alpha = (b[data] & 0x10) != 0;
                    width = get24(b, data + 4) + 1;
                    height = get24(b, data + 7) + 1;
                } else if ("VP8 ".equals(fourCc) || "VP8L".equals(fourCc) || "ALPH".equals(fourCc)) {
                    if ("VP8 ".equals(fourCc) && width == 0) {
                        width = ((b[data + 6] & 0xFF) | (b[data + 7] & 0xFF) << 8) & 0x3FFF;
                        height = ((b[data + 8] & 0xFF) | (b[data + 9] & 0xFF) << 8) & 0x3FFF;
                    } else if ("VP8L".equals(fourCc) && width == 0) {
                        int bits = get32(b, data + 1);
                        width = (bits & 0x3FFF) + 1;
                        height = ((bits >> 14) & 0x3FFF) + 1;
                        alpha = ((bits >> 28) & 1) != 0;
                    } else if ("ALPH".equals(fourCc)) {
                        alpha = true;
                    }
                    kept.write(b, at, Math.min(8 + padded, b.length - at));
                }
                at += 8 + padded;
            }
            if (width == 0 || kept.size() == 0) {
                throw new IOException("no image in " + path);
            }
            chunks = kept.toByteArray();
        }
    }
}
