/*
 * Lets the user trim a recorded audio file on a waveform, try voice presets, and save the trimmed
 * part as a draft. onReady sends a load message to a worker thread. The worker creates a player,
 * decodes the file into a SoundFile and hands off to the main-thread handler. That handler draws
 * the waveform, resets both markers to cover the whole recording, and then starts a 100 ms label
 * refresher, playing at once if asked to. Choosing a preset runs SoundTouch in an AsyncTask,
 * writes a temporary wav file and reloads through the same worker path. Marker state is kept
 * twice: as pixel positions that include the waveform's left padding, and as matching millisecond
 * values. Saving cuts that range to a wav file on a background thread, converts it to m4a, records
 * a draft and finishes the activity with the result.
 */
package com.zaltatro.moe.community.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.common.adapter.TempletItemCallback;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.PlayerController;
import com.zaltatro.common.player.kugouplayer.MediaConvert;
import com.zaltatro.common.player.kugouplayer.MediaProbe;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.FileUtils;
import com.zaltatro.moe.base.utils.NumberUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.StoragePaths2;
import com.zaltatro.moe.community.adapter.ToneItemAdapter;
import com.zaltatro.moe.community.drafts.DraftsManager;
import com.zaltatro.moe.community.entity.DraftsEntity;
import com.zaltatro.moe.community.entity.SendRecordEntity;
import com.zaltatro.moe.community.entity.ToneItem;
import com.zaltatro.moe.community.widget.MarkerView;
import com.zaltatro.moe.community.widget.WaveformView;
import com.zaltatro.moe.config.AppConfig;
import com.zaltatro.moe.soundfile.PcmSoundFile;
import com.zaltatro.moe.soundfile.SoundFile;
import com.zaltatro.moe.widget.SpaceItemDecoration;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.surina.soundtouch.SoundTouch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class RecordMakeFragment extends SingBaseSupportFragment implements
		Handler.Callback, MarkerView.MarkerListener, WaveformView.WaveformListener {
	/**
	 * Holds the fragment only through a weak reference, so a queued message does not keep a
	 * destroyed fragment reachable; messages land in handleMessage(Message) and posted runnables
	 * run on its looper.
	 */
	private Handler uiHandler = new SafeHandler(this);
	/**
	 * Created in initViews on a dedicated HandlerThread; sendWorkerMessage dereferences it, so
	 * loading cannot be requested before initViews has run.
	 */
	public WorkerHandler workerHandler;
	private RelativeLayout waveLayout;
	private WaveformView waveform;
	private MarkerView startMarker;
	private ImageView startMarkerStroke;
	private TextView startTimeText;
	private MarkerView endMarker;
	private ImageView endMarkerStroke;
	private TextView endTimeText;
	private TextView lengthText;
	private LinearLayout toneLayout;
	private RecyclerView toneRecycler;
	private ToneItemAdapter toneAdapter;
	private ArrayList<ToneItem> toneItems;
	/**
	 * Percentage string; startToneTask multiplies it by 0.01, so "100" becomes tempo 1.0. Both
	 * defaults match the first preset in initToneItems.
	 */
	protected String toneSpeed = "100";
	/**
	 * Pitch shift in semitones, passed to SoundTouch as parsed.
	 */
	protected String tonePitch = "-0.318";
	protected boolean toneProcessing = false;
	private PlayerController player;
	private ConfirmDialog confirmDialog;
	private Dialog progressDialog;
	protected TextView draftsLabel;
	protected ImageView discardButton;// 放弃
	private ImageView remakeButton;
	private ImageView playButton;
	private ImageView saveButton;
	protected TextView cutLabel;
	private String filePath;
	/**
	 * Set as soon as the worker starts a load, even before decoding succeeds; startPlayback
	 * refuses to open the player while it is false.
	 */
	private boolean fileLoaded;
	private MediaConvert converter;
	private File recordFile;
	private boolean isPlaying = false;
	/**
	 * True between a press and its release on the waveform or a marker; clampScrollOffset ignores
	 * requests while it is set.
	 */
	private boolean dragging;
	/**
	 * Selects which prefix buildLengthText shows; pressing a marker or preparing a new waveform
	 * clears it.
	 */
	public boolean smartCut = true;
	private float touchDownX;
	private float endTouchDownX;
	private int viewOffset;
	/**
	 * Marker positions in waveform pixels, including waveform.leftPadding; clampToWave keeps them
	 * within leftPadding to maxPos + leftPadding.
	 */
	private int startPos;
	private int endPos;
	/**
	 * Positions captured on press; onDragged adds the finger's movement to these rather than to
	 * the live values, so small errors do not build up during a drag.
	 */
	private int startPosOnDown;
	private int endPosOnDown;
	/**
	 * Millisecond bounds of the playback in progress; updateMarkers stops at playEndX and
	 * onTouchUp seeks only inside this range.
	 */
	private int playStartX;
	private int playEndX;
	/**
	 * Minimum selection length in milliseconds that saveRecording accepts.
	 */
	private int minDurationMs;
	/**
	 * Millisecond equivalents of startPos and endPos measured from the padding edge; the length
	 * label and saving use these rather than pixels.
	 */
	private int startX;
	private int endX;
	private int screenWidth;
	private HandlerThread workerThread;
	private SoundFile soundFile;
	/**
	 * Used to format a millisecond count as minutes and seconds, e.g. 75000 gives "01:15".
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
	{
		// Formatting in UTC treats the number as a plain duration, so the device's time-zone
		// offset does not shift the minutes shown.
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Reposts itself every 100 ms once started in handleMessage case 2, and runs until onDestroy
	 * clears the handler queue. The start and end labels are rewritten only when the position has
	 * changed and the label does not have focus. The length label is rewritten on every tick, e.g.
	 * startX 2000 and endX 14500 give 12.5 seconds.
	 */
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (startPos != lastStartPos && !startTimeText.hasFocus()) {
				// getSecondsAt returns seconds rounded to two decimals; multiplying by 1000 gives
				// the millisecond Number that DateFormat.format accepts as a time.
				startTimeText.setText(timeFormat.format(getSecondsAt(startPos - waveform.leftPadding) * 1000.0));
				lastStartPos = startPos;
			}
			if (endPos != lastEndPos && !endTimeText.hasFocus()) {
				endTimeText.setText(timeFormat.format(getSecondsAt(endPos - waveform.leftPadding) * 1000.0));
				lastEndPos = endPos;
			}
			double lengthSeconds = (endX - startX) / 1000d;
			setLengthText(buildLengthText(lengthSeconds));
			uiHandler.postDelayed(progressUpdater, 100L);
		}
	};
	private float density;
	/**
	 * Main-thread handler that forwards to the fragment's Handler.Callback method only while the
	 * fragment is still reachable.
	 */
	private static class SafeHandler extends Handler {
		private WeakReference<RecordMakeFragment> fragmentRef;
	
		SafeHandler(RecordMakeFragment fragment) {
			this.fragmentRef = new WeakReference<RecordMakeFragment>(fragment);
		}
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RecordMakeFragment fragment = this.fragmentRef.get();
			if (fragment != null) {
				fragment.handleMessage(msg);
			}
		}
	}
	public boolean markerMoved;
	/**
	 * Cleared when the end marker is pressed and set back when it is released.
	 */
	private boolean startActive = true;
	/**
	 * Waveform width captured in onDrawn; the centring helpers subtract half of it so that a
	 * marker lands mid-view.
	 */
	private int measuredWidth;
	/**
	 * Number of waveform levels, i.e. the waveform's width in pixels excluding padding;
	 * prepareWaveform sets it after showWaveform has zeroed it.
	 */
	private int maxPos;
	private int lastStartPos;
	private int lastEndPos;
	private long touchDownTime;
	private int viewOffsetOnDown;
	private int scrollOffset;
	private int pendingShift;
	/**
	 * Set to playStartX when the player is opened; onTouchUp subtracts it from a tapped time
	 * before seeking.
	 */
	private int playOffset;
	/**
	 * When either flag is set, saving uses the writeSegment overload that applies fades.
	 */
	public boolean fadeIn = false;
	public boolean fadeOut = false;
	/**
	 * True while arrow keys are moving a marker; cleared on key release or marker focus.
	 */
	private boolean markerScrolling;
	String manufacturer;
	/**
	 * Runs on the worker thread's looper, so decoding inside handleWorkerMessage stays off the
	 * main thread.
	 */
	public class WorkerHandler extends Handler {
		WorkerHandler(Looper looper) {
			super(looper);
		}
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handleWorkerMessage(msg);
		}
	}
	/**
	 * Worker-thread loader. Only what == 1 is acted on: obj holds the file path, and arg1 carries
	 * a mode (4 for the first load from onReady, 3 to play once ready). Every failure is logged
	 * and returns without posting, so the waveform is not shown for that file.
	 */
	protected void handleWorkerMessage(Message msg) {
		String filePath = (String) msg.obj;
		int type = msg.what;
		File f;
		try {
			if (type == 1) {
				f = new File(filePath);
				this.fileLoaded = true;
				try {
					// The replacement player is created before the old one is released, so a
					// creation failure leaves the previous player assigned.
					PlayerController old = this.player;
					this.player = PlayerController.create(getContext());
					if (old != null) {
						old.release();
					}
				} catch (Exception err) {
					err.printStackTrace();
					// If player creation fails on the first load, the original-voice preset is
					// applied without playback; that re-renders the file through SoundTouch and
					// loads the output through this method again.
					if (msg.arg1 == 4) {
						applyTone(toneItems.get(0).setbPlay(false));
						return;
					}
				}
				this.soundFile = SoundFile.create(f.getAbsolutePath(), null);
				String[] components;
				// Decoding failed: the log text distinguishes a name without an extension, a file
				// that decoded to zero frames, and an unsupported extension.
				if (this.soundFile == null || this.soundFile.getNumFrames() <= 0) {
					components = f.getName().toLowerCase().split("\\.");
					if (components.length < 2) {
						KGLog.d(getClass().getName(), "对不起,该文件格式不支持,请重新选择");
						return;
					}
					if (this.soundFile != null && this.soundFile.getNumFrames() <= 0) {
						KGLog.d(getClass().getName(), "对不起,不能解析音频频谱，请重新选择");
						return;
					}
					KGLog.d(getClass().getName(), "对不起,暂不支持" + components[components.length - 1] + "格式,请重新选择");
					return;
				}
				// Success is handed to the main thread as message 1 with the same mode in arg1.
				Message dstMessage = this.uiHandler.obtainMessage(1);
				dstMessage.arg1 = msg.arg1;
				this.uiHandler.sendMessage(dstMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1://设置波形线
			this.waveform.setmWidth(this.screenWidth);
			showWaveform();
			prepareWaveform(msg.arg1);
			break;
		case 2:
			this.uiHandler.postDelayed(this.progressUpdater, 100L);
			this.startMarker.requestFocus();
			onWaveformReady();
			if (msg.arg1 == 3) {
				togglePlay();
			}
			break;
		}
		return false;
	}
	/**
	 * Builds the horizontal preset list. A tap stops playback, clears every selection flag,
	 * selects the item at the index from state.getItemWidth(), and applies the tapped preset with
	 * its play flag set so that it plays once reloaded.
	 */
	protected void setupToneList() {
		this.toneRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		this.toneAdapter = new ToneItemAdapter(getActivity(), this.toneItems, this.tag);
		this.toneAdapter.setListener(new TempletItemCallback() {
			@Override
			public void itemCallBack(TempletItemState state) {
				haltPlayback();
				if (state != null) {
					Object payload = state.getPayload();
					if (payload instanceof ToneItem) {
						for (int i = 0; i < toneItems.size(); i++) {
							toneItems.get(i).setIsSel(false);
						}
						toneItems.get(state.getItemWidth()).setIsSel(true);
						toneAdapter.notifyDataSetChanged();
						applyTone(((ToneItem) payload).setbPlay(true));
					}
				}
			}
		});
		this.toneRecycler.addItemDecoration(new SpaceItemDecoration(0, DimenUtils.dpToPx(getActivity(), 12.0F), 0, 0));
		this.toneRecycler.setAdapter(this.toneAdapter);	
	}
	/**
	 * Eight presets: speed strings are percentages and pitch strings are semitones, e.g. speed
	 * "120" with pitch "5.2" gives tempo 1.2 raised by 5.2 semitones. Only the first preset starts
	 * selected, matching the field defaults.
	 */
	private void initToneItems() {
		this.toneItems = new ArrayList<>();
		ToneItem t = new ToneItem();
		t.setToneName("原声");
		t.setToneSpeed("100");
		t.setTonePitch("-0.318");
		t.setIsSel(true);
		t.setImgDrawable(R.drawable.ring_tone_oral);
		this.toneItems.add(t);
		t = new ToneItem();
		t.setToneName("男生");
		t.setToneSpeed("100");
		t.setTonePitch("-4");
		t.setIsSel(false);
		t.setImgDrawable(R.drawable.ring_tone_man);
		this.toneItems.add(t);
		t = new ToneItem();
		t.setToneName("女生");
		t.setToneSpeed("100");
		t.setTonePitch("3.5");
		t.setIsSel(false);
		t.setImgDrawable(R.drawable.ring_tone_women);
		this.toneItems.add(t);
		t = new ToneItem();
		t.setToneName("酷小狗");
		t.setToneSpeed("120");
		t.setTonePitch("5.2");
		t.setIsSel(false);
		t.setImgDrawable(R.drawable.ring_tone_kugou);
		this.toneItems.add(t);
		t = new ToneItem();
		t.setToneName("小熊");
		t.setToneSpeed("100");
		t.setTonePitch("-8.256");
		t.setIsSel(false);
		t.setImgDrawable(R.drawable.ring_tone_little_bear);
		this.toneItems.add(t);
		t = new ToneItem();
		t.setToneName("小猪");
		t.setToneSpeed("100");
		t.setTonePitch("-12");
		t.setImgDrawable(R.drawable.ring_tone_little_pig);
		t.setIsSel(false);
		this.toneItems.add(t);
		t = new ToneItem();
		t.setToneName("快速");
		t.setToneSpeed("120");
		t.setTonePitch("-0.318");
		t.setIsSel(false);
		t.setImgDrawable(R.drawable.ring_tone_high_speed);
		this.toneItems.add(t);
		t = new ToneItem();
		t.setToneName("慢速");
		t.setToneSpeed("80");
		t.setTonePitch("-0.318");
		t.setIsSel(false);
		t.setImgDrawable(R.drawable.ring_tone_low_speed);
		this.toneItems.add(t);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_record_make, null);
	}
	@Override
	protected void initData(Bundle bundle) {
		// The bundle must carry "key_file_path"; recordFile starts as this recording and is later
		// switched to the preset output so playback hears the processed audio.
		filePath = bundle.getString("key_file_path");
		recordFile = new File(filePath);
	}
	@Override
	protected void initViews() {
		// Display density becomes the waveform scale and the pixel width is passed to the waveform
		// before drawing; the worker thread started here is what onReady's load message relies on.
		manufacturer = Build.MANUFACTURER;
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.density = dm.density;
		this.screenWidth = dm.widthPixels;
		initToneItems();
		workerThread = new HandlerThread("activity worker:" + getClass().getSimpleName());
		workerThread.start();
		workerHandler = new WorkerHandler(workerThread.getLooper());
		this.minDurationMs = AppConfig.getInstance().getTenSecondMs();
	}
	@Override
	protected void bindViews(View rootView) {
		waveLayout = (RelativeLayout) rootView.findViewById(R.id.waveLayout);
		waveform = (WaveformView) rootView.findViewById(R.id.waveformView);
	
		startMarker = (MarkerView) rootView.findViewById(R.id.startmarker);
		startMarkerStroke = (ImageView) rootView.findViewById(R.id.startmarker_stroke);
		startTimeText = (TextView) rootView.findViewById(R.id.mTextView_start);
	
		endMarker = (MarkerView) rootView.findViewById(R.id.endmarker);
		endMarkerStroke = (ImageView) rootView.findViewById(R.id.endmarker_stroke);
		endTimeText = (TextView) rootView.findViewById(R.id.mTextView_stop);
	
		lengthText = (TextView) rootView.findViewById(R.id.mTextLenght);
		toneLayout = (LinearLayout) rootView.findViewById(R.id.toneLayout);
		toneRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerTone);
		remakeButton = (ImageView) rootView.findViewById(R.id.icon_remake);
		playButton = (ImageView) rootView.findViewById(R.id.icon_recorded);
		saveButton = (ImageView) rootView.findViewById(R.id.icon_save);
		cutLabel = (TextView)rootView.findViewById(R.id.text_cut);
		discardButton = (ImageView) rootView.findViewById(R.id.icon_discard);
		draftsLabel = (TextView) rootView.findViewById(R.id.drafts_icon);
	}
	@Override
	protected void addListeners() {
		startMarkerStroke.setColorFilter(SkinManager.getInstance().getColor(R.color.b_color_c8));
		endMarkerStroke.setColorFilter(SkinManager.getInstance().getColor(R.color.b_color_c8));
		cutLabel.setText("裁剪");
		draftsLabel.setText("草稿箱");
		// Focusable markers are needed for requestFocus in handleMessage case 2 and for the key
		// callbacks onKeyLeft and onKeyRight.
		startMarker.setFocusable(true);
		startMarker.setFocusableInTouchMode(true);
		endMarker.setFocusable(true);
		endMarker.setFocusableInTouchMode(true);
	}
	@Override
	protected BaseLogic createLogic() {
		return null;
	}
	@Override
	public void onLogicCallback(UIGeter uiGeter, int requestCode) {
	}
	@Override
	protected void onReady() {

        Message message = new Message();
        message.what = 1;
        message.arg1 = 4;
        message.obj = this.filePath;
        sendWorkerMessage(message);

		setupToneList();
	}
	@Override
	protected void beginAction() {
		this.waveform.setListener(this);
		this.startMarker.setListener(this);
		this.endMarker.setListener(this);
		this.draftsLabel.setOnClickListener(new DebouncedClickListener(){
	
			@Override
			public void onDebouncedClick(View view) {
				if (getActivity() instanceof RecordCommunityActivity) {
                    ((RecordCommunityActivity) getActivity()).toDraftsActivity();
                }
			}
		});
		this.discardButton.setOnClickListener(new DebouncedClickListener(){
	
			@Override
	    	public void onDebouncedClick(View view) {
				// Confirming hands control back to the activity and stops any playback; nothing
				// happens when the host is not RecordCommunityActivity.
				confirmDialog = new ConfirmDialog(getActivity());
	            confirmDialog.setMessage("确定放弃目前编辑？");
	            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
	                @Override
	                public void onConfirm() {
	                	if (getActivity() instanceof RecordCommunityActivity) {
	    	                ((RecordCommunityActivity) getActivity()).fragmentBackRec();
	    	                haltPlayback();
	    	            }
	                }
	            });
	            confirmDialog.show();
	    	}
		});
		this.remakeButton.setOnClickListener(new DebouncedClickListener(){
	
			@Override
			public void onDebouncedClick(View view) {
				DetailTracker.reportDetailRewardClick();
				confirmDialog = new ConfirmDialog(getActivity());
	            confirmDialog.setMessage("确定放弃目前录音？");
	            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
	                @Override
	                public void onConfirm() {
	                	if (getActivity() instanceof RecordCommunityActivity) {
	    	                ((RecordCommunityActivity) getActivity()).fragmentRemakeRec();
	    	                haltPlayback();
	    	            }
	                }
	            });
	            confirmDialog.show();
	    	}
		});
		this.playButton.setOnClickListener(new DebouncedClickListener(){
	
			@Override
			public void onDebouncedClick(View view) {
				if(isPlaying){
					pausePlayback();
				}else{
					togglePlay();
				}
			}
		});
		this.saveButton.setOnClickListener(new DebouncedClickListener(){
	
			@Override
			public void onDebouncedClick(View view) {
				// Timestamp down to milliseconds used as the file title; buildUniqueFilePath keeps
				// only its digits.
				SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				saveRecording(timeFormat.format(Long.valueOf(System.currentTimeMillis())));
			}
		});
	}
	protected void onBeforeTone() {
	}
	/**
	 * Copies the preset's values into the fields startToneTask reads and makes sure the temporary
	 * output directory exists before processing starts.
	 */
	private synchronized void applyTone(ToneItem t) {
        onBeforeTone();
        this.toneSpeed = t.getToneSpeed();
        this.tonePitch = t.getTonePitch();
        new File(this.toneTempPath).getParentFile().mkdirs();
        startToneTask(t);
    }
	protected void onWaveformReady() {
	}
	/**
	 * Renders a preset: doInBackground runs SoundTouch off the main thread, and onPostExecute
	 * reports failure or reloads the processed file.
	 */
	protected class ToneTask extends AsyncTask {
		private boolean playAfter;
		protected Long processParams(final ToneParams... params) {
			return processAudio(params[0]);
		};
		
		/**
		 * Each run builds a fresh SoundTouch with tempo factor and semitone shift and processes
		 * inputPath into outputPath; a non-zero result code maps to -1 and success to 0.
		 */
		public final long processAudio(final ToneParams params) {
			playAfter = params.toneItem.isbPlay();
			soundTouch = new SoundTouch();
			soundTouch.setTempo(params.tempo);
			soundTouch.setPitchSemiTones(params.pitch);
			KGLog.d("SoundTouch", "process file " + params.inputPath);
			long start = System.currentTimeMillis();
			// 生成目标文件
			int rc = soundTouch.processFile(params.inputPath, params.outputPath);
			KGLog.d("SoundTouch", "process file done, duration = "
					+ (System.currentTimeMillis() - start) * 0.001f);
			if (rc != 0) {
				KGLog.d("SoundTouch", "process file err:" + SoundTouch.getErrorString());
				return -1l;
			}
			return 0l;
		}

		/**
		 * On success, playback and later loads use the temporary output. A new Message has arg1 0,
		 * so the reload auto-plays only when the tapped preset asked for it (mode 3).
		 */
		protected void onToneFinished(Long result) {
			super.onPostExecute(result);
			if (result == -1) {
				ToastUtils.show(getContext(), "转换失败");
			} else {
				recordFile = new File(toneTempPath);
				Message message = new Message();
				message.what = 1;
				if (playAfter) {
                    message.arg1 = 3;
                }
				message.obj = toneTempPath;
				sendWorkerMessage(message);
			}
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			return processParams((ToneParams[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			onToneFinished((Long) result);
		}


		/**
		 * Inner class of ToneTask, hence created with task.new ToneParams() in startToneTask.
		 */
		public final class ToneParams {
			float tempo;
			float pitch;
			String inputPath;
			String outputPath;
			ToneItem toneItem;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (workerHandler != null && workerHandler.getLooper() != null) {
	        workerHandler.getLooper().quit();
        }
		if (this.player != null && this.player.isPlaying()) {
			this.player.stop();
		}
		if (this.player != null) {
			this.player.release();
		}
		if (this.waveform != null) {
			this.waveform.setListener(null);
		}
		if (this.startMarker != null) {
			this.startMarker.setListener(null);
		}
		if (this.endMarker != null) {
			this.endMarker.setListener(null);
		}
		if(this.converter != null){
			this.converter.release();
		}
		if (this.uiHandler != null) {
			this.uiHandler.removeCallbacksAndMessages(null);
		}
		this.player = null;
	}
	protected void sendWorkerMessage(Message message) {
		this.workerHandler.sendMessage(message);
	}
	
	protected void onPositionChanged() {
		
	}
	@Override
	public void onTouchDown(float x) {
        this.dragging = true;
        this.touchDownX = x;
        this.viewOffsetOnDown = this.viewOffset;
        this.pendingShift = 0;
        this.touchDownTime = System.currentTimeMillis();
    }
	@Override
	public void onTouchMove(float x) {
		
	}
	@Override
	public void onTouchUp() {
		this.dragging = false;
        this.scrollOffset = this.viewOffset;
        if (this.touchDownX < this.waveform.leftPadding) {
			return;
		}
        if ((System.currentTimeMillis() - this.touchDownTime) < 300) {
        	if (this.isPlaying) {
        		int seekMs = this.waveform.pixelsToMilliseconds((int) ((this.touchDownX + this.viewOffset) - this.waveform.leftPadding));
				if ((seekMs < this.playStartX) || (seekMs >= this.playEndX)) {
					stopPlayback();
				} else {
					this.player.seekTo(seekMs - this.playOffset);
					return;
				}
			} else {
				this.waveform.setPlayback(-1);
				startPlayback((int) (this.touchDownX + this.viewOffset));
			}
		}
	}
	@Override
	public void onMarkerDrawn() {
		
	}
	@Override
	public void onDrawn() {
		this.measuredWidth = this.waveform.getMeasuredWidth();
		this.viewOffset = 0;
		this.scrollOffset = 0;
		if ((this.scrollOffset != this.viewOffset) && (!this.markerScrolling)) {
			updateMarkers();
			return;
		}
		if (this.isPlaying) {
			updateMarkers();
			return;
		}
		if (this.pendingShift != 0) {
			updateMarkers();
		}
	}
	public void pauseIfPlaying() {
		if (this.isPlaying) {
			pausePlayback();
		}
	}
	@Override
	public void onPressed(MarkerView marker, float touchDownX1) {
        this.dragging = true;
        this.startPosOnDown = this.startPos;
        this.endPosOnDown = this.endPos;
        this.smartCut = false;
        if (marker == this.startMarker) {
            this.touchDownX = touchDownX1;
            return;
        }
        this.startActive = false;
        this.endTouchDownX = touchDownX1;
    }
	@Override
	public void onDragged(MarkerView marker, float x) {
		float delta;
		int newPos;
		if (marker == this.startMarker) {
			KGLog.d("markerTouchMove", "mStartMarker x=" + x);
			// A finger left of the padding is treated as being on the padding edge, so the start
			// marker cannot be dragged into the padding.
			if (x < this.waveform.leftPadding) {
				x = this.waveform.leftPadding;
			}
			delta = x - this.touchDownX;
			newPos = (int) (this.startPosOnDown + delta);
			this.startPos = clampToWave(newPos);
			this.startX = this.waveform.pixelsToMilliseconds(this.startPos - this.waveform.leftPadding);
		} else {
			KGLog.d("markerTouchMove", "mEndMarker x=" + x);
			delta = x - this.endTouchDownX;
			newPos = (int) (this.endPosOnDown + delta);
			this.endPos = clampToWave(newPos);
			this.endX = this.waveform.pixelsToMilliseconds(this.endPos - this.waveform.leftPadding);
		}
		if (this.endPos < this.startPos) {
            this.endPos = this.startPos;
            this.endX = this.startX;
        }
		updateMarkers();
	}
	@Override
	public void onReleased(MarkerView marker, float x) {
		this.dragging = false;
		this.markerMoved = false;
		if (marker == this.startMarker) {
			scrollToStartMarker();
			onPositionChanged();
			stopPlayback();
			startPlayback(this.startPos);
			updatePlayIcon();
		} else {
			updatePlayUi(true);
			scrollToEndMarker();
			this.startActive = true;
			stopPlayback();
			startPlayback(this.startPos);
		}		
	}
	@Override
	public void onFocused(MarkerView marker) {
		this.markerScrolling = false;
		if (marker == this.startMarker) {
			ensureStartVisible();
		} else {
			ensureEndVisible();
		}
		this.uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateMarkers();
			}
		}, 100L);
	}
	@Override
	public void onKeyReleased() {
		this.markerScrolling = false;
		updateMarkers();
	}
	@Override
	public void onKeyLeft(MarkerView marker, int repeats) {
		this.markerScrolling = true;
		if (marker == this.startMarker) {
			int oldPos = this.startPos;
            this.startPos = clampToWave(this.startPos - repeats);
            this.endPos = clampToWave(this.endPos - (oldPos - this.startPos));
		}
		if (marker == this.endMarker) {
            if (this.endPos == this.startPos) {
                this.startPos = clampToWave(this.startPos - repeats);
                this.endPos = this.startPos;
            } else {
                this.endPos = clampToWave(this.endPos - repeats);
            }
        }
		this.endX = this.waveform.pixelsToMilliseconds(this.endPos - this.waveform.leftPadding);
		this.startX = this.waveform.pixelsToMilliseconds(this.startPos - this.waveform.leftPadding);
		updateMarkers();
	}
	@Override
	public void onKeyRight(MarkerView marker, int repeats) {
		this.markerScrolling = true;
		if (marker == this.startMarker) {
			int oldPos = this.startPos;
            this.startPos += repeats;
            if (this.startPos > this.maxPos) {
                this.startPos = this.maxPos;
            }
            this.endPos += this.startPos - oldPos;
            if (this.endPos > this.maxPos) {
                this.endPos = this.maxPos;
            }
		}
		if (marker == this.endMarker) {
            this.endPos += repeats;
            if (this.endPos > this.maxPos) {
                this.endPos = this.maxPos;
            }
        }
		this.endX = this.waveform.pixelsToMilliseconds(this.endPos - this.waveform.leftPadding);
		this.startX = this.waveform.pixelsToMilliseconds(this.startPos - this.waveform.leftPadding);
		updateMarkers();
	}
	@Override
	public void onKeyCenter(MarkerView marker) {
	}
	// 处理主要逻辑
	private void prepareWaveform(final int taskType) {
		try {
			if (this.soundFile != null) {
				this.waveform.setSoundFile(this.soundFile);
				this.waveform.setScale(this.density);
			}
			this.maxPos = this.waveform.getLevelSize();
			this.lastStartPos = -1;
			this.lastEndPos = -1;
			this.dragging = false;
			this.viewOffset = 0;
			this.pendingShift = 0;
			this.scrollOffset = 0;
			this.smartCut = false;
			this.startPos = this.waveform.leftPadding;
			this.endPos = this.waveform.getLevelSize() + this.waveform.leftPadding;
			this.startX = this.waveform.pixelsToMilliseconds(this.startPos - this.waveform.leftPadding);
			this.endX = this.waveform.pixelsToMilliseconds(this.endPos - this.waveform.leftPadding);
			Message dstMessage = this.uiHandler.obtainMessage(2);
			dstMessage.arg1 = taskType;
			this.uiHandler.sendMessage(dstMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Setting the last positions to -1 forces progressUpdater to rewrite both time labels on its
	 * next tick.
	 */
	private void showWaveform() {
	    updatePlayIcon();
		this.maxPos = 0;
		this.lastStartPos = -1;
		this.lastEndPos = -1;
	
		this.startMarker.setVisibility(View.VISIBLE);
		this.endMarker.setVisibility(View.VISIBLE);
	
		updateMarkers();
	}
	private void setLengthText(SpannableStringBuilder build) {
		this.lengthText.setText(build);
	}
	/**
	 * Prefix chosen by smartCut, then the length to one decimal in the highlight colour, e.g.
	 * 12.46 becomes "12.5"; Math.abs keeps it non-negative. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE,
	 * so the suffix added afterwards is not coloured.
	 */
	private SpannableStringBuilder buildLengthText(double length) {
		double d = length;
	    SpannableStringBuilder build = new SpannableStringBuilder();
		if (this.smartCut) {
			build.append("已智能截曲 ");
		} else {
			build.append("已截曲 ");
		}
	
		int index = build.length();
		build.append(String.format("%.1f", Math.abs(d)));
		build.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.b_color_c33)), index, build.length(), 33);
		build.append(" 秒");
		return build;
	}
	/**
	 * Does nothing on an empty selection unless already playing; startPlayback itself pauses when
	 * playback is running, so this acts as a play/pause toggle.
	 */
	public void togglePlay() {
		if (isSelectionEmpty() && !this.isPlaying) {
			return;
		}
		startPlayback(this.startPos);
	}
	/**
	 * Asks the host for audio focus, then pauses if already playing. Otherwise it chooses a range
	 * from the pixel offset: the start marker itself uses startX exactly; a point left of the
	 * selection plays up to the selection start; a point past the end plays to the end of the
	 * waveform; a point inside plays to endX. Example: leftPadding 40, startPos 140, tap at 90
	 * plays from ms(50) to ms(100).
	 */
	private synchronized void startPlayback(int weaveOffset) {
    	if (getActivity() instanceof RecordCommunityActivity) {
			((RecordCommunityActivity) getActivity()).requestAudioFocus();//向播放器申请焦点
		}
        if (this.isPlaying) {
            pausePlayback();
        } else if (this.player != null) {
        	try {
            	this.playStartX = waveform.pixelsToMilliseconds(weaveOffset - waveform.leftPadding);
				if (weaveOffset == this.startPos) {
					playStartX = this.startX;
				}
				if (weaveOffset < this.startPos) {
					this.playEndX = waveform.pixelsToMilliseconds(this.startPos - waveform.leftPadding);
				} else if (weaveOffset > this.endPos) {
					playEndX = waveform.pixelsToMilliseconds(this.maxPos);
				} else {
					playEndX = this.endX;
				}
				this.playOffset = 0;
				// Milliseconds are converted back to frames only to check that both ends map to
				// non-negative frames before the player is touched.
				double penCurrent = ((double) this.playStartX) * 0.001;
				int currentStartPos = waveform.secondsToPixels(penCurrent);
				double penEnd = ((double) playEndX) * 0.001;
				int currentEndPos = waveform.secondsToPixels(penEnd);
				int start = soundFile.pixelsToFrames(currentStartPos);
				int end = soundFile.pixelsToFrames(currentEndPos);
				if (this.fileLoaded && start >= 0 && end >= 0 ) {
					this.player.reset();
					//播放时间
					KGLog.d(tag, String.format("开始时间：%s   结束时间：%s", playStartX, playEndX));
					KGLog.d(tag, String.format("mStartPos：%s   End：%s", startPos, endPos));
					KGLog.d(tag, String.format("截取开始时间：%s   截取结束时间：%s\n\n\n", startX, endX));
					//偏移量
					KGLog.d(tag, String.format("偏移量：%s ", waveform.pixelsToMilliseconds(waveform.leftPadding)));
					// Listeners are registered again on each start because handleWorkerMessage
					// replaces the player on every load.
					registerPlayerCallbacks();//设置监听回调；
					this.playOffset = this.playStartX;
					//设置数据源
					this.player.open(this.recordFile.getAbsolutePath(), this.playStartX);
					this.player.play();
					DetailTracker.reportDetailDownloadClick();
				}
	        } catch (Exception exception) {
	            logAndToast(exception, "不能打开这种媒体文件");
	        }
        }
    }
	/**
	 * Stop and error both end in stopPlayback on the UI thread; start marks the fragment as
	 * playing, starts the player and refreshes the cursor and icon.
	 */
	private void registerPlayerCallbacks() {
		this.player.setOnStopListener(new KGPlayer.OnStopListener() {
			@Override
			synchronized public void onStop(KGPlayer mPlayer) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						stopPlayback();
					}
				});
			}
		});
		this.player.setOnStartListener(new KGPlayer.OnStartListener() {
			
			@Override
			public void onStart(KGPlayer mPlayer) {
				isPlaying = true;
				mPlayer.start();
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						updateMarkers();
						updatePlayIcon();
					}
				});
			}
		});
		this.player.setOnErrorListener(new KGPlayer.OnErrorListener() {
			
			@Override
			public void onError(KGPlayer arg0, int arg1, int arg2) {
				isPlaying = false;
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						stopPlayback();
					}
				});
			}
		});
	}
	private void updatePlayUi(boolean reset) {
		onPositionChanged();
	}
	/**
	 * Keeps a centre-based offset between 0 and maxPos minus half the width, with the zero floor
	 * applied last. Example: maxPos 600 and width 1000 turn a request of 300 into 100; a maxPos
	 * under 500 yields 0. Skipped while dragging.
	 */
	private void clampScrollOffset(int newScrollX) {
        if (this.dragging) {
            return;
        }
        this.scrollOffset = newScrollX;
        if (this.scrollOffset + (this.measuredWidth / 2) > this.maxPos) {
            this.scrollOffset = this.maxPos - (this.measuredWidth / 2);
        }
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
    }
	private void scrollToStartMarker() {
        scrollToPosition(this.startPos - (this.measuredWidth / 2));
    }
	private void ensureStartVisible() {
        clampScrollOffset(this.startPos - (this.measuredWidth / 2));
    }
	private void scrollToEndMarker() {
        scrollToPosition(this.endPos - (this.measuredWidth / 2));
    }
	private void ensureEndVisible() {
        clampScrollOffset(this.endPos - (this.measuredWidth / 2));
    }
	private void scrollToPosition(int pos) {
        updateMarkers();
    }
	/**
	 * While playing, the player position in milliseconds becomes a cursor pixel (plus padding),
	 * and playback stops once it reaches playEndX. Markers are then placed by left margin so that
	 * each is centred on its position relative to viewOffset; the end marker is hidden when the
	 * selection is empty.
	 */
	private synchronized void updateMarkers() {
		if (this.isPlaying && this.player != null) {
			int now = player.getPosition();
			KGLog.d(tag, "播放时长：" + now);
			int frames = this.waveform.millisecondsToPixels(now);
			int pixels = frames + this.waveform.leftPadding;
			this.waveform.setPlayback(pixels);
			if (now >= this.playEndX) {
				stopPlayback();
				return;
			}
		}
		this.waveform.setSelection(this.startPos, this.endPos, this.viewOffset);
		this.waveform.invalidate();
		this.startMarker.setContentDescription("【开始标记】 " + getSecondsAt(this.startPos));
        this.endMarker.setContentDescription( "结束标记】" + getSecondsAt(this.endPos));
        // Example: startPos 140, viewOffset 0 and a marker 20 pixels wide give leftMargin 130.
        int startX = (this.startPos - this.viewOffset) - (this.startMarker.getWidth() / 2);
        int endX = (this.endPos - this.viewOffset) - (this.endMarker.getWidth() / 2);
        RelativeLayout.LayoutParams l;
        l = (RelativeLayout.LayoutParams) this.startMarker.getLayoutParams();
        l.leftMargin = startX;
        this.startMarker.setLayoutParams(l);
        l = (RelativeLayout.LayoutParams) this.endMarker.getLayoutParams();
        l.leftMargin = endX;
        this.endMarker.setLayoutParams(l);
        if (isSelectionEmpty()) {
			endMarker.setVisibility(View.INVISIBLE);
		} else {
			endMarker.setVisibility(View.VISIBLE);
		}
    }
	/**
	 * Audio focus is given up only if the player was actually playing, but the flag, markers and
	 * icon are refreshed in every case.
	 */
	private synchronized void pausePlayback() {
	    if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
            if (getActivity() instanceof RecordCommunityActivity) {
				((RecordCommunityActivity) getActivity()).abandonAudioFocus();//释放音频焦点
			}
        }
	    this.isPlaying = false;
		updateMarkers();
		updatePlayIcon();
    }
    /**
     * Unlike pause, this also removes the playback cursor; the marker redraw is queued on
     * uiHandler.
     */
    private synchronized void stopPlayback() {
    	if (this.player != null && this.player.isPlaying()) {
            this.player.stop();
            if (getActivity() instanceof RecordCommunityActivity) {
				((RecordCommunityActivity) getActivity()).abandonAudioFocus();//释放音频焦点
			}
        }
    	this.waveform.setPlayback(-1);
    	this.isPlaying = false;
    	this.uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				updateMarkers();
			}
		});
    	
        updatePlayIcon();
    }
    /**
     * Reads isPlaying at call time and posts the matching icon change onto the main handler.
     */
    private void updatePlayIcon() {
        if (this.isPlaying) {
        	this.uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					playButton.setImageResource(R.drawable.icon_pause);
				}
			});
        }else {
        	this.uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					playButton.setImageResource(R.drawable.icon_play);
				}
			});
        }
    }
    public void haltPlayback() {
		stopPlayback();
	}
	/**
	 * Converts a waveform pixel to seconds, clamps negatives to 0 and rounds to two decimals
	 * through formatSeconds, e.g. 3.456 becomes 3.46. It returns 0 before the waveform is
	 * initialised or on any error.
	 */
	private double getSecondsAt(int x) {
		try {
			if (this.waveform == null || !this.waveform.isInitialized()) {
				return 0.0;
			}
			double time = this.waveform.pixelsToSeconds(x);
	        if (time < 0) {
                time = 0;
            }
	        time = Double.parseDouble(formatSeconds(Math.abs(time)).replace("", ""));
	        return time;
		} catch (Exception exception) {
			exception.printStackTrace();
			toastError("ReadError", ">获取失败错误", exception);
			return 0.0;
		}
	}
	private void toastError(CharSequence typeMsg, CharSequence customMsg, Exception exception) {
		logAndToast(exception, customMsg);
    }
	/**
	 * A null exception is logged as a success line. The toast is posted to the UI thread only
	 * while the fragment is attached, and the exact text "Unknown file format" is swapped for a
	 * localized message.
	 */
	private void logAndToast(final Exception e, final CharSequence msg) {
        if (e != null) {
            KGLog.e("Ringdroid", "Error: " + msg);
            KGLog.e("Ringdroid", stackTraceToString(e));
        } else {
            KGLog.d("Ringdroid", "Success: " + msg);
        }

        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (msg.equals("Unknown file format")) {
                        ToastUtils.show(getActivity(), "不支持的文件格式！");
                    } else {
                        ToastUtils.show(getActivity(), msg);
                    }
                }
            });

        }
    }
	private String stackTraceToString(Exception e) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(stream, true);
        e.printStackTrace(writer);
        return stream.toString();
    }
	/**
	 * Rounds to two decimals with carry: 2.996 gives fraction 100, which carries to "3.00", and
	 * 1.07 gives "1.07" thanks to the leading-zero branch.
	 */
	private String formatSeconds(double seconds) {
        int whole = (int) seconds;
        int fraction = (int) (((seconds - whole)*100) + 0.5);
        if (fraction >= 100) {
            whole++;
            fraction -= 100;
            if (fraction < 10) {
                fraction *= 10;
            }
        }
        if (fraction < 10) {
            return whole + ".0" + fraction;
        } else {
            return whole + "." + fraction;
        }
    }
    /**
     * Empty means the end is not strictly right of the start, including the collapsed case.
     */
    private Boolean isSelectionEmpty() {
		if (this.endPos > this.startPos) {
			return false;
		} else {
			return true;
		}
	}
    /**
     * Example: leftPadding 40 and maxPos 800 clamp 20 to 40 and 900 to 840.
     */
    private int clampToWave(int pos) {
		if (pos < this.waveform.leftPadding) {
			return this.waveform.leftPadding;
		} else if (pos > this.maxPos + this.waveform.leftPadding) {
			return this.maxPos + this.waveform.leftPadding;
		} else {
			return pos;
		}
	}
	/**
	 * Each preset run overwrites this one temporary wav file in the record cache directory.
	 */
	String toneTempPath = FileUtils.recordCacheDir + "kugou_tone_proceeded_temp.wav";
	String convertedTempPath = FileUtils.recordCacheDir + "kugou_converted_temp.m4a";
	String effectTempPath = FileUtils.recordCacheDir + "kugou_effect_proceeded_temp.wav";
	private SoundTouch soundTouch;
	/**
	 * The input is always the original recording, so presets do not stack on earlier output.
	 * Example: speed "80" gives tempo 0.8. Number format errors are only logged.
	 */
	public void startToneTask(ToneItem toneItem) {
		try {
			this.toneProcessing = true;
	        ToneTask task = new ToneTask();
	        ToneTask.ToneParams param = task.new ToneParams();
	        param.inputPath = filePath;
	        param.outputPath = toneTempPath;
	        param.tempo = Float.parseFloat(toneSpeed) * 0.01f;
	        param.pitch = Float.parseFloat(tonePitch);
	        param.toneItem = toneItem;
	        task.execute(new ToneTask.ToneParams[]{param});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	/**
	 * Checks run in order: minimum length, storage present, at least 150 MB of free cache (1048576
	 * bytes per MB), and a free file name. The wav cut, its reload and the m4a conversion then run
	 * on a new thread, and conversion success leads to onRecordSaved.
	 */
	private void saveRecording(final CharSequence title) {
		if (endX - startX < minDurationMs) {//录音小于xx秒
            showToast(String.format("录音需要%s秒以上哦", NumberUtils.formatSeconds(minDurationMs / 1000)));
            return;
        }
        if (!ScreenUtils.isSdCardAvailable()) {
            showToast(getResources().getString(R.string.no_sdcard));
            return;
        }
        if (StoragePaths2.availableCacheBytes() / 1048576 < 150) {
            showToast(getResources().getString(R.string.no_size));
            return;
        }

        final String outPath = buildUniqueFilePath(title, "wav");
        if (outPath == null) {
            logAndToast(new Exception(), getString(R.string.no_unique_filename));
            return;
        }
    	// Selection milliseconds are converted to waveform pixels; PcmSoundFile receives these
    	// pixel values directly, while other SoundFile types get them converted to frames.
    	final int startTime = this.waveform.secondsToPixels(startX / 1000.0);
        final int endTime = this.waveform.secondsToPixels(endX / 1000.0);
        int endMs = endX;
        int startMs = startX;
        
        // Non-cancellable, so the user cannot leave mid-save; each failure branch and the
        // conversion callbacks dismiss it.
        this.progressDialog = new LoadingDialog2(getActivity());
        this.progressDialog.setCancelable(false);
        progressDialog.show();

        // saveSoundFile中耗时操作多，所以放到子线程中
        new Thread() {
            @Override
            public void run() {
                final File outFile = new File(outPath);

                try {
                    int startFrame = soundFile.pixelsToFrames(startTime);
                    int endFrame = soundFile.pixelsToFrames(endTime);
                    // Write the new file
                    if (fadeIn || fadeOut) {
                        if (soundFile instanceof PcmSoundFile) {
                            soundFile.writeSegment(outFile, startTime, endTime - startTime, fadeIn, fadeOut);
                        } else {
                            soundFile.writeSegment(outFile, startFrame, endFrame - startFrame, fadeIn, fadeOut);
                        }
                    } else {
                        if (soundFile instanceof PcmSoundFile) {
                            soundFile.writeSegment(outFile, startTime, endTime - startTime);
                        } else {
                            soundFile.writeSegment(outFile, startFrame, endFrame - startFrame);
                        }
                    }

                    SoundFile.ProgressListener listener = new SoundFile.ProgressListener() {
						
						@Override
						public boolean onProgress(double fractionComplete) {
							return true;
						}
					};

                    // Try to load the new file to make sure it worked
                    SoundFile.create(outPath, listener);
                } catch (final Exception exception) {
                    exception.printStackTrace();
                    progressDialog.dismiss();
                    // The out-of-space message gets the storage text and a null exception, so no
                    // stack trace is logged for it.
                    final boolean noSpace = exception.getMessage() != null
                            && exception.getMessage().equals("No space left on device");
                    final CharSequence errorMessage = noSpace
                            ? getResources().getText(R.string.no_size)
                            : getResources().getText(R.string.write_error);
                    final Exception exception2 = noSpace ? null : exception;
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            toastError("WriteError", errorMessage, exception2);
                        }
                    };
                    uiHandler.post(runnable);
                    return;
                } catch (java.lang.Error err) {
                	progressDialog.dismiss();
                	final Exception exception2 = new Exception("low memory");
                	final CharSequence errorMessage = "系统内存不足";
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            toastError("WriteError", errorMessage, exception2);
                        }
                    };
                    uiHandler.post(runnable);
                    return;
				}
                converter = new MediaConvert();
                // Uniqueness is checked per extension, so the m4a usually shares the wav's base
                // name.
                final File file = new File(buildUniqueFilePath(title, "m4a"));
                converter.setOnConvertErrorListener(new MediaConvert.OnConvertErrorListener() {
					
					@Override
					public void onError(MediaConvert arg0, int arg1, int arg2) {
						progressDialog.dismiss();
	                    Runnable runnable = new Runnable() {
	                        @Override
	                        public void run() {
	                            showToast("保存失败");
	                        }
	                    };
	                    uiHandler.post(runnable);
					}
				});
                converter.setOnConvertCompletionListener(new MediaConvert.OnConvertCompletionListener() {
					
					@Override
					public void onCompletion(MediaConvert convert) {
						progressDialog.dismiss();
	                    onRecordSaved(file);
					}
				});
                converter.startConvert(outFile.getAbsolutePath(), file.getAbsolutePath());
            }
        }.start();
    }
    /**
     * Checks that the converted file exists, reads its duration, adds a draft entry and stops
     * playback; the result intent and finish are posted to the main handler.
     */
    private void onRecordSaved(File file) {
        if (file == null || !file.isFile()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showToast("保存失败");
                }
            };
            uiHandler.post(runnable);
            return;
        }

        MediaProbe probe = new MediaProbe(file.getAbsolutePath());
        SendRecordEntity entity = new SendRecordEntity(file.getAbsolutePath(), probe.mDuration);
        DraftsManager.add(new DraftsEntity(file.getAbsolutePath(), file.getName(), entity.recordLen));
        
        if (KGLog.isDebug()) {
            KGLog.i(tag, probe.toString());
        }

        haltPlayback();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
            	DetailTracker.reportDetailOpen("4");
                Intent intent = new Intent();
                intent.putExtra("record_file_path", entity);
                getActivity().setResult(RecordCommunityActivity.RESULT_GET_RECORD_FILE, intent);
                getActivity().finish();
            }
        };
        uiHandler.post(runnable);
    }
    /**
     * Keeps only letters and digits from the title, then tries name, name_1 … name_99 in the make
     * directory. A name counts as free when opening it read-only throws. Example: "rec" yields
     * rec.wav, or rec_1.wav if that exists. It returns null when all 100 names are taken.
     */
    private String buildUniqueFilePath(CharSequence title, String extension) {
        File newFile = new File(FileUtils.makeDir);
        newFile.mkdirs();
        String str = "";
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                str = str + title.charAt(i);
            }
        }
        String result = null;
        for (int i = 0; i < 100; i++) {
            String path;
            if (i > 0) {
                path = newFile.getAbsolutePath() + "/" + str + "_" + i + "." + extension;
            } else {
                path = newFile.getAbsolutePath() + "/" + str + "." + extension;
            }
            // 能打开说明文件已存在，继续尝试下一个文件名
            try {
                new RandomAccessFile(new File(path), "r").close();
            } catch (Exception e) {
                result = path;
                break;
            }
        }
        return result;
    }
}
