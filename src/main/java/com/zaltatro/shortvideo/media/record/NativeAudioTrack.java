/*
 * Plays 16-bit PCM audio through a streaming AudioTrack whose data comes from a native fill
 * callback. The constructor sizes the chunk buffer, creates the track and starts a worker thread.
 * While playback is started and not paused, that thread keeps asking _FillUpCallBack for bytes and
 * writing them to the track; otherwise it sleeps. One lock is held around each fill-and-write and
 * around release, so the track is not released in the middle of a write. Playback time comes from
 * the track's head position plus an offset that grows whenever the 32-bit frame counter wraps.
 */
package com.zaltatro.shortvideo.media.record;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 音频回放播放器
 *
 */
public class NativeAudioTrack {

	private static final String TAG = NativeAudioTrack.class.getSimpleName();
	private AudioTrack mAudioTrack;
	private Lock mLock;
	private long mNativeContext;
	private int mMinBufferSize;
	private volatile boolean mThreadFlag;
	private volatile boolean mStartFlag;
	private Thread mThread;
	private byte[] mAudioBuffer;

	/**
	 * Head position in microseconds seen by the last getCurrentPresentationTimeMs call; a smaller
	 * new reading means the frame counter wrapped.
	 */
	private long mLastPlaybackHeadPositionUs;
	private long mPresentationTimeOffsetUs;
	public static long PTS_NOT_SET = Long.MIN_VALUE;

	private int mSampleRate = 0;

	private native int _FillUpCallBack(byte[] buffer, int size);

	public NativeAudioTrack(int sampleRate, int nbChannels) {
		mSampleRate = sampleRate;
		mAudioTrack = null;
		mLock = null;
		mMinBufferSize = 0;
		mThreadFlag = false;
		mStartFlag = false;
		mThread = null;
		mAudioBuffer = null;
		int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		if (nbChannels > 1) {
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		}
		mMinBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		// A negative result means the format is unsupported; the object is then left with no
		// track, no lock and no worker thread.
		if (mMinBufferSize < 0) {
			Log.e(TAG, "Min buffer size allocate failed.");
			return;
		}
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize,
				AudioTrack.MODE_STREAM);
		mLock = new ReentrantLock();
		int bytesPerSec = sampleRate * nbChannels * 2; // 16bit audio
		int bytesPerFrame = mMinBufferSize;
		// Grows the chunk size to at least 1/16 second of audio, rounded up to a multiple of the
		// minimum size, while the track keeps the original minimum. Example: 44100 Hz stereo gives
		// 176400 bytes/s, so 11025 bytes per 1/16 s. With a minimum of 7056 this becomes
		// (11025+7055)/7056*7056 = 14112.
		if(bytesPerSec/16 > bytesPerFrame)
			mMinBufferSize = (bytesPerSec/16 + bytesPerFrame - 1)/bytesPerFrame*bytesPerFrame;

		prepare();
		Log.i("KugouPlayer", "audio track buffer size:" + mMinBufferSize);
	}

	private void prepare() {
		mThreadFlag = true;
		mAudioBuffer = new byte[mMinBufferSize];
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (mThreadFlag) {
					mLock.lock();
					if (mStartFlag && mAudioTrack != null) {
						if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
							// Native code fills up to mMinBufferSize bytes, and a negative length
							// skips the write. Looping back without sleeping keeps data flowing.
							int dataLen = _FillUpCallBack(mAudioBuffer, mMinBufferSize);
							if (dataLen >= 0) {
								mAudioTrack.write(mAudioBuffer, 0, dataLen);
							}

							mLock.unlock();
							continue;
						}
					}
					mLock.unlock();
					// The worker only reaches this sleep when playback is not started or is
					// paused, so play() after a pause takes effect within about 62 ms.
					try {
						// 由于里面是while循环，为了防止阻塞CPU
						Thread.sleep(62);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		mThread.start();
	}

	// interface
	private void start() {
		try {
			mStartFlag = true;
			if (mAudioTrack != null) {
				mAudioTrack.play();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void pause() {
		if (mAudioTrack != null) {
			mAudioTrack.pause();
		}
	}

	private void resume() {
		if (mAudioTrack != null) {
			mAudioTrack.play();
		}
	}

	private void stop() {
		mStartFlag = false;
		mThreadFlag = false;
		if (mAudioTrack != null) {
			mAudioTrack.stop();
		}
	}

	private void release() {
		// Taking the lock waits out any fill-and-write in progress; afterwards the worker sees a
		// null track and cleared flags, and its loop ends.
		if (mLock != null) {
			mLock.lock();
		}
		mStartFlag = false;
		mThreadFlag = false;
		if (mAudioTrack != null) {
			mAudioTrack.release();
			mAudioTrack = null;
		}
		if (mLock != null) {
			mLock.unlock();
		}
	}

	private void setMute(boolean bMute) {
		if (mAudioTrack != null) {
			if (bMute == true)
				mAudioTrack.setStereoVolume(0, 0);
			else
				mAudioTrack.setStereoVolume(1.0f, 1.0f);
		}
	}

	private void flush() {
		if (mAudioTrack != null) {
			mAudioTrack.flush();
		}
	}

	private boolean initialized() {
		return mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED;
	}
	
	/**
	 * Masks the head position to an unsigned 32-bit frame count and converts frames to
	 * microseconds, so 44100 frames at 44100 Hz gives 1,000,000 us.
	 */
	private long getPlaybackheadPositionUs() {
		// Position is frames mod 2^32 (although this continues to count beyond 2^32, the
		// position is relative to the point at which the track was last
		// flushed).
		return (long) ((mAudioTrack.getPlaybackHeadPosition()&0xFFFFFFFFL) / (double) mSampleRate * 1000000.0);
    }
	
	public long getCurrentPresentationTimeMs() {
		// The sentinel offset means there is no time base, so no time is reported.
		if(mPresentationTimeOffsetUs == PTS_NOT_SET)
			return PTS_NOT_SET;
		long positionUs = getPlaybackheadPositionUs();
		if (positionUs < mLastPlaybackHeadPositionUs) {
			SVLog.i(TAG, "playback head has wrapped");
			// The AudioTrack's playback head position has wrapped around.
			// Adjust the offset needed to compensate to account for this.
			mPresentationTimeOffsetUs += (long) (0x100000000L / (double) mSampleRate * 1000000.0);
		}
		// Stored after any wrap adjustment so the next call compares against this reading; the
		// result drops to milliseconds by integer division.
		mLastPlaybackHeadPositionUs = positionUs;
		return (mPresentationTimeOffsetUs + positionUs)/1000L;
	}
}
