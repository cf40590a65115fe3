/*
 * Shows a draggable invite badge inside a caller-supplied RelativeLayout. Its button shows a
 * fill-code prompt with days left, a running countdown, or the claim label; a tap either opens the
 * invited web page or requests an award. Callers chain setInviteInfo and setLifecycleOwner, call
 * show to lay out the container once, then call refreshState to pick the button state. The
 * countdown runs as a runnable on a static main-thread handler that polls shared preferences.
 * Dragging, the 100 ms tap test and the delayed snap to the right edge follow the same steps as
 * onTouch in the rank badge.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.api.ApiSigner;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.MiscTracker;
import com.zaltatro.moe.base.ResponseWrapper;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.common.RetrofitApiClient;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.me.api.UserApi;
import com.zaltatro.moe.me.entity.InviteInfoEntity;
import com.zaltatro.moe.me.event.ActionEvent;
import com.zaltatro.moe.utils.RxAutoDispose;

import de.greenrobot.event.EventBus;
import io.reactivex.functions.Consumer;

import java.util.LinkedHashMap;
import java.util.Map;

public class InviteCountdownFloatView implements View.OnTouchListener {

    /**
     * This is the parent layout once initLayout has run; a non-null value prevents a second
     * layout.
     */
    private View rootView;
    private Context context;
    private View floatContainer;
    private RelativeLayout rootLayout;
    private TextView fillCodeButton;
    private TextView dayNumText;
    private View oneImg;
    private View fillCodeText;
    private int floatWidth = 0;
    private int floatHeight = 0;

    private int screenWidth = 0;
    private int screenHeight = 0;
    private int navigationBarHeight = 0;

    private int topBound = 0;

    private int touchX;
    private int touchY;
    private long touchDownTime;
    private InviteInfoEntity inviteInfo;
    private android.arch.lifecycle.LifecycleOwner lifecycleOwner;
    /**
     * The handler is static and shared by every instance, so refreshState's
     * removeCallbacksAndMessages(null) also clears callbacks that other instances posted.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Public static and written by both refreshState and the runnable; holds the value the next
     * tick will draw.
     */
    public static int countdownSeconds = 0;
    public static int totalCountdownSeconds = 0;

    /**
     * Each setter returns this, so calls can be chained before show.
     */
    public InviteCountdownFloatView setInviteInfo(InviteInfoEntity inviteInfo) {
        this.inviteInfo = inviteInfo;
        return this;
    }

    public InviteCountdownFloatView setLifecycleOwner(android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        return this;
    }

    /**
     * This only lays out the badge; refreshState must be called separately to set the button.
     */
    public InviteCountdownFloatView show(Context context, RelativeLayout parentLayout) {


        this.context = context;
        this.rootLayout = parentLayout;
        if (rootView == null) {
            initLayout();
        }
        return this;
    }

    /**
     * Needs show to have run first, because it writes to fillCodeButton and dayNumText. It returns
     * early when no invite info is set, after pending countdown ticks have already been cleared.
     */
    public void refreshState() {
        handler.removeCallbacksAndMessages(null);
        if (inviteInfo == null) {
            return;
        }
        if (inviteInfo.is_fill_code() > 0) {
            this.fillCodeButton.setBackground(fillCodeButton.getResources().getDrawable(R.drawable.b_shape_invite_float_view_three));
            this.fillCodeButton.setText("立即领取");
            // The 10000 default for a missing key is the same value the runnable declines to draw.
            totalCountdownSeconds = SharedPrefsUtil.getSharedInt(MyApplication.getContext(), "KEY_INVITE_COUNT_DOWN_TIME", 10000);
            countdownSeconds = SharedPrefsUtil.getSharedInt(MyApplication.getContext(), "KEY_INVITE_H5_TIME");
            // Clamps the stored value to the total; e.g. total 600 and stored 900 gives
            // countdownSeconds 600.
            if (totalCountdownSeconds <= countdownSeconds) {
                countdownSeconds = totalCountdownSeconds;
            }

            // At zero the claim label stays. The day text is hidden only when seconds remain;
            // otherwise its visibility is left as it was.
            if (countdownSeconds == 0) {
                if (inviteInfo.getLeft_seconds() > 0) {
                    dayNumText.setVisibility(View.GONE);
                }
            } else {
                fillCodeButton.setBackground(fillCodeButton.getResources().getDrawable(R.drawable.b_shape_invite_float_view_two));
                dayNumText.setVisibility(View.GONE);
                // post rather than postDelayed, so the first tick runs on the next main-loop pass.
                handler.post(countdownRunnable);
            }
        } else {
            this.fillCodeButton.setBackground(fillCodeButton.getResources().getDrawable(R.drawable.b_shape_invite_float_view_one));
            this.fillCodeButton.setText("填码领取");
            // The fill-code state shows the remaining whole days next to the button.
            updateDayText();
        }

    }

    private void updateDayText() {

        if (inviteInfo != null) {
            dayNumText.setVisibility(View.VISIBLE);
            dayNumText.setText(String.format("剩余%s天", calculateLeftDays()));
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Rounds partial days up: 90000 s gives ceil(1.04), which is 2; 86400 s gives 1; 0 gives 0.
     */
    private int calculateLeftDays() {
        double dayCount = inviteInfo.getLeft_seconds() * 1d / 86400d;
        return (int) Math.ceil(dayCount);
    }


    private void initLayout() {
        rootView = rootLayout;
        oneImg = rootView.findViewById(R.id.one_img);
        dayNumText = (TextView) rootLayout.findViewById(R.id.day_num_tv);
        fillCodeText = rootLayout.findViewById(R.id.fill_code_tv);
        // fillCodeText and fillCodeButton refer to the same fill_code_tv view.
        fillCodeButton = (TextView) rootLayout.findViewById(R.id.fill_code_tv);
        floatContainer = rootView.findViewById(R.id.floating_container);


        floatWidth = DimenUtils.dpToPx(context, 90.0F);
        floatHeight = DimenUtils.dpToPx(context, 100.0F);

        navigationBarHeight = DimenUtils.getPixelSize(64);
        // Shrinking the width by 3 dp leaves that gap between the snapped badge and the screen
        // edge.
        screenWidth = ScreenUtils.getScreenWidth(context) - DimenUtils.dpToPx(context, 3.0F);
        screenHeight = ScreenUtils.getScreenHeight(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(floatWidth, floatHeight);
        layoutParams.leftMargin = screenWidth - floatWidth;
        // The badge starts at 44% of screen height; e.g. 1920*2.2/5 = 844.8, which truncates to
        // 844.
        layoutParams.topMargin = (int) (screenHeight * 2.2 / 5);
        floatContainer.setLayoutParams(layoutParams);
        floatContainer.setOnTouchListener(this);

    }

    /**
     * Time of the last accepted click, used by the one-second debounce in onFloatClick.
     */
    private long lastClickTime = 0;

    /**
     * Branches on the button's current text. With the claim label, it requests an award once no
     * countdown remains; otherwise it opens the invited web page.
     */
    private void onFloatClick() {

        // ignore repeated clicks within one second
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = System.currentTimeMillis();
        MiscTracker.INSTANCE.trackClick20081();


        if ("立即领取".equals(fillCodeButton.getText().toString().trim())) {
            MiscTracker.INSTANCE.trackClick20083();
            // The default here is 0, unlike refreshState's 10000, so a missing key lets the claim
            // go ahead.
            int appTime = SharedPrefsUtil.getSharedInt(MyApplication.getContext(), "KEY_INVITE_COUNT_DOWN_TIME", 0);
            if (KGLog.isDebug()) {
                KGLog.d("FloatingView", "appTime  :" + appTime);
            }
            if (appTime > 0) {
                ToastUtils.show(MyApplication.getContext(), "正在计时，请先去体验下我们App吧");
                return;
            }
            final int awardType;
            // A positive lolly_status selects award type 2; zero or less selects type 1.
            if (inviteInfo.getLolly_status() > 0) {
                awardType = 2;
            } else {
                awardType = 1;
            }

            final Map<String, Object> params = new LinkedHashMap<>();
            params.put("award_type", awardType);
            // The request parameters go through ApiSigner.addSignatureMap before they are sent.
            final Map<String, Object> signedParams = ApiSigner.addSignatureMap(params);

            // The call is bound to lifecycleOwner through RxAutoDispose.bindLifecycle, and the two
            // consumers below handle the result.
            RxAutoDispose.INSTANCE.bindLifecycle(RetrofitApiClient.getInstance().createService(UserApi.class)
                    .receiveAward(signedParams), lifecycleOwner)
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> response) throws Exception {
                            if (response != null) {
                                if (response.isSuccess()) {
                                    // On success it updates inviteInfo in place and posts
                                    // ActionEvent(2) for type 1 or ActionEvent(3) for type 2. The
                                    // button itself is not refreshed here.
                                    if (awardType == 1) {
                                        inviteInfo.setLolly_status(1);
                                        EventBus.getDefault().post(new ActionEvent(2));
                                    } else {
                                        inviteInfo.setTaobao_status(1);
                                        EventBus.getDefault().post(new ActionEvent(3));
                                    }
                                } else {
                                    // Server failures show the response message, while a null
                                    // response or an error shows a fixed toast.
                                    ToastUtils.show(context, response.getMessage());
                                }
                            } else {
                                ToastUtils.show(context, "请求异常，请稍后再试");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            ToastUtils.show(context, "请求异常，请稍后再试");
                        }
                    });

        } else {
            // Here the URL is passed on without an emptiness check.
            H5Activity.startActivity(context, inviteInfo.getInvited_web_url(), "", true);
        }

    }

    /**
     * Every 100 ms it draws the value read on the previous tick, then re-reads the prefs. It stops
     * and shows the claim label once the value is zero or less. Otherwise it ends through
     * refreshState or once the lifecycle owner is destroyed.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {

            if (KGLog.isDebug()) {
                KGLog.d("FloatingView", "hour----》 tmpLeftSeconds:" + countdownSeconds);
            }

            if (countdownSeconds != 10000) {
                fillCodeButton.setText(formatCountdown(countdownSeconds));
            }
            // The default is 0 here, so if the key is missing the countdown stops on this tick.
            countdownSeconds = SharedPrefsUtil.getSharedInt(MyApplication.getContext(), "KEY_INVITE_COUNT_DOWN_TIME", 0);
            if (countdownSeconds <= 0) {
                fillCodeButton.setBackground(fillCodeButton.getResources().getDrawable(R.drawable.b_shape_invite_float_view_three));
                fillCodeButton.setText("立即领取");
            } else if (lifecycleOwner == null
                    || lifecycleOwner.getLifecycle().getCurrentState() != android.arch.lifecycle.Lifecycle.State.DESTROYED) {
                // It reposts when there is no owner, or when the owner is not yet destroyed.
                handler.postDelayed(this, 100);
            }
        }
    };

    // formats seconds as hh:mm:ss, capped at 99:59:59
    private static String formatCountdown(int seconds) {

        // Example: 3725 s gives 62 minutes, so hour 1, minute 2 and second 3725−3600−120 = 5,
        // shown as "01:02:05". 125 s shows "00:02:05". At 100 hours or more the result is capped.
        if (seconds <= 0) {
            return "00:00:00";
        }
        int minute = seconds / 60;
        String minuteStr;
        if (minute < 60) {
            int second = seconds % 60;
            minuteStr = "00:" + twoDigitString(minute) + ":" + twoDigitString(second);
        } else {
            int hour = minute / 60;
            if (hour > 99) {
                return "99:59:59";
            }
            minute = minute % 60;
            int second = seconds - hour * 3600 - minute * 60;
            minuteStr = twoDigitString(hour) + ":" + twoDigitString(minute) + ":" + twoDigitString(second);
        }

        return minuteStr;
    }

    /**
     * Pads 0–9 with a leading zero; negative numbers and numbers of 10 or more are returned
     * unchanged.
     */
    private static String twoDigitString(int number) {
        if (number >= 0 && number < 10) {
            return "0" + number;
        }
        return number + "";
    }


    /**
     * Does nothing before show, because rootView is still null.
     */
    public void setVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }

    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Action values are masked exactly as in the rank badge; unmatched actions only cause the
        // invalidate below.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                if (KGLog.isDebug()) {
                    KGLog.d("FloatingView", "ACTION_DOWN onTouchStartTime:" + touchDownTime);
                }
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (KGLog.isDebug()) {
                    KGLog.d("FloatingView", "ACTION_MOVE ");
                }

                int dx = (int) event.getRawX() - touchX;
                int dy = (int) event.getRawY() - touchY;
                int left = v.getLeft() + dx;
                int top = v.getTop() + dy;


                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                layoutParams.height = floatHeight;
                layoutParams.width = floatWidth;

                if (left < 0) {
                    left = 0;
                }
                if (left + floatWidth > screenWidth) {
                    left = screenWidth - floatWidth;
                }
                if (top < topBound) {
                    top = topBound;
                }
                // Keeps the bottom edge above screenHeight minus navigationBarHeight; e.g. 1920 −
                // 192 − 300 caps top at 1428.
                if (screenHeight - navigationBarHeight - top < floatHeight) {
                    top = screenHeight - floatHeight - navigationBarHeight;
                }
                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                if (KGLog.isDebug()) {
                    KGLog.d("FloatingView", "left :" + left + "  top:" + top);
                }
                v.setLayoutParams(layoutParams);

                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                long onTouchEndTime = System.currentTimeMillis();
                if (KGLog.isDebug()) {
                    KGLog.d("FloatingView", "ACTION_UP onTouchEndTime:" + onTouchEndTime);
                }
                // a short press counts as a click
                if (onTouchEndTime - touchDownTime < 100) {
                    // Only presses shorter than 100 ms reach onFloatClick, which applies its own
                    // one-second debounce.
                    onFloatClick();
                }
                // snap back to the right edge
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only leftMargin changes, so the vertical drop position is kept.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        layoutParams.leftMargin = screenWidth - floatWidth;
                        floatContainer.setLayoutParams(layoutParams);
                    }
                }, 300);
                break;
        }
        rootLayout.invalidate();
        // Returning true consumes the whole gesture so MOVE and UP events keep arriving.
        return true;
    }


}
