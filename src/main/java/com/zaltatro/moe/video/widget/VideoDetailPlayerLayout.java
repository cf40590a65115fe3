/*
 * Wraps a player view with detail-page controls: two seek bars, two play icons, time labels,
 * fullscreen buttons, a cover image and a tips layer for loading, tips, errors, restart and a
 * one-time touch tutorial. Playback starts in setVideoInfo or loadVideo, which resolve the source
 * URL through a callback and then, on the main-thread handler, give the redirected URL to the
 * player, prepare it and start it. Player callbacks drive the UI: preparation starts a 700 ms
 * progress loop, completion shows the restart layer, and errors show a tappable message that
 * retries with the saved redirect URL or the source URL. The fields lastPlayPositionMs,
 * surfaceDestroyed, playbackCompleted, loadingShown and durationMs are shared between these
 * callbacks and the pause, resume and seek methods.
 */
package com.zaltatro.moe.video.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.TimeUtils;
import com.zaltatro.moe.video.model.ValueHolder;
import com.zaltatro.moe.video.util.VideoErrorMessages;
import com.zaltatro.moe.video.util.VideoUrlUtils;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IPlayerView;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;
import com.zaltatro.svplayer.utils.NetWorkUtils;

import de.greenrobot.event.EventBus;

public class VideoDetailPlayerLayout extends BaseVideoPlayerLayout {

	private static final String TAG = "VideoDetailPlayerLayout";

	private RelativeLayout playRootLayout;
	private SeekBar bottomSeekBar;
	private SeekBar bottomSeekBar2;
	private TextView currentTimeText;
	private TextView currentTimeText2;
	private TextView totalTimeText;
	private ImageView fullscreenButton;
	private ImageView fullscreenButton2;
	private ImageView playIcon;
	private ImageView playIcon2;
	private TextView tipsInfoText;
	private TextView errorInfoText;
	private ViewGroup restartLayout;
	private ViewStub touchTutorialStub;
	/**
	 * Inflated from touchTutorialStub on the first showTouchTutorial call and kept, because a
	 * ViewStub can be inflated only once.
	 */
	View tutorialView;
	private ProgressBar loadingBar;
	/**
	 * Stays empty until URL resolution succeeds. The retry handlers prefer it over sourceUrl, so a
	 * retry skips resolving the URL again.
	 */
	private String redirectUrl = "";
	private String sourceUrl = "";
	/**
	 * Counts only reports with error code 10, and nothing in this class resets it.
	 */
	private int errorCount = 0;
	/**
	 * Set by savePlayPosition. It is restored either in resumePlayback after the surface was
	 * destroyed or in set302DataSource after a new data source is set. resumePlayback sets it back
	 * to 0.
	 */
	private int lastPlayPositionMs;
	/**
	 * Bound to the main looper, so UI work posted from the resolve callback or from showError runs
	 * on the UI thread.
	 */
	private Handler handler2 = new Handler(Looper.getMainLooper());
	/**
	 * Set when the player's surface is destroyed. The next resumePlayback uses it to seek back to
	 * the saved position.
	 */
	private boolean surfaceDestroyed = false;
	/**
	 * While true, a tap on a play icon is routed to the restart layer instead of pause or resume.
	 */
	private boolean playbackCompleted = false;
	private boolean loadingShown = false;
	private int postId;

	private VideoCoverImageView coverImage;
	private View leftRightTouchView;

	/**
	 * 0 means the duration is not yet known. The progress loop and the seek listener read it from
	 * the player on demand and keep it once it is nonzero.
	 */
	private long durationMs;


	private VideoListTipsLayout tipsLayout;

	public VideoDetailPlayerLayout(Context context) {
		super(context);
		init();
	}

	public VideoDetailPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * inflateViews must run first, because both bind methods use playerView and the views it looks
	 * up.
	 */
	protected void init() {
		inflateViews();
		bindPlayerListeners();
		bindListeners();
	}

	public void showCover() {
		if (coverImage != null) {
			if (coverImage.getVisibility() != View.VISIBLE) {
				coverImage.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideCover() {
		if (coverImage != null){
			if(coverImage.getVisibility() == View.VISIBLE){
				coverImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * With a network that is not "wifi", a tip is shown unless MyApplication.isShowMobileTips is
	 * already set. With no network, the check repeats after 2 s and shows a tip only if the device
	 * is still offline and the loading bar is still shown.
	 */
	public void checkNetwork(){
		if(NetWorkUtil.isNetworkAvailable(getContext())){
			String networkType = NetWorkUtil.getNetworkType(getContext());
			if(!networkType.equals("wifi")) {
				if(!MyApplication.isShowMobileTips){
					this.showTip("当前为非Wi-Fi环境,请注意流量消耗");
				}
			}
		}else{
			handler2.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!NetWorkUtil.isNetworkAvailable(getContext()) && loadingShown){
						showTip("网络不给力");
					}
				}
			},2000);
		}
	}

	/**
	 * The delayed hide also sets MyApplication.isShowMobileTips. After any tip has been shown and
	 * hidden, checkNetwork no longer shows the non-Wi-Fi tip.
	 */
	public void showTip(String strMessage){
		tipsLayout.setVisibility(View.VISIBLE);
		tipsInfoText.setVisibility(View.VISIBLE);
		tipsInfoText.setText(strMessage);
		handler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				MyApplication.isShowMobileTips = true;
				tipsLayout.setVisibility(View.GONE);
				tipsInfoText.setVisibility(View.GONE);
			}
		}, 3000);
	}

	public boolean isPlaying(){
		if(playerView != null){
			return playerView.isPlaying();
		}
		return false;
	}

	public void setPostId(int postId){
		this.postId = postId;
	}

	/**
	 * Records a position only while the video is playing and not completed. Otherwise the previous
	 * value is kept, which may be 0.
	 */
	public void savePlayPosition() {
		if (playbackCompleted) {
			return;
		}
		if (isPlaying()){
			lastPlayPositionMs = (int) playerView.getPlayPositionMs();
		}
	}

	/**
	 * Reports the pause with "3" in fullscreen and "2" otherwise. It then pauses, stops the
	 * progress loop and switches both icons to play.
	 */
	public void pausePlayback() {
		if (playerView != null) {
			if(isFullScreen){
				ShareTracker.reportXxPlay("3","1",postId);
			}else{
				ShareTracker.reportXxPlay("2","1",postId);
			}
			playerView.pausePlay();
			stopProgressUpdates();
			playIcon.setImageResource(R.drawable.video_detail_play_icon);
			playIcon2.setImageResource(R.drawable.video_detail_play_icon);
		}
	}

	/**
	 * Seeks to the saved position only after a surface loss. It then clears both the flag and the
	 * position, so a later resume does not seek again.
	 */
	public void resumePlayback() {
		if (playerView != null) {
			if(isFullScreen){
				ShareTracker.reportXxPlay("3","0",postId);
			}else{
				ShareTracker.reportXxPlay("2","0",postId);
			}
			if (surfaceDestroyed && lastPlayPositionMs > 0) {
				playerView.seekTo(lastPlayPositionMs);
			}
			surfaceDestroyed = false;
			lastPlayPositionMs = 0;
			playerView.startPlay();
			startProgressUpdates();
			playIcon.setImageResource(R.drawable.video_detail_pause_icon);
			playIcon2.setImageResource(R.drawable.video_detail_pause_icon);
		}
	}

	/**
	 * A playCount above 0 is formatted into the total-time label. The progress loop overwrites
	 * that label when it first reads the duration.
	 */
	public void setVideoInfo(String url,String coverUrl, String coverInfo,long playCount) {
		if(!TextUtils.isEmpty(coverUrl)){
			showCover();
			coverImage.loadCover(coverUrl,coverInfo);
		}else{
			hideCover();
		}
		if(playCount > 0L){
			totalTimeText.setText(TimeUtils.formatDuration(playCount));
		}
		loadVideo(url);
	}

	/**
	 * Keeps the URL for retries. The resolve callback routes to one of three paths: playing the
	 * redirect, showing error 401, or showing a message error.
	 */
	public void loadVideo(String strMsg) {
		sourceUrl = strMsg;
		VideoUrlUtils.resolveVideoUrl(sourceUrl, new VideoUrlUtils.ResolveCallback() {
			@Override
			public void onRedirect(String redirectUrl) {
				set302DataSource(redirectUrl);
			}

			@Override
			public void onFailure() {
				get302FailNetEvent();
			}

			@Override
			public void onMessage(String message) {
				showUrlError(message);
			}
		});
	}

	/**
	 * Saves the redirect for retries, then posts the player setup to the main thread. A saved
	 * position is applied with seekTo before prepareAsync. showLoading runs before preparing, so
	 * the spinner is visible while the player buffers.
	 */
	private void set302DataSource(final String redirectUrl) {
		this.redirectUrl = redirectUrl;
		handler2.post(new Runnable() {
			public void run() {
				setContainerSize(1, getMeasuredWidth(), getMeasuredHeight());
				DataSource dataSource = new DataSource();
				dataSource.setUseHardware(MyApplication.isVideoHardwareDeCode);
				dataSource.setPlayerType(0);
				dataSource.setPath(redirectUrl);
				playerView.setDataSource(MyApplication.getContext(), dataSource);
				if (lastPlayPositionMs > 0) {
					playerView.seekTo(lastPlayPositionMs);
				}
				showLoading();
				playerView.prepareAsync();
				playerView.startPlay();
			}
		});
	}

	private void get302FailNetEvent() {
		showError(401, VideoErrorMessages.getMessage(401));
	}

	/**
	 * An empty message falls back to the text for code 1. Code 1 also makes showError use the
	 * play-error icon.
	 */
	private void showUrlError(String err) {
		String message = TextUtils.isEmpty(err) ? VideoErrorMessages.getMessage(1) : err;
		showError(1, message);
	}

	private void bindListeners() {
		// Clears the completion state, hides the tips and restart layers, seeks to 0 and restarts
		// the progress loop and the auto-hide.
		restartLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				playbackCompleted = false;
				tipsLayout.setVisibility(View.GONE);
				restartLayout.setVisibility(View.GONE);
				playerView.seekTo(0);
				playIcon.setImageResource(R.drawable.video_detail_pause_icon);
				playIcon2.setImageResource(R.drawable.video_detail_pause_icon);
				startProgressUpdates();
			}
		});

		bottomSeekBar.setOnSeekBarChangeListener(seekBarListener);
		bottomSeekBar2.setOnSeekBarChangeListener(seekBarListener);

		fullscreenButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View view) {
				ShareTracker.reportTypeClick(postId,0);
				setFullScreen(true);
			}
		});

		fullscreenButton2.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View view) {
				// Sets landscapeMode to 1 and posts ValueHolder(6) on the EventBus. Any reaction
				// to it happens in the event's subscribers.
				landscapeMode = 1;
				ValueHolder valueHolder = new ValueHolder(6);
				EventBus.getDefault().post(valueHolder);
			}
		});


		// Both the error text and the tip text act as retry buttons. Each one hides the tips layer
		// and replays the saved redirect when there is one, or else resolves the source URL again.
		errorInfoText.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				tipsLayout.forceHide();
				if (!TextUtils.isEmpty(redirectUrl)) {
					set302DataSource(redirectUrl);
				} else {
					loadVideo(sourceUrl);
				}
			}
		});

		tipsInfoText.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				tipsLayout.forceHide();
				if(!TextUtils.isEmpty(redirectUrl)){
					set302DataSource(redirectUrl);
				}else{
					loadVideo(sourceUrl);
				}
			}
		});

		fullScreenButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View view) {
				// Sets landscapeMode to 0 and posts ValueHolder(7) on the EventBus.
				landscapeMode = 0;
				ValueHolder valueHolder = new ValueHolder(7);
				EventBus.getDefault().post(valueHolder);
			}
		});

		// Taps on the root layout or on the player surface toggle the controls. The play icons
		// toggle playback.
		playRootLayout.setOnClickListener(controlsToggleListener);
		playerView.setOnClickListener(controlsToggleListener);
		playIcon.setOnClickListener(playPauseListener);
		playIcon2.setOnClickListener(playPauseListener);

		leftRightTouchView.setOnTouchListener(this);
	}

	/**
	 * The visibility of topContainer serves as the shown or hidden state. Hiding first removes the
	 * pending hideRunnable so it cannot fire later. Showing schedules a new auto-hide.
	 */
	private void toggleControls() {
		if (topContainer.getVisibility() == View.VISIBLE) {
			removeCallbacks(hideRunnable);
			animateControls(View.INVISIBLE, View.INVISIBLE);
		} else {
			animateControls(View.VISIBLE, View.VISIBLE);
			scheduleHide();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ShareTracker.reportTypeClick(postId,1);
			toggleFullScreen(true);
			fullscreenButton2.setImageResource(R.drawable.moe_video_fullscreen_h_icon);
		} else {
			fullscreenButton2.setImageResource(R.drawable.video_detail_full_screen_icon);
			toggleFullScreen(false);
		}

	}

	private void bindPlayerListeners() {
		playerView.setSurfaceUpdateListener(new IPlayerView.ISurfaceUpdateListener(){

			@Override
			public void onSurfaceAvailable() {
			}

			@Override
			public void onSurfaceUpdate() {
			}

			// Marks the surface as lost and shows the cover over the missing video frame. It does
			// not save the position itself; resumePlayback relies on the value savePlayPosition
			// stored earlier.
			@Override
			public void onSurfaceDestory() {
				if (KGLog.isDebug()) {
					KGLog.d("onSurfaceDestory.....lastPlayDurationMs:" + lastPlayPositionMs );
				}
				surfaceDestroyed = true;
				showCover();
			}
		});

		playerView.setPlayerListener(new VideoPlayerListener(handler2) {

			@Override
			public void handleStopped(IVideoPlayer mediaPlayer) {
				stopProgressUpdates();
			}

			// Resets the completion state and replaces the cover with video. It then starts the
			// progress loop, checks the network type and may show the one-time touch tutorial.
			@Override
			public void handlePrepared(IVideoPlayer mediaPlayer) {
				playbackCompleted = false;
				hideCover();
				startProgressUpdates();
				checkNetwork();
				showTouchTutorial();
			}

			@Override
			public void handleInfo(IVideoPlayer mediaPlayer, int what, int extra) {
			}

			// Every error is reported and stops the progress loop. Code 10 stops playback only
			// when its running count passes 20; any other code stops playback at once. The shown
			// code is what plus 2019, so a 21st report of code 10 shows 2029.
			@Override
			public boolean handleError(IVideoPlayer mediaPlayer, int what, int extra) {
				ShareTracker.reportStatistics("what :" + what + "  extra :" + extra,postId);
				stopProgressUpdates();
				// error 10 is only fatal after more than 20 occurrences
				if(what == 10){
					errorCount += 1;
					if(errorCount > 20){
						playerView.stopPlay();
						showError(what,String.format("（错误码：%s）" ,( what + 2019) ));
					}
				}else{
					playerView.stopPlay();
					showError(what,String.format("（错误码：%s）" ,( what + 2019) ));
				}
				return false;
			}

			// Fills both seek bars to 100 and sets the current-time label to the full duration. It
			// sets playbackCompleted so the next icon tap restarts from 0.
			@Override
			public void handleCompletion(IVideoPlayer mediaPlayer) {
				bottomSeekBar.setProgress(100);
				bottomSeekBar2.setProgress(100);
				playbackCompleted = true;
				playIcon.setImageResource(R.drawable.video_detail_play_icon);
				playIcon2.setImageResource(R.drawable.video_detail_play_icon);
				currentTimeText.setText((TimeUtils.formatDuration(durationMs)));
				showRestartLayer();
				stopProgressUpdates();
			}

			@Override
			public void handleSeekComplete(IVideoPlayer mediaPlayer) {
			}

			// A percent of 0 is ignored, so a zero report does not clear the buffered range
			// already shown.
			@Override
			public void handleBufferingUpdate(IVideoPlayer mediaPlayer, int percent) {
				if(percent != 0){
					bottomSeekBar.setSecondaryProgress(percent);
				}

				if(percent != 0){
					bottomSeekBar2.setSecondaryProgress(percent);
				}
			}

			// Only what == 1 is handled. The matching buffering start shows the loading bar, and
			// this end hides the overlays after 800 ms.
			@Override
			public void handleBufferingEnd(IVideoPlayer mediaPlayer, int what) {
				if (what == 1){
					scheduleHideOverlay();
				}
			}

			@Override
			public void handleBufferingStart(IVideoPlayer mediaPlayer, int what, int extra) {
				if (what == 1) {
					showLoading();
				}

			}

			@Override
			public void handleFirstFrame(IVideoPlayer videoPlayer) {


			}

			@Override
			public void handleFirstFrameDemux(IVideoPlayer videoPlayer) {
			}





		});
	}



	private void showRestartLayer() {
		tipsLayout.setVisibility(View.VISIBLE);
		restartLayout.setVisibility(View.VISIBLE);
	}

	public void setContainerSize(int type, int width, int height) {
		playerView.setContainerDimen(type, width, height);
	}

	/**
	 * Returns early once the stub has been inflated, or once the user has dismissed the tutorial
	 * (stored under the "KEY_VIDEO_TOUCH_TUTORIAL" preference). Tapping the tutorial image stores
	 * that preference so it is not shown on later launches.
	 */
	public void showTouchTutorial() {
		if(tutorialInflated || SharedPrefsUtil.getSharedBoolean(getContext(), "KEY_VIDEO_TOUCH_TUTORIAL", false)){
			return;
		}
		if(tutorialView == null){
			tutorialView = touchTutorialStub.inflate();
		}
		tipsLayout.setVisibility(View.VISIBLE);
		tutorialView.findViewById(R.id.video_touch_iv).setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View view) {
				SharedPrefsUtil.putSharedBoolean(getContext(), "KEY_VIDEO_TOUCH_TUTORIAL", true);
				view.setVisibility(View.GONE);
				tipsLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Removing before posting restarts the 800 ms delay on repeated calls instead of queueing
	 * several hides.
	 */
	public void scheduleHideOverlay() {
		handler2.removeCallbacks(hideOverlayRunnable);
		handler2.postDelayed(hideOverlayRunnable, 800);
	}

	/**
	 * Set by the stub's inflate listener in inflateViews.
	 */
	boolean tutorialInflated = false;

	DebouncedClickListener controlsToggleListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			toggleControls();
		}
	};

	/**
	 * After completion, a tap reuses the restart listener through performClick. Otherwise it
	 * pauses or resumes depending on the player's current state.
	 */
	DebouncedClickListener playPauseListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			if(playbackCompleted){
				restartLayout.performClick();
				playIcon.setImageResource(R.drawable.video_detail_pause_icon);
				playIcon2.setImageResource(R.drawable.video_detail_pause_icon);
				return;
			}
			if (playerView.isPlaying()) {
				pausePlayback();
			} else {
				resumePlayback();
			}
		}
	};

	/**
	 * Progress is a percent from 0 to 100. At progress 50 with durationMs 120000, time is 60000.
	 * Seeking is refused, with a toast, only when there is no finished download for redirectUrl
	 * and no network.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(durationMs == 0L){
				durationMs = playerView.getPlayDurationMs();
			}
			int time = (int) ((seekBar.getProgress() * durationMs) / 100);
			if (KGLog.isDebug()) {
				KGLog.d(TAG, "time:" + time + " progress:" + seekBar.getProgress());
			}
			ShareTracker.reportPlayStart(postId);
			String videoFilePath = MediaDownload.getDownloadFinishFilePath(redirectUrl);
			if(TextUtils.isEmpty(videoFilePath)){
				if(!NetWorkUtils.isNetWorkAvailable()){
					ToastUtils.show(getContext(), "当前视频还没下载并且没有网络！");
					return;
				}
			}
			// Keeps the target at least 350 ms before the end. At progress 100 with durationMs
			// 120000, time 120000 becomes 119650 and playbackCompleted is left unchanged; any
			// earlier target clears it.
			if(time > durationMs - 350){
				time = (int) (durationMs - 350);
			}else{
				playbackCompleted = false;
			}
			playIcon.setImageResource(R.drawable.video_detail_pause_icon);
			playIcon2.setImageResource(R.drawable.video_detail_pause_icon);
			playerView.seekTo(time, 0);

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};


	/**
	 * Resets loadingShown, which showLoading uses to skip repeated calls and checkNetwork's
	 * delayed offline check reads.
	 */
	private void hideLoading() {
		tipsLayout.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		loadingShown = false;
	}

	public void showLoading() {
		if(loadingShown)return;
		tipsLayout.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		loadingShown = true;
	}

	/**
	 * Does not reset loadingShown. hideOverlayRunnable therefore calls hideLoading first.
	 */
	public void hideAllOverlays() {
		tipsLayout.forceHide();
		errorInfoText.setVisibility(View.GONE);
		tipsInfoText.setVisibility(View.GONE);
		restartLayout.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * Posted to the handler so the resolve callback can call it from any thread. Codes 1, 3 and 4
	 * use the play-error icon and all other codes use the network-error icon. setBounds is
	 * required because setCompoundDrawables draws using the drawable's existing bounds.
	 */
	public void showError(final int code, final String message) {
		handler2.post(new Runnable() {
			public void run() {
				Drawable errorDrawable;
				if(code == 1 || code == 3 || code == 4){
					errorDrawable = getResources().getDrawable(R.drawable.video_detail_play_error_icon);
				}else{
					errorDrawable = getResources().getDrawable(R.drawable.video_detail_net_error_icon);
				}
				errorDrawable.setBounds(0, 0, errorDrawable.getMinimumWidth(), errorDrawable.getMinimumHeight());
				errorInfoText.setCompoundDrawables(null, errorDrawable, null, null);
				tipsLayout.setVisibility(View.VISIBLE);
				errorInfoText.setVisibility(View.VISIBLE);
				tipsInfoText.setVisibility(View.GONE);
				restartLayout.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				errorInfoText.setText("播放出错啦："+message);
			}
		});
	}

	Runnable hideOverlayRunnable = new Runnable() {
		@Override
		public void run() {
			hideLoading();
			hideAllOverlays();
		}
	};

	/**
	 * Re-posts itself every 700 ms until stopProgressUpdates removes it. A position of 30000 in a
	 * durationMs of 120000 gives progress 25. A progress of 0 is skipped, so the bars are not set
	 * back to empty at the start.
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if(KGLog.isDebug()){
				KGLog.d(TAG, "progressRunnable....");
			}
			if(durationMs == 0L){
				durationMs = playerView.getPlayDurationMs();
				totalTimeText.setText(TimeUtils.formatDuration(durationMs));
			}
			if (durationMs > 0) {
				if(KGLog.isDebug()){
					KGLog.d(TAG, "progressRunnable....playPositionMs :" + durationMs);
				}
				int progress = (int) (playerView.getPlayPositionMs() * 100 / durationMs);
				if(progress != 0){
					bottomSeekBar.setProgress(progress);
					bottomSeekBar2.setProgress(progress);
				}

				currentTimeText.setText(TimeUtils.formatDuration(playerView.getPlayPositionMs()));
				currentTimeText2.setText(TimeUtils.formatDuration(playerView.getPlayPositionMs()));
			}
			handler2.postDelayed(this, 700);
		}
	};


	/**
	 * Stopping first keeps only one copy of progressRunnable queued, so calling this twice does
	 * not double the update rate.
	 */
	private synchronized void startProgressUpdates() {
		stopProgressUpdates();
		handler2.post(progressRunnable);
		scheduleHide();
	}

	private void stopProgressUpdates() {
		handler2.removeCallbacks(progressRunnable);
	}

	/**
	 * When currentScreen is 2, the default measurement is used. Otherwise the height follows the
	 * aspect ratio: width 1080 with aspectHeight 9 and aspectWidth 16 gives 607, because 607.5 is
	 * truncated. Only child 0 is measured, at exactly that size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(KGLog.isDebug()){
			KGLog.d(TAG, "onMeasure widthMeasureSpec : heightMeasureSpec:" + heightMeasureSpec);
		}
		if(currentScreen == 2){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		// outside full screen the height follows the video's aspect ratio
		if (aspectHeight != 0 && aspectWidth != 0) {
			int wMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
			int hMeasureSize = (int) ((float) wMeasureSize * aspectHeight / aspectWidth);
			setMeasuredDimension(wMeasureSize, hMeasureSize);
			int newW = MeasureSpec.makeMeasureSpec(wMeasureSize, MeasureSpec.EXACTLY);
			int newH = MeasureSpec.makeMeasureSpec(hMeasureSize, MeasureSpec.EXACTLY);

			View child = getChildAt(0);
			child.measure(newW, newH);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Assigns the inherited fields playerView, normalScreenButton, fullScreenButton,
	 * bottomContainer, fullScreenBottomContainer and topContainer, which the base class and the
	 * bind methods then use.
	 */
	protected void inflateViews() {
		if (KGLog.isDebug()) {
			KGLog.d(TAG, "inflateContentView");
		}
		View contentView = inflate(getContext(), R.layout.moe_video_detail_player_layout, this);
		playerView = (SVPlayerView) contentView.findViewById(R.id.svplayview);
		tipsLayout = (VideoListTipsLayout) contentView.findViewById(R.id.tips_info_layout);
		errorInfoText = (TextView) contentView.findViewById(R.id.error_info_tv);
		normalScreenButton = (ImageView) contentView.findViewById(R.id.back_btn);
		fullScreenButton = (ImageView) contentView.findViewById(R.id.back_btn2);
		tipsInfoText = (TextView) contentView.findViewById(R.id.tips_info_tv);
		bottomSeekBar = (SeekBar) contentView.findViewById(R.id.bottom_seek_progress_full_screen);
		bottomSeekBar2 = (SeekBar) contentView.findViewById(R.id.bottom_seek_progress_full_screen2);
		loadingBar = (ProgressBar) contentView.findViewById(R.id.loading_bar);
		playRootLayout = (RelativeLayout) contentView.findViewById(R.id.video_play_root_layout);
		touchTutorialStub = (ViewStub) contentView.findViewById(R.id.touch_tutorial_vs);
		totalTimeText = (TextView) contentView.findViewById(R.id.video_total_time_tv);
		currentTimeText = (TextView) contentView.findViewById(R.id.video_current_time_tv);
		currentTimeText2 = (TextView) contentView.findViewById(R.id.video_current_time_tv2);
		fullscreenButton = (ImageView) contentView.findViewById(R.id.video_fullscreen_tv);
		fullscreenButton2 = (ImageView) contentView.findViewById(R.id.video_fullscreen_tv2);
		playIcon = (ImageView) contentView.findViewById(R.id.video_playe_icon);
		playIcon2 = (ImageView) contentView.findViewById(R.id.video_playe_icon2);
		bottomContainer = (ViewGroup) contentView.findViewById(R.id.video_layout_bottom);
		fullScreenBottomContainer = (ViewGroup) contentView.findViewById(R.id.video_layout_bottom2);
		topContainer = (ViewGroup) contentView.findViewById(R.id.video_layout_top);
		restartLayout = (ViewGroup) contentView.findViewById(R.id.video_restart_layout);
		coverImage = (VideoCoverImageView) contentView.findViewById(R.id.video_cover_view);
		leftRightTouchView = contentView.findViewById(R.id.left_right_touch_view);

		touchTutorialStub.setOnInflateListener(new ViewStub.OnInflateListener() {

			@Override
			public void onInflate(ViewStub stub, View inflated) {
				tutorialInflated = true;
			}
		});
	}

	/**
	 * Only ACTION_DOWN on the left-right touch view toggles the controls. The result always comes
	 * from the superclass's onTouch, so its gesture handling still runs.
	 */
	@Override public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.left_right_touch_view) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				toggleControls();
			}
		}
		return super.onTouch(v, event);
	}

	/**
	 * Stops the player and the progress loop. It does not change the icons, the overlays or the
	 * saved position.
	 */
	public void stopPlayback() {
		playerView.stopPlay();
		stopProgressUpdates();
	}
}
