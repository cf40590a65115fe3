/*
 * Drains sample buffers from the recorder into a WAV file: it reserves 44 header bytes in an empty
 * file, appends each polled buffer as little-endian bytes, sleeping 50 ms when none is queued, and
 * once finishing is set and the queue is empty rewrites the header with the final sizes, closes
 * the file and calls onClosed.
 */
package com.zaltatro.audiorecord;

import java.io.RandomAccessFile;

class WavFileWriter extends AudioFileWriter {
	private boolean headerWritten = false;
	private int sampleRate = 44100;

	public WavFileWriter(AudioRecorder recorder, String savePath, WriterListener listener) {
		super(recorder, savePath, listener);
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public void run() {
		try {
			// Only a new file gets the placeholder; an appended file keeps its first 44 bytes,
			// which are overwritten at the end.
			if (file.length() == 0) {
				file.write(new byte[44]);
			}
			// Keeps polling while finishing is false, and after it turns true until the recorder's
			// buffer is empty.
			while (source != null && (!finishing || !source.isBufferEmpty())) {
				short[] buffer = source.pollBuffer();
				if (buffer != null) {
					short[] cpBuffer = new short[buffer.length];
					System.arraycopy(buffer, 0, cpBuffer, 0, buffer.length);
					byte[] bytes = PcmUtils.shortsToBytes(buffer);
					writeData(bytes);
				} else {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}

			}
			RandomAccessFile raf = file;
			// The header goes at offset 0, and its sizes come from the file length less the
			// 44 header bytes.
			raf.seek(0l);
			byte[] header = buildWavHeader(raf.length() - 44);
			raf.write(header);
			
			close();
			if (listener != null) {
				listener.onClosed();
			}
		} catch (Exception e) {
			// On any failure the file is still closed and onClosed still called, so listeners hear
			// of the end either way.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e2) {
				
			}
			close();
			if (listener != null) {
				listener.onClosed();
			}
			e.printStackTrace();
		}
    }

    public byte[] buildWavHeader(long bufferSize) {
    	// The RIFF size is the data size plus the 36 header bytes after the size field; e.g. 88200
    	// data bytes, one second of mono 16-bit audio, give 88236.
    	long filesize = bufferSize + 8 + 28;
    	long frequency = sampleRate;
    	int bytePerSample = 2;
    	int channelCount = 1;
    	// 44100 samples × 2 bytes × 1 channel = 88200 bytes per second.
    	long byteRate = frequency * bytePerSample * channelCount;    

    	byte[] header = new byte[44];
    	header[0] = 'R';
    	header[1] = 'I';
    	header[2] = 'F';
    	header[3] = 'F';
    	header[4] = (byte) (filesize & 0xff);
    	header[5] = (byte) ((filesize >> 8) & 0xff);
    	header[6] = (byte) ((filesize >> 16) & 0xff);
    	header[7] = (byte) ((filesize >> 24) & 0xff);
    	header[8] = 'W';
    	header[9] = 'A';
    	header[10] = 'V';
    	header[11] = 'E';
    	header[12] = 'f';// 'fmt '
    	header[13] = 'm';
    	header[14] = 't';
    	header[15] = ' ';
    	header[16] = 16;// 4 bytes: size of 'fmt ' chunk
    	header[17] = 0;
    	header[18] = 0;
    	header[19] = 0;
    	header[20] = 1;// format = 1
    	header[21] = 0;
    	header[22] = (byte) channelCount;
    	header[23] = 0;
    	header[24] = (byte) (frequency & 0xff);
    	header[25] = (byte) ((frequency >> 8) & 0xff);
    	header[26] = (byte) ((frequency >> 16) & 0xff);
    	header[27] = (byte) ((frequency >> 24) & 0xff);
    	header[28] = (byte) (byteRate & 0xff);
    	header[29] = (byte) ((byteRate >> 8) & 0xff);
    	header[30] = (byte) ((byteRate >> 16) & 0xff);
    	header[31] = (byte) ((byteRate >> 24) & 0xff);
    	header[32] = (byte) 2;// block align
    	header[33] = 0;
    	header[34] = 16;// bits per sample
    	header[35] = 0;
    	header[36] = 'd';
    	header[37] = 'a';
    	header[38] = 't';
    	header[39] = 'a';
    	header[40] = (byte) (bufferSize & 0xff);
    	header[41] = (byte) ((bufferSize >> 8) & 0xff);
    	header[42] = (byte) ((bufferSize >> 16) & 0xff);
    	header[43] = (byte) ((bufferSize >> 24) & 0xff);
    	return header;
    }
   
	
}
