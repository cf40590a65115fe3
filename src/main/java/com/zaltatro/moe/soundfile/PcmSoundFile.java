package com.zaltatro.moe.soundfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A PCM sound file read without a decoder: a 16-bit PCM WAV file, or the recorder's raw samples
 * (a .wav or .pcm file with no header, 44100 Hz mono 16-bit little-endian, as
 * RecordCommunityActivity records them).
 */
public class PcmSoundFile extends SoundFile {

    private static final int RAW_SAMPLE_RATE = 44100;
    private static final int RAW_CHANNELS = 1;

    PcmSoundFile() {
    }

    /** True for a 16-bit PCM WAV file, and for a .wav or .pcm file without a RIFF header. */
    static boolean isPcmFile(File file) throws IOException {
        String name = file.getName().toLowerCase();
        byte[] header = new byte[36];
        int read;
        try (InputStream in = new FileInputStream(file)) {
            read = in.read(header);
        }
        if (read >= 12 && isRiffWave(header)) {
            ByteBuffer hb = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            // A canonical header has "fmt " first; other layouts go to the decoder.
            return read == 36 && header[12] == 'f' && hb.getShort(20) == 1 && hb.getShort(34) == 16;
        }
        return name.endsWith(".wav") || name.endsWith(".pcm");
    }

    private static boolean isRiffWave(byte[] h) {
        return h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F'
                && h[8] == 'W' && h[9] == 'A' && h[10] == 'V' && h[11] == 'E';
    }

    @Override
    protected boolean read(File file, ProgressListener listener) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long dataStart = 0;
            long dataLength = in.length();
            sampleRate = RAW_SAMPLE_RATE;
            channels = RAW_CHANNELS;
            byte[] header = new byte[12];
            if (in.length() >= 12 && in.read(header) == 12 && isRiffWave(header)) {
                dataLength = -1;
                // Walk the chunks after "WAVE" to "fmt " and "data".
                byte[] chunkHeader = new byte[8];
                long pos = 12;
                while (pos + 8 <= in.length()) {
                    in.seek(pos);
                    in.readFully(chunkHeader);
                    ByteBuffer ch = ByteBuffer.wrap(chunkHeader).order(ByteOrder.LITTLE_ENDIAN);
                    long size = ch.getInt(4) & 0xFFFFFFFFL;
                    String id = new String(chunkHeader, 0, 4, "US-ASCII");
                    if ("fmt ".equals(id)) {
                        byte[] fmt = new byte[16];
                        in.readFully(fmt);
                        ByteBuffer fb = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                        channels = fb.getShort(2);
                        sampleRate = fb.getInt(4);
                    } else if ("data".equals(id)) {
                        dataStart = pos + 8;
                        dataLength = Math.min(size, in.length() - dataStart);
                        break;
                    }
                    pos += 8 + size + (size & 1);
                }
                if (dataLength < 0 || channels < 1) {
                    return false;
                }
            }
            byte[] data = new byte[(int) dataLength];
            in.seek(dataStart);
            int done = 0;
            while (done < data.length) {
                int n = in.read(data, done, Math.min(1 << 20, data.length - done));
                if (n < 0) {
                    break;
                }
                done += n;
                if (listener != null && !listener.onProgress((double) done / data.length)) {
                    return false;
                }
            }
            setSamples(data, done);
            return true;
        }
    }
}
