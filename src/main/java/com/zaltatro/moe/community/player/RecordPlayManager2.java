/*
 * A process-wide singleton that plays one audio path at a time through AudioPlayer and sends every
 * lifecycle event to registered PlayListeners. startPlay asks for audio focus, announces the new
 * path, releases the previous player and prepares a new one asynchronously; onPrepared then starts
 * playback. The preparing and paused flags follow these callbacks and the pause, stop and resume
 * calls, and isPreparing and isPaused report them. Incoming calls and audio focus loss both go
 * through pauseOnCall. Listeners live in a ConcurrentHashMap whose values decide which ones
 * survive removeTransientListeners.
 */
package com.zaltatro.moe.community.player;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.cache.media.source.CachedSource;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.media.AudioPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 录音管理类
 */
public class RecordPlayManager2 {
	private final String TAG = "RecordPlayManager";
	private boolean preparing;
	private boolean paused;
	/**
	 * Set when a call rings or connects and cleared when the phone goes idle; nothing resumes
	 * playback on idle.
	 */
	private boolean pausedByCall;
	/**
	 * Set true after every request, whatever requestAudioFocus returns, and read by
	 * abandonAudioFocus to avoid abandoning twice.
	 */
	private boolean hasAudioFocus;
	private String currentPath;
	private AudioPlayer mediaPlayer;
	/**
	 * Keyed by the hashCode of the player's data source string and read by releaseCachedSource.
	 */
	private final SparseArray<CachedSource> sourceCache = new SparseArray();
	/**
	 * The key is the listener's identity; the value is what removeTransientListeners tests for
	 * PersistentPlayListener.
	 */
	private ConcurrentHashMap<PlayListener, PlayListener> listeners = new ConcurrentHashMap();
	private AudioManager audioManager = null;
	private TelephonyManager telephonyManager;
	/**
	 * Registered once in the constructor for the lifetime of the singleton.
	 */
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					//挂断了
					if (pausedByCall) {
						pausedByCall = false;
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING:
					pauseOnCall();
					pausedByCall = true;
					break;
				default:
					break;
			}
		}
	};
	private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int i) {

			// Only the two loss values (logged as AUDIOFOCUS_LOSS and AUDIOFOCUS_LOSS_TRANSIENT)
			// act; a gain does not resume playback, and a duck-able loss is only logged.
			if (i == 1){
				KGLog.d("audio","AUDIOFOCUS_GAIN");

			}else if (i == -1){
				handleFocusLoss();
				KGLog.d("audio","AUDIOFOCUS_LOSS");
			}else if (i == -2){
				KGLog.d("audio","AUDIOFOCUS_LOSS_TRANSIENT");
				handleFocusLoss();
			}else if (i == -3){
				KGLog.d("audio","AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
			}else if (i == 2){
				KGLog.d("audio","AUDIOFOCUS_GAIN_TRANSIENT");
			}
		}
	};

	/**
	 * Does nothing until requestAudioFocus has created audioManager, or while no focus is held.
	 */
	protected void abandonAudioFocus() {
		if (audioManager == null) {
		    return;
		}
		if (hasAudioFocus) {
			KGLog.e("audio","abandonAudioFocus");
			audioManager.abandonAudioFocus(focusListener);
			hasAudioFocus = false;
		}
	}

	protected void pauseOnCall() {
		// Delegates to pause(), so a call or focus loss has an effect only while audio is playing.
		pause();
	}

	/**
	 * The holder class is initialised on the first getInstance call, which the JVM does once and
	 * thread-safely.
	 */
	private static class SingletonHolder {
		static final RecordPlayManager2 INSTANCE = new RecordPlayManager2();
	}

	public static RecordPlayManager2 getInstance() {
		return SingletonHolder.INSTANCE;
	}

	static {
		// Runs once when the class is loaded, before any AudioPlayer is built in startPlay.
		AudioPlayer.init();
	}

	private RecordPlayManager2() {
		telephonyManager = (TelephonyManager) MyApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public ConcurrentHashMap<PlayListener, PlayListener> getListeners() {
		return listeners;
	}
	public AudioPlayer getPlayer() {
		return mediaPlayer;
	}

	public String getCurrentPath() {
		return currentPath;
	}

	/**
	 * onStartPlay gets the new path before the old player is released. If setup throws, the flags
	 * are reset and stopPlayback releases everything and sends onStopped, so listeners see
	 * onStartPlay followed by onStopped.
	 */
	public void startPlay(String path) {
		KGLog.d(TAG, "startPlay :" + path);
		requestAudioFocus();
		if (listeners != null) {
			for (PlayListener listener : listeners.keySet()) {
				if (listener != null) listener.onStartPlay(path);
			}
		}

		releasePlayer();
		currentPath = path;
		try {
			mediaPlayer = new AudioPlayer();
			KGLog.d(TAG, "MV缓存关闭");
			mediaPlayer.setDataSource(path);
			mediaPlayer.setAudioStreamType(3);
			mediaPlayer.setDisplay(null);
			bindPlayerListeners();
			mediaPlayer.prepareAsync();
			preparing = true;
			paused = false;
		}  catch (Exception e) {
			e.printStackTrace();
			preparing = false;
			paused = false;
			stopPlayback();
		}
	}

	private void bindPlayerListeners() {
		// Playback starts as soon as preparation ends, and listeners get onPrepared only after
		// mp.start().
		this.mediaPlayer.setOnPreparedListener(new SingMediaPlayer.OnPreparedListener() {
			public void onPrepared(final SingMediaPlayer mp) {
				mp.start();
				preparing = false;
				paused = false;
				if (listeners != null) {
					for (PlayListener listener : listeners.keySet()) {
						if (listener != null) listener.onPrepared(mp, currentPath);
					}
				}
			}
		});
		this.mediaPlayer.setOnCompletionListener(new SingMediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(SingMediaPlayer mp) {
				preparing = false;
				paused = false;

					// Copy the keys into a list first, so a listener that removes itself during
					// onCompletion does not change the set being walked. The reverse only flips
					// the map's iteration order, which ConcurrentHashMap does not tie to insertion
					// order.
					List<PlayListener> l2 = new ArrayList();
					if (listeners != null) {
						l2.addAll(listeners.keySet());
					}

					Collections.reverse(l2);

					for (PlayListener listener1 : l2) {
						if (listener1 != null) listener1.onCompletion(mp, currentPath);
					}

			}

		});
		this.mediaPlayer.setOnErrorListener(new SingMediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(SingMediaPlayer mp, int what, int extra) {
				preparing = false;
				paused = false;
				if (listeners != null) {
					for (PlayListener listener : listeners.keySet()) {
						if (listener != null) listener.onError(mp, currentPath, what, extra);
					}
				}

				return false;
			}

		});
		this.mediaPlayer.setOnInfoListener(new SingMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(SingMediaPlayer mp, int what, int extra) {
				switch (what) {
					case 701: // buffering started
						// Marking buffering as preparing makes isPreparing true during mid-stream
						// stalls, not only during the first prepare.
						preparing = true;
						paused = false;
						break;
					case 702: // buffering ended
						preparing = false;
						paused = false;
						break;
					default:
						break;
				}
				if (listeners != null) {
					for (PlayListener listener : listeners.keySet()) {
						if (listener != null) listener.onInfo(mp, currentPath, what, extra);
					}
				}

				return false;
			}
		});
	}

	public void pause() {
		// Acts only while playing, so a call during preparation does not pause anything; focus is
		// given up on pause and requested again in resume.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			preparing = false;
			paused = true;
			abandonAudioFocus();
			for (PlayListener listener : listeners.keySet()) {
				if (listener != null) listener.onPaused();
			}
		}
	}

	public void stop() {
		// The flags and audio focus are always reset, but the source release, stop and onStopped
		// happen only while playing; the player object is kept until releasePlayer runs.
		preparing = false;
		paused = false;
		abandonAudioFocus();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			releaseCachedSource();
			mediaPlayer.stop();
			if (listeners != null) {
				for (PlayListener listener : listeners.keySet()) {
					if (listener != null) listener.onStopped();
				}
			}
		}
	}

	public void resume() {
		// Needs the paused flag from pause(), so a player that stopped for another reason is not
		// restarted here.
		if (mediaPlayer != null && paused && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			preparing = false;
			paused = false;
			requestAudioFocus();
			if (listeners != null) {
				for (PlayListener listener : listeners.keySet()) {
					// A resume reports onPrepared again, so listeners see it the same way as a
					// fresh start.
					if (listener != null) listener.onPrepared(mediaPlayer, currentPath);
				}
			}
		}
	}

	/**
	 * Unlike stop(), this releases the player and sends onStopped even when nothing was playing.
	 */
	public void stopPlayback() {
		preparing = false;
		paused = false;
		releasePlayer();
		abandonAudioFocus();
		if (listeners != null) {
			for (PlayListener l : listeners.keySet()) {
				if (l != null) l.onStopped();
			}
		}
	}

	public void releasePlayer() {
		// currentPath is cleared even when there is no player; reset comes before release.
		currentPath = null;
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public boolean isPreparing() {
		return preparing;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * The first registration of a listener wins: a later addListener with the same key leaves the
	 * stored value unchanged.
	 */
	public void addListener(PlayListener listener , PlayListener playListener) {
		synchronized (this) {
			if (listeners != null && !listeners.containsKey(listener)) {
				listeners.put(listener,playListener);
			}
		}
	}

	public void removeTransientListeners() {
		synchronized (this) {
			// Removing during the loop is allowed because ConcurrentHashMap iterators are weakly
			// consistent and do not throw on concurrent change.
			for (Map.Entry<PlayListener, PlayListener> e : listeners.entrySet()) {
				if (!(e.getValue() instanceof PersistentPlayListener)) {
					listeners.remove(e.getKey());
				}
			}
		}
	}

	public void removeListener(PlayListener l) {
		synchronized (this) {
			if (listeners != null) {
				listeners.remove(l);
			}
		}
	}

	/**
	 * Every listener not equal to removerL is sent onStopped and removed; removeListener's
	 * synchronized block re-enters the lock this thread already holds.
	 */
	public void stopOtherListeners(PlayListener removerL) {
		synchronized (this) {
			if (listeners != null) {
				Iterator<PlayListener> itl = listeners.keySet().iterator();
				while (itl.hasNext()) {
					PlayListener eachListener = itl.next();
					if (eachListener == null)
						continue;
					if (!eachListener.equals(removerL)) {
						eachListener.onStopped();
						removeListener(eachListener);
					}
				}
			}
		}
	}

	public void requestAudioFocus(){
		/**audioManager初始化*/
		if (audioManager == null)
			audioManager = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
		if(audioManager==null) return;
		KGLog.e("audio","requestAudioFocus");

		// The audio manager is created lazily here, and the request asks for transient gain on the
		// music stream.
		int audioFocus = audioManager.requestAudioFocus(focusListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		KGLog.e("audio","audioFocus:"+audioFocus);
		hasAudioFocus = true;

	}

	/**
	 * When a call is ringing or active the phone listener has already paused playback, so this
	 * pauses only for focus losses that are not caused by a call.
	 */
	private void handleFocusLoss(){
		if (telephonyManager != null) {
			int callState = telephonyManager.getCallState();
			if (callState != TelephonyManager.CALL_STATE_OFFHOOK && callState != TelephonyManager.CALL_STATE_RINGING) {
				pauseOnCall();
			}
		}
	}
	private void releaseCachedSource() {
		if (mediaPlayer != null && !TextUtils.isEmpty(mediaPlayer.getDataSource())) {
			int songHash = mediaPlayer.getDataSource().hashCode();
			CachedSource s = (CachedSource)sourceCache.get(songHash);
			if (s != null) {
				s.release();
				sourceCache.remove(songHash);
			}
		}
	}

	/**
	 * A marker type: listeners stored with a value of this type survive removeTransientListeners.
	 */
	public interface PersistentPlayListener extends PlayListener {
	}

	public interface PlayListener {

		void onStartPlay(String path);

		void onPrepared(SingMediaPlayer mp, String path);

		boolean onError(SingMediaPlayer mp, String path, int what, int extra);

		boolean onInfo(SingMediaPlayer mp, String path,int what, int extra);

		void onCompletion(SingMediaPlayer mp, String path);

		void onPaused();

		void onStopped();


	}
}
