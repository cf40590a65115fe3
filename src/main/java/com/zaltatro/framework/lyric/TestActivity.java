/*
 * Drives a test screen that plays a fixed audio file from external storage and keeps many lyric
 * views in step with it. The load button prepares the MediaPlayer once, starts it, loads the lyric
 * file into the shared LyricManager and starts a Handler loop that syncs every registered view to
 * the player position every 60 ms. Sliding callbacks from the slide view, NewLyricView and
 * KtvBaseLyricView seek the player to the chosen time. A file picked through the chooser is read,
 * XOR-decoded with a 16-byte key, passed through d_2.a, and shown as text along with tag values
 * parsed from it. onCompletion and onDestroy stop the loop and free the player and views.
 */
package com.zaltatro.framework.lyric;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.d_2;
import com.zaltatro.framework.R;
import com.zaltatro.framework.lyric.debug.LyricDebug;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.BaseLyricView;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.lyric3.EventLyricView;
import com.zaltatro.framework.lyric3.KtvBaseLyricView;
import com.zaltatro.framework.lyric3.util.StartOffsetMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * As a SlideLyricView.SlidingListener, the activity gets the slide view's drag start and stop
 * callbacks and gives it the player's position and duration through getPosition and getDuration.
 */
public class TestActivity extends Activity implements MediaPlayer.OnCompletionListener, SlideLyricView.SlidingListener {
	private static final int FILE_SELECT_CODE = 1;
	private Button btn, btnMode, btnSelFile;
	private TextView lyricInfo, lyricContent;
	private LyricManager manager;
	private LyricView normal;
	private FullScreenLyricView fullScreenOdd;
	private FullScreenLyricView fullScreenEven;
	private DeskLyricView miniLyric;
	private SlideLyricView slide;
	private LockScreenLyricView desk;
	private TextView tvWidget;
	private Button btnShowPart ;
	private Button btn_lyric_seek_to;
	private WidgetLyricView widget;
	/**
	 * Read once when the activity is built; both the lyric path and the song path are built from
	 * it.
	 */
	private final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Not final, because onActivityResult swaps in the path of a picked .krc or .lrc file, and the
	 * next load click then loads that file.
	 */
	private String filePath = rootPath + "/test.krc";
	private final String songFilePath =rootPath + "/test.m4a";
	private MediaPlayer mediaPlayer;
	/**
	 * Guards setDataSource and prepare so they run only once, since MediaPlayer rejects a second
	 * setDataSource after it has been prepared.
	 */
	private boolean mediaPrepared = false;
	private NewLyricView mNewLyricView;
	private KtvBaseLyricView mBaseKtvLyricView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		manager = LyricManager.getInstance();
		btn = (Button) findViewById(R.id.btn_load_lyric);
		lyricInfo = (TextView) findViewById(R.id.lyric_info);
		lyricContent = (TextView) findViewById(R.id.text_lyric_content);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mediaPrepared) {
					try {
						mediaPlayer.setDataSource(songFilePath);
						mediaPlayer.prepare();
						mediaPrepared = true;
					} catch (Exception e) {
						// reset returns the player to its idle state, so a later click can call
						// setDataSource again and retry.
						mediaPlayer.reset();
						Toast.makeText(TestActivity.this, "Cannot load song", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				mediaPlayer.start();
				// The lyric is loaded after playback starts, and the first MSG_REFRESH begins the
				// 60 ms sync loop.
				manager.loadLyric(filePath);
				mHandler.sendEmptyMessage(MSG_REFRESH);
			}
		});
		this.btnMode = (Button) findViewById(R.id.btn_lyric_type_change);
		this.btnMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LyricDebug.d("2 scroll startx;+++ "+(int) mNewLyricView.getCenterTime());
				// Jumps playback to the time at the centre of NewLyricView; for example, a centre
				// at 63500 ms seeks to 1:03.5.
				mediaPlayer.seekTo((int) mNewLyricView.getCenterTime());
				mNewLyricView.reSendScrollMsg();
			}
		});
		btnSelFile = (Button) findViewById(R.id.btn_lyric_select_file);
		btnSelFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// To allow for a generic file browser to both select and/or
				// create a file, we use ACTION_GET_CONTENT and set it's category
				// to CATEGORY_OPENABLE. The types of files which are openable
				// also depends on what's registered on your device. In theory,
				// all files should be openable, so we just set ourselves to accept
				// all types.
				Intent target = new Intent(Intent.ACTION_GET_CONTENT);
				target.setType("*/*");
				target.addCategory(Intent.CATEGORY_OPENABLE);
				Intent intent = Intent.createChooser(target, "Select a KRC or LRC file");

				try {
					startActivityForResult(intent, FILE_SELECT_CODE);

				} catch (ActivityNotFoundException e) {
					// No compatible file manager was found.
					Toast.makeText(TestActivity.this, "Please install a File Manager.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		this.btnShowPart= (Button) findViewById(R.id.btn_lyric_showpart);
		this.btnShowPart.setOnClickListener(new View.OnClickListener() {
			// Kept inside the anonymous listener, so the cut or uncut state lasts between clicks
			// of this button only.
			private boolean isCut = false;

			@Override
			public void onClick(View v) {
				if (!isCut) {

					// Limits both views to the window from 58000 to 100000 ms (0:58 to 1:40), and
					// the seek puts playback at the start of that window.
					mNewLyricView.setCutTime(58000, 100000);
					mBaseKtvLyricView.setCutTime(58000, 100000);
					mediaPlayer.seekTo(58000);
				} else {
					mNewLyricView.clearCutTime();
					mBaseKtvLyricView.clearCutTime();

				}
				mNewLyricView.setIsFadeMode(false);
				isCut = !isCut;
			}
		});

		btn_lyric_seek_to=(Button) findViewById(R.id.btn_lyric_seek_to);
		btn_lyric_seek_to.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 120*1000 ms is the 2:00 mark.
				mediaPlayer.seekTo((int) (120*1000));
			}
		});
		normal = (LyricView) findViewById(R.id.normal);
		normal.setLyricSplited(true);

		fullScreenOdd = (FullScreenLyricView) findViewById(R.id.fullScreen_odd);
		fullScreenOdd.setLyricSplited(true);
		fullScreenOdd.setAlignMode(1);
		fullScreenOdd.setTextSize(50);

		fullScreenEven = (FullScreenLyricView) findViewById(R.id.fullScreen_even);
		fullScreenEven.setLyricSplited(true);
		fullScreenEven.setLineMode(2);

		miniLyric = (DeskLyricView) findViewById(R.id.desk_lyric);
		miniLyric.setSingleLine(true);

		mBaseKtvLyricView = (KtvBaseLyricView) findViewById(R.id.ktv_lyricview);
		mBaseKtvLyricView.setNeedRender(true);
		mBaseKtvLyricView.setLanguage(Language.Transliteration);
		mBaseKtvLyricView.setRowMargin(12f);
		mBaseKtvLyricView.setTopAndBottomScrollRange(0, 0);
		mBaseKtvLyricView.setCanFling(true);
		mBaseKtvLyricView.setNeedRenderInTouch(true);
		mBaseKtvLyricView.setHighLightPlayColor(Color.parseColor("#ebf5ff"));
		mBaseKtvLyricView.setStartOffsetMode(StartOffsetMode.SECOND);
		mBaseKtvLyricView.setOnKtvLyricSlidingListener(new EventLyricView.OnKtvLyricSlidingListener() {

			@Override
			public void onSlidingStart() {
			}


			@Override
			public void onSlidingStop(long l, boolean b) {
				// Playback is restarted before the seek to the released time. When the flag is
				// true, the view is also asked to hold its scroll through sendAndLockScroll(500).
				mediaPlayer.start();
				mediaPlayer.seekTo((int)l);
				if(b){
					mBaseKtvLyricView.sendAndLockScroll(500);
				}
			}

			@Override
			public void onSlidingMove(long time) {

				// Remembers the last time reported while dragging, and the shared slidingListener
				// later seeks to it.
				if (currentRowBeginTime != time) {
					currentRowBeginTime = time;
				}
			}
		});

		slide = (SlideLyricView) findViewById(R.id.slide);
		slide.setLyricSplited(true);
		slide.setLineMode(1);
		slide.setSlidingListener(this);
		slide.setAlignMode(2);
		slide.setBackgroundColor(Color.parseColor("#000000"));
		slide.setAlignMode(1);
		slide.setTextSize(50);

		desk = (LockScreenLyricView) findViewById(R.id.desk);
		desk.setTextSize(50);
		desk.setMaxRows(2);

		tvWidget = (TextView) findViewById(R.id.widget);
		widget = new WidgetLyricView();
		widget.setContentWidth(300);
		mNewLyricView = (NewLyricView) findViewById(R.id.sur_lyricview);
		// Every view added here receives each syncLyric and refreshAll call from the refresh loop.
		manager.addLyricView(normal);
		fullScreenOdd.setMaxRows(1);
		manager.addLyricView(fullScreenOdd);
		manager.addLyricView(fullScreenEven);
		manager.addLyricView(slide);
		manager.addLyricView(desk);
		manager.addLyricView(widget);
		manager.addLyricView(miniLyric);
		manager.addLyricView(mNewLyricView);
		manager.addLyricView(mBaseKtvLyricView);
		mNewLyricView.setSlidingListener(slidingListener);
		mNewLyricView.setNotPlayColor(Color.GRAY);
		mNewLyricView.setTextSize(40);
		mNewLyricView.setCellMargin(26);
		mNewLyricView.setIsOpenHover(true);
		mNewLyricView.setIsFadeMode(false);
		mNewLyricView.setEnableFling(false);
		mNewLyricView.setIsShowDynamicLyricSecondRow(true);
		mNewLyricView.setPlayedLyricShowPlayedColor(true);
		mNewLyricView.setPlayedStaticColor(Color.parseColor("#fbcccc"));
		mNewLyricView.setLyricViewClickListener(new com.zaltatro.framework.lyric2.EventLyricView.OnLyricTapListener() {
			@Override
			public void onDoubleTap() {
				Toast.makeText(getApplicationContext(),"onDoubleTap",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSingleTapConfirmed(View view) {
				Toast.makeText(getApplicationContext(),"onSinglerTap",Toast.LENGTH_SHORT).show();
			}
		});





		// The player is created last, but it is only used from click, slide and message callbacks,
		// which run after onCreate returns.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);

	}



	/**
	 * As a field initializer, it is assigned when the activity is constructed, so it is already
	 * set when onCreate passes it to setSlidingListener.
	 */
	private BaseLyricView.OnNewLyricSlidingListener slidingListener =new BaseLyricView.OnNewLyricSlidingListener() {
		@Override
		public void onSlidingStart() {
		}

		@Override
		public void onSlidingMove(long l) {
			printLyricInfo(" " + l);
			if (currentRowBeginTime != l) {
				currentRowBeginTime = l;
			}

		}

		@Override
		public void onSlidingStop(long l) {
			mediaPlayer.start();
			// Seeks to the last time reported by onSlidingMove, not to the argument of the stop
			// callback.
			mediaPlayer.seekTo((int) currentRowBeginTime);

		}

		@Override
		public void onAutoRollBack() {

		}

		@Override
		public void onClickSeekToListener(BaseLyricView.OnClickSeekToListener onClickSeekToListener) {

		}

		@Override
		public void scrollTimeOut() {
			LyricDebug.d("scrollTimeOut....");
		}
	};

	private static final int MSG_REFRESH = 1;
	/**
	 * Built on the thread that constructs the activity, so handleMessage runs on the main thread,
	 * where touching views is allowed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REFRESH:

					if (-1 == startTime) {
						// Set only on the first tick, as wall-clock time minus the play position;
						// for example, a position of 2000 at a clock of 10000 gives 8000.
						startTime = System.currentTimeMillis() - mediaPlayer.getCurrentPosition();
					}
					manager.syncLyric(mediaPlayer.getCurrentPosition());
					manager.refreshAll();
					// The message reposts itself, so the loop runs until MSG_REFRESH is removed in
					// onSlidingStart, onCompletion or onDestroy, or until
					// removeCallbacksAndMessages clears it.
					mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 60);

					break;
			}
		}
	};
	private long startTime = -1;
	private long seekToTime = 0;
	private long currentRowBeginTime = 0;
	long partRecordStart=0;
	/**
	 * Integer.MAX_VALUE lets the comparisons below pass, and it still fits when cast to int for
	 * setCutTime.
	 */
	long mTotalTime=Integer.MAX_VALUE;


	/**
	 * Pauses playback, clears every pending handler message and limits NewLyricView to the span
	 * from partRecordStart to mTotalTime.
	 */
	private void startSlideRecord() {


		removePostDelayStartRecord();
		if (partRecordStart < mTotalTime) {
			mediaPlayer.pause();
			mHandler.removeCallbacksAndMessages(null);
			mNewLyricView.setCutTime((int) partRecordStart, (int) mTotalTime);
		}
	}

	/**
	 * Only acts for a time before mTotalTime: it narrows the cut to start at end, resumes playback
	 * there and restarts the refresh loop.
	 */
	private void endSlideRecord(long end) {
		if (end < mTotalTime) {
			mNewLyricView.setCutTime((int) end, (int) mTotalTime);
			mediaPlayer.start();
			mediaPlayer.seekTo((int) end);
			mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 60);
		}
	}

	private Runnable delayStartRecordRunnable = new Runnable() {
		@Override
		public void run() {
			endSlideRecord(currentRowBeginTime);

		}
	};

	private void removePostDelayStartRecord() {
	}

	private void postDelayStartRecord() {
		 endSlideRecord(currentRowBeginTime);
	}

	private void printLyricInfo(String info) {
		LyricData lyricData = mNewLyricView.getLyricData();
		StringBuilder builder = new StringBuilder();
		for (Language language : lyricData.getLanguageList()) {
			builder.append(language.name()).append("  ");
		}
	}

	@Override
	public void onSlidingStart() {
		// Stops the sync loop during a drag so periodic syncs don't move the lyric under the
		// user's finger.
		mHandler.removeMessages(MSG_REFRESH);

	}

	@Override
	public void onSlidingStop(long currentTime) {
		mediaPlayer.seekTo((int) currentTime);
		// Seeks first, then restarts the loop, so the first refresh already reads the new
		// position.
		mHandler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case FILE_SELECT_CODE:
				if (resultCode == RESULT_OK) {
					// Get the Uri of the selected file
					Uri uri = data.getData();

					String scheme = uri.getScheme();
					// Only file-scheme URIs are handled; other schemes, such as content URIs,
					// leave the screen unchanged.
					if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
						String path = uri.getPath() ;
						// The suffix check is case-sensitive, so a name ending in "KRC" goes to
						// the unsupported-type toast.
						if (path.endsWith("krc") || path.endsWith("lrc")) {
							// Get the path
							filePath = uri.getPath();
							InputStream in = null;
							BufferedInputStream bis = null;
							try {
								File f = new File(uri.getPath());
								in = new FileInputStream(f);

								bis = new BufferedInputStream(in);
								// KRC即文件头"krc1"四个字符,
								byte[] head = new byte[4];
								// The first four bytes are the header and are not decoded.
								bis.read(head);
								// KRC头信息后为加密的歌词内容
								byte[] data_1 = new byte[(int) f.length()];
								bis.read(data_1);

								int lenght = data_1.length;
								for (int i = 0; i < lenght; i++) {
									// The key index repeats every 16 bytes; for example, byte 17
									// is XORed with key byte 1.
									int j = i % 16; // 密钥的长度只有16bytes
									data_1[i] ^= LyricConstent.magic[j]; // 异或解密
								}
								data_1 = d_2.a(data_1);
								String lrc = new String(data_1, "UTF-8");
								lyricContent.setText(lrc);

								//解析语言群基础信息，已加密
								String regex = "\\[(id|ar|ti|by|hash|total|sign|offset|al|re|ve|language):(.*)\\]";
								Pattern pattern = Pattern.compile(regex);
								Scanner sc = new Scanner(lrc);
								sc.useDelimiter("[\\n|\\r\\n]");
								Map<String, String> map = new HashMap<String, String>();
								while (sc.hasNext()) {
									String s = sc.next();
									if (!TextUtils.isEmpty(s)) {
										// Drops a leading U+FEFF byte-order mark so a tag on the
										// first line can still match the pattern.
										if (s.charAt(0) == '\uFEFF') {
											s = s.substring(1, s.length());
										}
									}
									Matcher matcher = pattern.matcher(s.trim());
									if (matcher.matches()) {
										LyricDebug.d("key: " + matcher.group(1) + "  value: " + matcher.group(2));
										// If a tag appears more than once, the later value
										// replaces the earlier one.
										map.put(matcher.group(1), matcher.group(2));
									}
								}
								TextView languageSignature = (TextView) findViewById(
										R.id.text_lyric_language_content);
								// The language tag's value is Base64-decoded and shown using the
								// platform default charset; if there is no such tag, a placeholder
								// message is shown.
								languageSignature.setText(
										map.containsKey("language") ? new String(Base64.decode(map.get("language").getBytes(), Base64.DEFAULT)) : "没有内容");
							} catch (Exception e) {
								// Any read, decode or parse failure is only logged, and the text
								// views keep whatever they showed before.
								e.printStackTrace();
							} finally {
								try {
									if (null != bis) {
										// Closing the buffered stream also closes the
										// FileInputStream, so closing in afterwards has no further
										// effect.
										bis.close();
									}
									if (null != in) {
										in.close();
									}
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
						} else {
							Toast.makeText(getApplicationContext(), "UnSupport file type", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;


		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending refresh ticks so none runs against the player after it is released
		// below.
		mHandler.removeMessages(MSG_REFRESH);
		if (mediaPrepared) {
			// MediaPlayer accepts stop only after it has been prepared, hence the guard; release
			// is allowed in any state.
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		manager.clearAllViews();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Ends the sync loop when playback finishes, then has the manager release its lyric state.
		mHandler.removeMessages(MSG_REFRESH);
		manager.release();
	}

	@Override
	public long getPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public long getDuration() {
		return mediaPlayer.getDuration();
	}
}
