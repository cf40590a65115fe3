/*
 * Captures mono 16-bit microphone audio at 44100 Hz in blocks of at most 512 samples, passing each
 * block's peak level to a listener and, while counting is on, the block itself. recordAudio loops
 * until a read fails, stopCounting or stopRecording sets the end flag, or the counted total
 * reaches the target; its finally block then reports one outcome and resets the counters. With
 * restartPending set, only one block is read.
 */
package com.zaltatro.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

class RecordThread implements Runnable {
	private int bufferBytes;
	private int sampleCount;
	private AudioRecord audioRecord;
	private float minFrames;
	private float targetFrames;
	private float elapsedFrames;
	private float duration;
	private float minDuration;
	private RecordListener listener;
	private boolean running;
	private boolean endOfStream;
	
	private short[] buffer;
	
	private boolean finished;
	private boolean failed = false;
	private boolean restartPending = false;
	
	public void setMinDuration(float minDuration) {
		this.minDuration = minDuration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	private boolean counting = false;
	private boolean ready = true;
	
	public RecordThread(int bufferSize) {
		// Two bytes per sample, capped at 512 samples; e.g. 4096 bytes gives 512 samples, 600
		// bytes gives 300.
		if (bufferSize / 2 > 512) {
			sampleCount = 512;
		} else {
			sampleCount = bufferSize / 2;
		}
		
		buffer = new short[sampleCount];
		bufferBytes = bufferSize;
		
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferBytes);
			initialized = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public int getSampleCount() {
		return sampleCount;
	}

	@Override
	public void run() {
		recordAudio();
	}

	private boolean initialized = false;
	public void recordAudio() {
		running = true;
		endOfStream = false;
		finished = false;
		
		// Targets are counted in blocks. Duration 0 uses 60 seconds with integer division, e.g.
		// 2646000 / 512 = 5167 blocks; otherwise the division is float, e.g. 2 seconds gives 88200
		// / 512 ≈ 172.27.
		if (duration == 0) {
			targetFrames = (44100 * 60) / sampleCount;
		} else {
			targetFrames = (44100 * duration) / sampleCount;
		}
		
		if (minDuration == 0) {
			minFrames = 0;
		} else {
			minFrames = (44100 * minDuration) / sampleCount;
		}
		
		try {
			Log.d("record", "mAudioRecord:" + audioRecord);
			Log.d("record", "mAudioRecord.getState():" + (audioRecord != null ? audioRecord.getState() : "null"));
			
			// A null recorder marks the run failed but falls through to the finally block, which
			// calls onResume.
			if (audioRecord == null) {
				failed = true;
				if (restartPending) {
					restartPending = false;
					ready = false;
				}
			} else if (audioRecord.getState()==AudioRecord.STATE_UNINITIALIZED && listener!=null){
                listener.onRecordFailed();
				failed = true;
				if (restartPending) {
					restartPending = false;
					ready = false;
				}
				return;
			} else {
				if (listener != null) {
					listener.onPrepare();
				}
				audioRecord.startRecording();
				// Clearing ready makes the finally block call onResume instead of onDiscard if
				// this single read ends the stream.
				if (restartPending) {
					restartPending = false;
					ready = false;					
					try {
						int read = audioRecord.read(buffer, 0, buffer.length);
						if (read <= 0) {
							endOfStream = true;
							running = false;
						}
						  int abs = PcmUtils.peakLevel(buffer, buffer.length);
						  if (listener != null) {
								listener.onLevel(abs);
						  }
						  if (counting) {
							  elapsedFrames++;
							  if (listener != null) {
								  listener.onBuffer(buffer);
							  }
		                  }
					} catch (Exception e) {
						e.printStackTrace();
					} 
				} else {
					finished = true;
					// Blocks are counted only while counting is on, so uncounted reads still
					// report levels but never move toward the target.
					while (!endOfStream && !(elapsedFrames >= targetFrames)) {
						int read = audioRecord.read(buffer, 0, buffer.length);
						// A zero or negative read (an error code) ends the loop after this pass
						// and, through running, selects the discard or resume outcome.
						if (read <= 0) {
							endOfStream = true;
							running = false;
						}
						
						int abs = PcmUtils.peakLevel(buffer, buffer.length);
			            if (listener != null) {
				            listener.onLevel(abs);
			            }
			            
                        if (counting) {
                        	elapsedFrames++;
                        	if (listener != null) {
							  listener.onBuffer(buffer);
                        	}
                        }
						
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A failed run resumes; a stopped stream discards or resumes; otherwise reaching the
			// target completes, reaching the minimum is partial, and anything shorter is
			// cancelled, e.g. minFrames 100 with 150 of 172 blocks counted is partial.
			if (failed) {
				if (listener != null) {
					ready = true;
					listener.onResume();
				}
			} else {
				if (!running) {
					if (listener != null) {
						if (ready) {
							listener.onDiscard();
						} else {
							ready = true;
							listener.onResume();
						}
					}
				} else if (elapsedFrames >= targetFrames) {
					if (listener != null) {
						listener.onComplete();
					}
				} else if (elapsedFrames >= minFrames){
					if (listener != null) {
						listener.onPartial();
					}
				} else {
					if (listener != null) {
						listener.onCancelled();
					}
				}
			}
			
			if (!failed && listener != null) {
				listener.onRecordEnd();
			}
			// These resets let the object run recordAudio again, which sets running, endOfStream
			// and finished afresh.
			endOfStream = true;
			counting = false;            
			elapsedFrames = 0;
			ready = true;
			
			if (failed) {
				finished = false;
				failed = false;
				restartPending = false;
			} else {
				finished = true;
			}
		}
	}
	
	public void startCounting() {
		counting = true;
	}
	
	public void stopCounting() {
		counting = false;
		endOfStream = true;
	}

	/**
	 * Setting endOfStream lets the read loop exit; the recorder is then stopped, released and
	 * dropped, so a later recordAudio call sees null and fails.
	 */
	public synchronized void stopRecording() {
		endOfStream = true;
		if (audioRecord != null) {
			try {
				audioRecord.stop();
			} catch (Exception e) {
				
			} finally {
				try {
					audioRecord.release();
				} catch (Exception e) {
					
				}
				audioRecord = null;
			}
		}
	}

	public void setListener(RecordListener listener) {
		this.listener = listener;
	}

	public static interface RecordListener {
		void onRecordFailed();
		
		void onComplete();

		void onPartial();

		void onCancelled();

		void onDiscard();

		void onLevel(int amplitude);

		void onPrepare();
		
		void onBuffer(short[] buffer);
		
		void onResume();

		void onRecordEnd();
	}
}
