/*
 * getChannel scans back from the end of the file for the End of Central Directory signature and
 * reads the central directory offset stored 16 bytes into that record. It checks the 24-byte
 * footer of the signing block, which lies just before that offset, for the magic, then walks the
 * block's length-prefixed id-value pairs to find the channel id; as in Walle, any failure gives
 * null.
 */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Walle's WalleChannelReader (Walle is not served by a registry): reads the channel
 * that the packer wrote into the APK Signing Block under ID 0x71777777, as JSON {"channel": ...}.
 * Returns null when the APK has no such block.
 */
public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_MIN_SIZE = 22;
    private static final long SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo() == null ? null : context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            String json = readBlock(file, CHANNEL_BLOCK_ID);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readBlock(RandomAccessFile file, int id) throws IOException {
        long length = file.length();
        // The End of Central Directory record ends the file, after a comment of at most 65535 bytes.
        for (long eocd = length - EOCD_MIN_SIZE; eocd >= Math.max(0, length - EOCD_MIN_SIZE - 0xFFFF); eocd--) {
            file.seek(eocd);
            if (Integer.reverseBytes(file.readInt()) != 0x06054b50) {
                continue;
            }
            file.seek(eocd + 16);
            long centralDir = Integer.reverseBytes(file.readInt()) & 0xFFFFFFFFL;
            if (centralDir < 24) {
                return null;
            }
            ByteBuffer footer = read(file, centralDir - 24, 24);
            long blockSize = footer.getLong();
            if (footer.getLong() != SIG_BLOCK_MAGIC_LO || footer.getLong() != SIG_BLOCK_MAGIC_HI) {
                return null;
            }
            long start = centralDir - blockSize - 8;
            ByteBuffer pairs = read(file, start + 8, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long pairSize = pairs.getLong();
                int pairId = pairs.getInt();
                int valueSize = (int) (pairSize - 4);
                if (valueSize < 0 || valueSize > pairs.remaining()) {
                    return null;
                }
                if (pairId == id) {
                    byte[] value = new byte[valueSize];
                    pairs.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pairs.position(pairs.position() + valueSize);
            }
            return null;
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
