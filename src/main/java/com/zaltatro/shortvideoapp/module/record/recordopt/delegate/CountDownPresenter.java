/*
 * Runs the countdown panel shown before recording: attachView keeps a ViewStub, the first show
 * inflates it, and every show asks the record control to start a 3000 ms countdown. Messages with
 * what 27 pass their count in arg1 to showCount. For counts 1 to 5 it swaps the digit image and
 * hint text; for any other count it hides both and reveals the pause button. Pressing pause stops
 * recording and asks the control to show page 0. setView must be called before show, since show
 * calls the control without a null check.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.ISvRecordContract;

public class CountDownPresenter extends BasePresenter<ISvRecordContract.RecordControl> implements View.OnClickListener {

    private ViewStub stub;
    private ImageView countDownImage;
    private TextView hintText;
    private ImageView pauseButton;
    /**
     * Last count drawn; starting at -1 means the first tick is always drawn, and a repeated count
     * is ignored.
     */
    private int lastCount = -1;

    public CountDownPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View view) {
        stub = view.findViewById(R.id.fx_sv_count_down_layout_vs);
    }

    @Override
    protected void initView() {
        if (stub != null) {
            // ViewStub.inflate can run only once per stub, and BasePresenter calls initView only
            // on the first show; if no stub was found, the views stay null and showCount does
            // nothing.
            mView = stub.inflate();
            countDownImage = mView.findViewById(R.id.fx_sv_recorder_count_down_txt);
            hintText = mView.findViewById(R.id.sv_recorder_count_down_hint_text);
            pauseButton = mView.findViewById(R.id.fx_sv_recorder_pause_btn);
            pauseButton.setOnClickListener(this);
        }
    }

    @Override
    public void show() {
        super.show();
        view.countDownStartRecord(3000);
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void setView(ISvRecordContract.RecordControl view) {
        super.setView(view);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 27) {
            showCount(msg.arg1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == pauseButton) {
            // The button hides itself so it cannot be pressed twice.
            pauseButton.setVisibility(View.GONE);
            view.stopRecord();
            view.showPage(0);
        }
    }

    @Override
    public int getId() {
        return 3;
    }

    private void showCount(int count) {

        if (countDownImage != null && lastCount != count) {
            lastCount = count;
            countDownImage.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(hintText.getResources().getString(R.string.sv_recorder_count_down_hint_text, count));
            switch (count) {
                case 1:
                    countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_1_238x400);
                    break;
                case 2:
                    countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_2_238x400);
                    break;
                case 3:
                    countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_3_238x400);
                    break;
                case 4:
                    countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_4_238x400);
                    break;
                case 5:
                    countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_5_238x400);
                    break;
                // Example: a count of 0 lands here, hiding the digit and the hint and showing the
                // pause button.
                default:
                    countDownImage.setVisibility(View.GONE);
                    hintText.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
