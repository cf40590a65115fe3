/*
 * Appends raw audio bytes to a file opened for reading and writing, keeping a byte count that
 * starts at the file's existing length and reporting each new total to a listener; subclasses
 * supply run() to pull data from the recorder.
 */
package com.zaltatro.audiorecord;

import java.io.File;
import java.io.RandomAccessFile;

public abstract class AudioFileWriter implements Runnable {

	protected AudioRecorder source;
	protected WriterListener listener;
	protected RandomAccessFile file;
	protected int dataLength;
	protected boolean paused = false;
	/**
	 * Static, so shared by every writer; each constructor resets it to false, and subclasses read
	 * it to decide when to stop polling.
	 */
	protected static boolean finishing;
	
	
	public AudioFileWriter(AudioRecorder recorder, String savePath, WriterListener listener) {
		paused = false;
		this.listener = listener;
		finishing = false;
		this.source = recorder;
		
		if (savePath == null) {
            return;
		}
		try {
			new File(savePath);
			this.file = new RandomAccessFile(savePath, "rw");
			this.file.seek(this.file.length());
			this.dataLength = (int) this.file.length();
		} catch (Exception e) {
		}
	}
	
	public void writeData(byte[] rawData) {
		try {
			// Seeking to the end first makes every write an append, even after the pointer was
			// moved elsewhere.
			file.seek(file.length());
			file.write(rawData, 0, rawData.length);
			dataLength += rawData.length;
			if (listener != null) {
				listener.onBytesWritten(dataLength);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not write audio data", e);
		}
	}
	
	public void close() {
		try {
			file.close();
		} catch (Exception e) {
			
		} finally {
			dataLength = 0;
		}
	}
	
	@Override
	public void run() {
		
	}

	public interface WriterListener {
		void onBytesWritten(long bytes);
		void onClosed();
	}

}
