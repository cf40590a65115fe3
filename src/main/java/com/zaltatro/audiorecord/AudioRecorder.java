package com.zaltatro.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Records the microphone into a WAV file. {@link #setOutputPath(String)} starts a recording into
 * that file; it ends at the maximum duration, or with {@link #finishRecord()} or {@link #stop()},
 * after which the file is complete and the listener is told.
 */
public class AudioRecorder {

    /** The microphone could not be opened. */
    public static final int ERROR_CREATE = 1;
    /** Reading from the microphone failed. */
    public static final int ERROR_READ = 2;

    private static final int SAMPLE_RATE = 44100;

    /** Told about the recording's time, its end and its errors. */
    public interface RecordListener {
        void onRecording(float time);

        void onError(int errorId);

        void onPlayComplete();

        void onFinish();
    }

    /** The detailed events of a recording and of playing it back. */
    public interface AudioRecordListener {
        void onCreateFail();

        void onRecordStart();

        void onRecordProgress(float duration);

        void onVolumeChanged(int volume);

        void onRecordStop(float duration);

        void onReadFail();

        void onRecordSuccess();

        void onRecordTimeMax();

        void onPlayProgress(float progress);

        void onPlayStart();

        void onPlayPause();

        void onPlayStop();

        void onPlayEnd();

        void onElapsedChanged(long elapsed);
    }

    private final ConcurrentLinkedQueue<short[]> buffers = new ConcurrentLinkedQueue<>();
    private RecordListener listener;
    private RecordThread recordThread;
    private int bitRate;
    private float maxDurationSeconds;
    private boolean mono = true;
    private volatile long recordedSamples;

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    /** Bit rate in kbit/s, kept with the recording's settings. */
    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setMaxDurationSeconds(float seconds) {
        this.maxDurationSeconds = seconds;
    }

    /** The microphone is read in mono; a stereo request is recorded in mono too. */
    public void setMono(boolean mono) {
        this.mono = mono;
    }

    /** Starts recording into the file, ending any recording under way first. */
    public void setOutputPath(String path) {
        stop();
        buffers.clear();
        recordedSamples = 0;
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final RecordThread thread = new RecordThread(Math.max(minBuffer, 1024));
        thread.setDuration(maxDurationSeconds);
        thread.setListener(new ThreadListener(thread));
        WavFileWriter writer = new WavFileWriter(this, path, new AudioFileWriter.WriterListener() {
            @Override
            public void onBytesWritten(long bytes) {
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        recordThread = thread;
        thread.startCounting();
        new Thread(thread, "AudioRecorder").start();
        new Thread(writer, "AudioFileWriter").start();
    }

    /** Ends the recording; the file is completed and the listener told when it is written. */
    public void finishRecord() {
        RecordThread thread = recordThread;
        recordThread = null;
        if (thread != null) {
            thread.stopCounting();
            thread.stopRecording();
            AudioFileWriter.finishing = true;
        }
    }

    public void stop() {
        finishRecord();
    }

    public void release() {
        stop();
        listener = null;
    }

    boolean isBufferEmpty() {
        return buffers.isEmpty();
    }

    short[] pollBuffer() {
        return buffers.poll();
    }

    private class ThreadListener implements RecordThread.RecordListener {
        private final RecordThread thread;

        ThreadListener(RecordThread thread) {
            this.thread = thread;
        }

        @Override
        public void onBuffer(short[] buffer) {
            buffers.add(buffer.clone());
            recordedSamples += buffer.length;
            if (listener != null) {
                listener.onRecording(recordedSamples / (float) SAMPLE_RATE);
            }
        }

        @Override
        public void onRecordFailed() {
            error(ERROR_CREATE);
        }

        @Override
        public void onDiscard() {
            error(ERROR_READ);
        }

        @Override
        public void onComplete() {
            // The maximum duration is reached.
            if (recordThread == thread) {
                finishRecord();
            }
        }

        @Override
        public void onRecordEnd() {
            // A recording that ends by itself, such as after a failed read, still completes the
            // file.
            if (recordThread == thread) {
                recordThread = null;
                AudioFileWriter.finishing = true;
            }
        }

        @Override
        public void onPartial() {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onLevel(int amplitude) {
        }

        @Override
        public void onPrepare() {
        }

        @Override
        public void onResume() {
        }

        private void error(int id) {
            AudioFileWriter.finishing = true;
            if (listener != null) {
                listener.onError(id);
            }
        }
    }
}
