/*
 * Runs the countdown that comes before recording for one recorder sub-function. showControls
 * reveals the countdown layout and asks the owning ShortVideoRecorder to start a countdown. Ticks
 * then come back as messages through handleMessage into updateCountDownHint, which shows an image
 * and hint for counts 1 to 5 and, on any other count, reveals the progress bar and pause button.
 * initViews must run before the show, hide and hint methods, since most of them use the found
 * views without null checks. Pausing, by message or by the pause button, ends the owner's running
 * segment and returns its sub-function type to 0.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.shortvideo.controller.BaseController;
import com.zaltatro.fanxing.shortvideo.controller.ShortVideoRecorder;
import com.zaltatro.fanxing.shortvideo.countdown.CountDownTimer;
import com.zaltatro.fanxing.shortvideo.widget.RecordProgressView;
import com.zaltatro.shortvideoapp.R;

public class BeautySubFuncImpl extends BaseController implements View.OnClickListener {

    private View rootView;
    private RecordProgressView progressView;
    private View countDownLayout;
    private ImageView countDownImage;
    private ImageView pauseButton;
    private TextView hintText;

    private CountDownTimer timer;

    /**
     * Last count shown by updateCountDownHint; -1 means none yet, so the first tick after
     * hideControls is never dropped as a repeat.
     */
    private int currentCount = -1;

    public BeautySubFuncImpl(ShortVideoRecorder owner) {
        super(owner);
    }

    @Override
    public void onReset() {
        // Only the active sub-function rebinds the progress bar to the owner's current session, so
        // an inactive instance leaves it alone.
        if (getOwner().getSubFunc() == this) {
            progressView.setSession(getOwner().getSession());
        }
    }

    @Override
    public void onPause() {
        Logger.debug("ISubFunc", "onPause " + this);
        getOwner().endRunningSegment();
        ShortVideoRecorder recorder = getOwner();
        // The type is cleared only while it still equals getFuncType's value, so a type set by
        // another sub-function in the meantime is kept.
        if (recorder.getSubFuncType() == 3) {
            recorder.setSubFuncType(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }
    
	public void pauseFunc(){
		onPause();
	}

    @Override
    public void initViews(View parent) {
        rootView = parent;
        progressView = (RecordProgressView) parent.findViewById(R.id.fx_sv_recorder_progress);
        countDownLayout = parent.findViewById(R.id.fx_sv_count_down_layout);
        countDownImage = (ImageView) parent.findViewById(R.id.fx_sv_recorder_count_down_txt);
        pauseButton = (ImageView) parent.findViewById(R.id.fx_sv_recorder_pause_btn);
        hintText = (TextView) parent.findViewById(R.id.sv_recorder_count_down_hint_text);
    }

    @Override
    public void showControls() {
        Logger.debug("ISubFunc", "activate " + this);
        countDownLayout.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        pauseButton.setOnClickListener(this);

        // The owner runs the countdown itself; its ticks arrive through handleMessage, not through
        // the empty onCountDownTick.
        getOwner().startCountDown(3000);
    }

    @Override
    public void hideControls() {
        Logger.debug("ISubFunc", "inactivate " + this);
        if (timer != null) { // 如果还在跑，先停掉。
            Logger.debug("ISubFunc", "stop timer");
            timer.cancel();
        }
        currentCount = -1;
        countDownLayout.setVisibility(View.GONE);
        countDownImage.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
    }

    public void invalidateProgress() {
        if (progressView != null) {
            // progressView is null until initViews runs; the redraw happens only while this is the
            // owner's active sub-function.
            if (getOwner().getSubFunc() == this) {
                Logger.debug("ISubFunc", "invalidate progress.");
                progressView.invalidate();
            }
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fx_sv_recorder_pause_btn) {
            // Same effect as onPause, except the beauty type is reset to 0 whatever its current
            // value.
            getOwner().endRunningSegment();
            getOwner().setSubFuncType(0);
        }
    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onCountDownTick(int count) {
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 24) {
            pauseFunc();
        } else if (msg.what == 25) {
            invalidateProgress();
        }else if (msg.what == 27){
        	// A tick is handled only when arg2 is 1 or 2; arg1 carries the count to show.
        	if((msg.arg2 == 1 || msg.arg2 == 2)){
        		int count = msg.arg1;
        		updateCountDownHint(count);
        	}
        }
    }

    private void updateCountDownHint(int count){
    	// Skips the update before initViews, for a repeat of the count already shown, and when the
    	// owner's current type is not this sub-function's.
    	if (countDownImage == null || this.currentCount == count
				|| getOwner().getSubFuncType()!=getFuncType()){
    		return;
    	}
    	this.currentCount = count;
    	countDownImage.setVisibility(View.VISIBLE);
    	hintText.setVisibility(View.VISIBLE);
    	// For example, a message with arg1 3 shows the third image and the hint formatted with 3,
    	// and a second 3 is then ignored by the check above.
    	switch (count){
    	case 1:
    		countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_1_238x400);
    		hintText.setText(hintText.getResources().getString(R.string.sv_recorder_count_down_hint_text, 1));
    		break;
    	case 2:
    		countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_2_238x400);
    		hintText.setText(hintText.getResources().getString(R.string.sv_recorder_count_down_hint_text, 2));
    		break;
    	case 3:
    		countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_3_238x400);
    		hintText.setText(hintText.getResources().getString(R.string.sv_recorder_count_down_hint_text, 3));
    		break;
    	case 4:
    		countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_4_238x400);
    		hintText.setText(hintText.getResources().getString(R.string.sv_recorder_count_down_hint_text, 4));
    		break;
    	case 5:
    		countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_5_238x400);
    		hintText.setText(hintText.getResources().getString(R.string.sv_recorder_count_down_hint_text, 5));
    		break;
    	// Any other count, such as 0, ends the countdown display: image and hint are hidden, the
    	// hint text is reset to the count-3 wording for the next run, and the progress bar and
    	// pause button appear.
    	default:
    		countDownImage.setVisibility(View.GONE);
        	hintText.setVisibility(View.GONE);
        	hintText.setText(hintText.getResources().getString(R.string.sv_recorder_count_down_hint_text, 3));
    		progressView.setVisibility(View.VISIBLE);
    		pauseButton.setVisibility(View.VISIBLE);
    		break;
    	}
    }
    
	@Override
	public int getFuncType() {
		return 3;
	}

	@Override
	public void onRelease() {
		
	}

	@Override
	public void onViewDestroyed() {
		
	}
}
