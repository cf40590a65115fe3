package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.base.IntentListener;
import com.zaltatro.shortvideo.common.event.ShortVideoEvent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The base of the app's activities: view look-ups, toasts, pause state, and the swipe-back gesture
 * (a drag to the right, from the left edge or from anywhere, finishes the page). Each page is on
 * the default EventBus from onCreate to onDestroy, so subclasses may add onEvent methods; the
 * login (257) and logout (260) events reach onLoginSuccess and onLogout.
 */
public class BaseActivity extends com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity {

    /** The drag starts at the left edge of the screen. */
    public static final int SLIDING_TOUCH_MODE_EDGE = 0;
    /** The drag starts anywhere on the page. */
    public static final int SLIDING_TOUCH_MODE_FULLSCREEN = 1;

    private static final int EDGE_DP = 24;

    /** Set by a page that closes itself once the user has logged in. */
    protected boolean closeOnLoginSuccess;
    /** The last toast a page showed. */
    protected Toast toast;
    private boolean isPause;
    private View contentView;
    private boolean slidingEnabled = true;
    private int slidingTouchMode = SLIDING_TOUCH_MODE_EDGE;
    private final List<View> slidingIgnoredViews = new ArrayList<>();
    private final List<IntentListener> intentListeners = new ArrayList<>();
    private float downX;
    private float downY;
    private boolean sliding;
    private boolean slideTracking;
    private long activeDuration;
    private long resumedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            if (isRegisterSticky()) {
                EventBus.getDefault().registerSticky(this);
            } else {
                EventBus.getDefault().register(this);
            }
        }
        initSliding();
        overrideEnterTransition();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onActivityReady();
    }

    /** Runs once after onCreate has set the page up. */
    protected void onActivityReady() {
    }

    /** Sets up the swipe-back gesture (on by default); a page that must not slide turns it off here. */
    protected void initSliding() {
    }

    /** Sets the enter animation; subclasses give one. */
    protected void overrideEnterTransition() {
    }

    /** Runs at the start of finish(). */
    protected void beforeFinish() {
    }

    @Override
    public void finish() {
        beforeFinish();
        super.finish();
    }

    /** Frees what the page holds; runs once in onDestroy. */
    protected void onReleaseResources() {
    }

    /** The swipe-back drag moved: positionOffset is the share of the screen width dragged. */
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /** True to receive the sticky events posted before this page opened. */
    public boolean isRegisterSticky() {
        return false;
    }

    /** Turns slide-to-close off for this page. */
    protected void disableSlidingMenu() {
        setSlidingEnabled(false);
    }

    /**
     * How long the page has been in the foreground, in ms: the resumed spans so far plus the one
     * running now. With reset the count starts again from zero.
     */
    public long getActiveDuration(boolean reset) {
        long now = SystemClock.elapsedRealtime();
        long total = activeDuration + (isPause || resumedAt == 0 ? 0 : now - resumedAt);
        if (reset) {
            activeDuration = 0;
            resumedAt = isPause ? 0 : now;
        }
        return total;
    }

    @Override
    protected void onDestroy() {
        onReleaseResources();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ShortVideoEvent event) {
        if (event == null) {
            return;
        }
        if (event.eventCode == 257) {
            onLoginSuccess();
        } else if (event.eventCode == 260) {
            onLogout();
        }
    }

    /** Whether the page needs a logged-in user: such a page closes on logout. */
    protected boolean needsLoginCheck() {
        return false;
    }

    public void onLoginSuccess() {
    }

    /** The current user's profile was refreshed; time tells which refresh it was. */
    public void onUpdateUserInfo(int time) {
    }

    public void onLogout() {
        if (needsLoginCheck()) {
            finish();
        }
    }

    /** The listener gets the intents the page receives from now on, such as a shared app's answer. */
    public void addIntentListener(IntentListener listener) {
        if (listener != null && !intentListeners.contains(listener)) {
            intentListeners.add(listener);
        }
    }

    public void removeIntentListener(IntentListener listener) {
        intentListeners.remove(listener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (IntentListener listener : new ArrayList<>(intentListeners)) {
            listener.onIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        resumedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (resumedAt != 0) {
            activeDuration += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = 0;
        }
        isPause = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return handleKeyEvent(keyCode, event);
    }

    /** Where key presses go first; a page overrides it and returns true for keys it used. */
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public boolean isPause() {
        return isPause;
    }

    public Activity getActivity() {
        return this;
    }

    /** True once the page is finishing or destroyed. */
    public boolean isActivityInvalid() {
        return isFinishing() || isDestroyed();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View parent, int id) {
        return parent == null ? null : (T) parent.findViewById(id);
    }

    /** Finds the view and sets listener as its click listener. */
    public <T extends View> T findViewAndClick(int id, View.OnClickListener listener) {
        T view = findView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    public <T extends View> T findViewAndClick(View parent, int id, View.OnClickListener listener) {
        T view = findView(parent, id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    public void showToastShort(String text) {
        ToastUtils.showToastWithDuration(this, text, Toast.LENGTH_SHORT);
    }

    public void showToastShort(int resId) {
        ToastUtils.showToastWithDuration(this, resId, Toast.LENGTH_SHORT);
    }

    public void showToastLong(String text) {
        ToastUtils.showToastWithDuration(this, text, Toast.LENGTH_LONG);
    }

    public void showToastLong(int resId) {
        ToastUtils.showToastWithDuration(this, resId, Toast.LENGTH_LONG);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentView = view;
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        contentView = view;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void addContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        if (contentView == null) {
            contentView = view;
        }
    }

    /** The view given to setContentView. */
    public View getContentView() {
        return contentView;
    }

    /** Whether finish() plays the exit animation. */
    protected boolean isExitAnimationEnabled() {
        return true;
    }

    /** Sets the exit animation; subclasses give one. */
    protected void overrideExitTransition() {
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** SLIDING_TOUCH_MODE_EDGE or SLIDING_TOUCH_MODE_FULLSCREEN. */
    public void setSlidingTouchMode(int mode) {
        slidingTouchMode = mode;
    }

    /** A drag that starts on this view does not slide the page. */
    public void addSlidingIgnoredView(View view) {
        if (view != null && !slidingIgnoredViews.contains(view)) {
            slidingIgnoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        slidingIgnoredViews.remove(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (slidingEnabled && handleSlide(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean handleSlide(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                sliding = false;
                float edge = EDGE_DP * getResources().getDisplayMetrics().density;
                slideTracking = (slidingTouchMode == SLIDING_TOUCH_MODE_FULLSCREEN || downX <= edge)
                        && !isOnIgnoredView(downX, downY);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!slideTracking) {
                    return false;
                }
                float dx = ev.getRawX() - downX;
                float dy = Math.abs(ev.getRawY() - downY);
                int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                if (!sliding && dx > slop && dx > dy * 2) {
                    sliding = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    float w = getResources().getDisplayMetrics().widthPixels;
                    onPageScrolled(0, dx / w, (int) dx);
                } else if (!sliding && dy > slop) {
                    slideTracking = false;
                }
                return sliding;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasSliding = sliding;
                sliding = false;
                slideTracking = false;
                if (wasSliding) {
                    float width = getResources().getDisplayMetrics().widthPixels;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getRawX() - downX > width / 3f) {
                        onBackPressed();
                    }
                    return true;
                }
                return false;
            default:
                return sliding;
        }
    }

    private boolean isOnIgnoredView(float x, float y) {
        int[] loc = new int[2];
        for (View v : slidingIgnoredViews) {
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            }
            v.getLocationOnScreen(loc);
            if (x >= loc[0] && x < loc[0] + v.getWidth() && y >= loc[1] && y < loc[1] + v.getHeight()) {
                return true;
            }
        }
        return false;
    }
}
