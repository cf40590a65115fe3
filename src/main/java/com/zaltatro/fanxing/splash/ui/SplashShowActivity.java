/*
 * Shows a splash image from a parcelable entity passed in the launch intent, then closes itself
 * and posts a SplashFinishEvent. onCreate schedules a one-second fallback dismiss, and initTopBar
 * replaces it with a three-second one when the image file decodes. The image path also wires the
 * ad click and builds a skip button. Every exit path (timer, skip or ad click) ends in
 * dismissSplash, which releases the views and finishes with the splash transition. The shared
 * handler carries all delayed runnables and is cleared in onDestroy.
 */
package com.zaltatro.fanxing.splash.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.notch.NotchUtils;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.utils.BitmapUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.mainframe.entity.SplashFinishEvent;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;

import de.greenrobot.event.EventBus;

import java.io.File;

public class SplashShowActivity extends BaseUIActivity {

    /**
     * Intent extra key under which showSplash stores the entity and onCreate reads it back.
     */
    public static final String KEY_SPLASH_INFO = "KEY_SPLASH_INFO";

    private Fx3SplashView splashView;

    private ProgressTextView skipButton;

    private Handler handler;


    private SvSplashImageEntity splashInfo;

    /**
     * Set only while the image is on screen; handleKeyEvent swallows the back key while it is
     * true, and dismissSplash and onDestroy clear it.
     */
    private boolean adShown;

    public static void showSplash(Context context, SvSplashImageEntity splashImageEntity) {
        Intent intent = new Intent(context, SplashShowActivity.class);
        intent.putExtra(KEY_SPLASH_INFO, splashImageEntity);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        splashInfo = intent.getParcelableExtra(KEY_SPLASH_INFO);
        if (splashInfo == null) {
            finish();
        }
        NotchUtils.setupNotch(this);
        setContentView(R.layout.fx3_splash_ad_layout);
        splashView = (Fx3SplashView) findViewById(R.id.splash_view);

        // Bound to the main looper so every posted runnable runs on the UI thread, where the view
        // changes are allowed.
        handler = new Handler(getMainLooper());

        // Fallback: if no image is shown, the activity dismisses itself after 1000 ms; initTopBar
        // cancels this when a bitmap decodes.
        handler.postDelayed(dismissRunnable, 1000);

        adShown = false;
        // Returns true only when a bitmap decoded and its display was queued, so the show event is
        // reported only in that case.
        boolean showAd = initTopBar();
        if (showAd) {
            StatisticsReporter.onEvent("dk_splashscreen_show", splashInfo.action_id + "");
        }
    }


    /**
     * Returns false for a null entity, an empty path, a missing file or a null decode; the
     * one-second fallback then stays in effect.
     */
    private boolean initTopBar() {
        if (splashInfo == null) {
            return false;
        }
        File jpegOrGifFile = null;
        String jpegOrGifLocalPath = splashInfo.localFilePath;
        if (!TextUtils.isEmpty(jpegOrGifLocalPath)) {
            jpegOrGifFile = new File(jpegOrGifLocalPath);
        }
        if (jpegOrGifFile != null && jpegOrGifFile.exists()) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Passes the screen width and height in pixels as the target size for decoding.
            final Bitmap bitmap = BitmapUtils.decodeFile(jpegOrGifFile, displayMetrics.widthPixels, displayMetrics.heightPixels);
            if (bitmap != null) {
                handler.removeCallbacks(dismissRunnable);
                // Posted with zero delay, so the view setup runs on a later main-loop pass after
                // onCreate returns rather than inline.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashView.setImageEntity(splashInfo);
                        splashView.setVisibility(View.VISIBLE);
                        splashView.showImage(bitmap, false);
                        adShown = true;
                        splashView.setOnAdCliclListener(new Fx3SplashView.OnAdClickListener() {
                            @Override
                            public void onAdClick(View v, SvSplashImageEntity imageEntity) {
                                // When the login check fails the click is ignored and the splash
                                // stays until the timer or the skip button closes it.
                                if (!LoginChecker.check()) {
                                    return;
                                }
                                handleAdClick(imageEntity);
                                // Cancels the pending timer so dismissRunnable does not run
                                // dismissSplash a second time.
                                handler.removeCallbacks(dismissRunnable);
                                dismissSplash();
                            }
                        });

                        addSkipButton();

                        // The image stays for 3000 ms from when it is shown, then dismissRunnable
                        // closes the activity.
                        handler.postDelayed(dismissRunnable, 3000);
                    }
                }, 0);
                return true;
            }


        }
        return false;
    }

    private void addSkipButton() {
        skipButton = new ProgressTextView(this);
        skipButton.setWidth(DisplayUtils.dip2px(getActivity(), 42));
        skipButton.setHeight(DisplayUtils.dip2px(getActivity(), 42));
        skipButton.setBackgroundResource(R.drawable.fx_bg_btn_skip);
        skipButton.setGravity(Gravity.CENTER);
        skipButton.setText("跳过");
        // The size is converted to pixels and set with COMPLEX_UNIT_PX, so the system does not
        // scale it again as sp.
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(SplashShowActivity.this, 14));
        skipButton.setPadding(0, 0, 0, 0);
        skipButton.setTextColor(getResources().getColor(R.color.dk_white));
        skipButton.startProgress();
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginChecker.check()) {
                    handler.removeCallbacks(dismissRunnable);
                    dismissSplash();
                    StatisticsReporter.onEvent("dk_splashscreen_click_skip", splashInfo.action_id + "");
                }
            }
        });

        FrameLayout.LayoutParams layoutParamsText = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsText.gravity = Gravity.RIGHT;
        int topMargin = 0;
        // Pushes the button lower on notched screens (42 dp versus 22 dp), with an 11 dp right
        // margin.
        if (DisplayUtils.getNotchHeight(this) > 0) {//有刘海屏
            topMargin = DisplayUtils.dip2px(SplashShowActivity.this, 42);
        } else {
            topMargin = DisplayUtils.dip2px(SplashShowActivity.this, 22);
        }
        layoutParamsText.setMargins(0, topMargin, DisplayUtils.dip2px(SplashShowActivity.this, 11), 0);
        // addContentView layers the button over the existing layout instead of replacing it.
        addContentView(skipButton, layoutParamsText);
    }


    private void handleAdClick(SvSplashImageEntity imageEntity) {
        ActivityHelper.handleSplashJump(SplashShowActivity.this, imageEntity);
        if (imageEntity != null) {
            StatisticsReporter.onEvent("dk_splashscreen_click_enter", imageEntity.action_id + "");
        }
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips dismissal when the activity is already finishing, for example after an early
            // finish in onCreate.
            if (isFinishing()) {
                return;
            }
            dismissSplash();
        }
    };


    /**
     * Each cleanup block is null-guarded and nulls its field, so repeated calls skip the release.
     * finish and the event post still run on every call.
     */
    private void dismissSplash() {
        if (splashView != null) {
            adShown = false;
            splashView.release();
            splashView = null;
        }
        if (skipButton != null) {
            skipButton.setVisibility(View.GONE);
            skipButton.stopProgress();
            skipButton = null;
        }

        finish();
        EventBus.getDefault().post(new SplashFinishEvent());
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fx_splash_in, R.anim.fx_splash_out);
    }

    @Override
    protected void onDestroy() {
        adShown = false;
        if (handler != null) {
            // Passing null removes every pending runnable, both the delayed show and the dismiss
            // timers, so none of them touches a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();

    }

    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // The back key is consumed only while the image is shown; otherwise base handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && adShown) {
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        overridePendingTransition(R.anim.fx_splash_in, R.anim.fx_splash_out);
    }
}
