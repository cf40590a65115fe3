/*
 * A video player frame that switches between an inline, aspect-sized layout and a full-screen one,
 * slides its top and bottom control bars in and out, and turns vertical drags into brightness or
 * volume changes. The toggle and set methods resize this view through its RelativeLayout
 * parameters, swap which bottom bar and screen button are shown, and pass the target size to the
 * player view. Control bars are animated by animateControls, and scheduleHide queues a delayed
 * call that hides both bars. Touch gestures read the screen size captured in init and show lazily
 * created overlay dialogs that are dismissed when the finger lifts.
 */
package com.zaltatro.moe.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.video.dialog.BrightnessDialog;
import com.zaltatro.moe.video.dialog.VolumeDialog;
import com.zaltatro.moe.video.util.PlayerLogImpl;
import com.zaltatro.svplayer.api.SVPlayerView;
import com.zaltatro.svplayer.log.PlayerLog;

public class BaseVideoPlayerLayout extends FrameLayout implements View.OnTouchListener {
    /**
     * Static, so a value written here is shared by every player layout in the process.
     */
    public static int scaleMode = 1;
    protected SVPlayerView playerView;
    /**
     * The bottom bar in use is chosen by isFullScreen: bottomContainer inline,
     * fullScreenBottomContainer in full screen; both must be assigned before the animate or screen
     * methods run.
     */
    public ViewGroup topContainer, bottomContainer, fullScreenBottomContainer;
    public boolean isFullScreen;
    /**
     * Set to 1 for the inline layout and 2 for full screen by the screen methods below; -1 until
     * one of them runs.
     */
    public int currentScreen = -1, lastScreen = -1;

    protected ImageView normalScreenButton, fullScreenButton;
    protected boolean touching;
    /**
     * Position of the ACTION_DOWN that began the current gesture; every later move is measured
     * from it, not from the previous move.
     */
    protected float touchStartX, touchStartY;
    protected boolean volumeChanging;
    /**
     * Only one of volumeChanging and brightnessChanging is turned on per gesture, and both are
     * cleared on each ACTION_DOWN.
     */
    protected boolean gestureHandled;
    protected boolean brightnessChanging;
    /**
     * Read once from display metrics in init, so they keep the orientation the device had when the
     * view was inflated.
     */
    protected int screenWidth, screenHeight;
    /**
     * Brightness on a 0–255 scale at the moment the brightness gesture was chosen.
     */
    protected float originalBrightness;
    protected int originalVolume;
    protected AudioManager audioManager;
    protected Handler handler;

    public float aspectWidth = 16.f, aspectHeight = 9.f;
    /**
     * When nonzero, toggleFullScreen(false) keeps the full-screen layout instead of going back
     * inline.
     */
    public int landscapeMode = 0;


    public BaseVideoPlayerLayout(Context context) {
        super(context);
    }

    public BaseVideoPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init, so the aspect ratio is set before any layout call uses
        // it.
        readAttributes(attrs);
        init();
    }

    private void init() {
        if (KGLog.isDebug()){
            PlayerLog.registerLogger(new PlayerLogImpl());
        }
        // These sizes are the basis for the inline player width and for scaling drag distance into
        // volume and brightness steps.
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        this.handler = new Handler();
    }

    public void setCurrentScreen(int currentScreen) {
        this.currentScreen = currentScreen;
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.VideoDetailPlayerLayout);
        // Index 1 gives the aspect width and index 0 the height, defaulting to 16:9 when the
        // attribute is absent.
        aspectWidth = a.getInteger(1, 16);
        aspectHeight = a.getInteger(0, 9);
        a.recycle();
    }

    /**
     * Removing any pending hide first means each call restarts the three-second countdown rather
     * than adding a second hide.
     */
    protected void scheduleHide() {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 3000);
    }

    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animateControls(View.INVISIBLE, View.INVISIBLE);
        }
    };

    /**
     * 1 while a bar animation started here is running, 0 otherwise; it blocks a new request from
     * cutting into a running slide.
     */
    private volatile int animating = 0;

    public void animateControls(final int topVisibility, final int bottomVisibility) {
        ViewGroup activeBottom = isFullScreen ? fullScreenBottomContainer : bottomContainer;
        // Nothing to do when both the active bottom bar and the top bar already have the requested
        // visibility.
        if (activeBottom.getVisibility() == bottomVisibility && topContainer.getVisibility() == topVisibility) {
            return;
        }
        if (animating == 1) {
            return;
        }
        // Any leftover animation is cleared before new ones are loaded so they do not stack.
        bottomContainer.clearAnimation();
        topContainer.clearAnimation();
        // VISIBLE picks a slide-in resource and any other value picks a slide-out, so INVISIBLE
        // and GONE animate the same way.
        int id1 = topVisibility == View.VISIBLE ? R.anim.show_from_top : R.anim.hide_to_top;
        int id2 = bottomVisibility == View.VISIBLE ? R.anim.show_from_bottom : R.anim.hide_to_bottom;
        Animation bottomAnim = AnimationUtils.loadAnimation(getContext(), id2);
        bottomAnim.setDuration(500);
        bottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set only when the animation ends, so a hiding bar stays visible
                // while it slides out; both listeners do the same work, so whichever ends first
                // clears the flag.
                if (isFullScreen) {
                    fullScreenBottomContainer.setVisibility(bottomVisibility);
                } else {
                    bottomContainer.setVisibility(bottomVisibility);
                }
                topContainer.setVisibility(topVisibility);
                animating = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        Animation topAnim = AnimationUtils.loadAnimation(getContext(), id1);
        topAnim.setDuration(500);
        topAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isFullScreen) {
                    fullScreenBottomContainer.setVisibility(bottomVisibility);
                } else {
                    bottomContainer.setVisibility(bottomVisibility);
                }
                topContainer.setVisibility(topVisibility);
                animating = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Only a bar whose visibility actually changes is animated; if just one of the two
        // changes, only that bar's listener fires and resets the flag.
        if (isFullScreen) {
            if (fullScreenBottomContainer.getVisibility() != bottomVisibility) {
                animating = 1;
                fullScreenBottomContainer.startAnimation(bottomAnim);
            }
        } else {
            if (bottomContainer.getVisibility() != bottomVisibility) {
                animating = 1;
                bottomContainer.startAnimation(bottomAnim);
            }
        }
        if (topContainer.getVisibility() != topVisibility) {
            animating = 1;
            topContainer.startAnimation(topAnim);
        }
    }


    public void toggleFullScreen(boolean fullScreen) {
        // Assumes the parent is a RelativeLayout; any other parent's parameters fail this cast.
        RelativeLayout.LayoutParams playerContainerParams = ((RelativeLayout.LayoutParams) getLayoutParams());
        if (fullScreen) {
            isFullScreen = true;
            normalScreenButton.setVisibility(View.INVISIBLE);
            fullScreenButton.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.INVISIBLE);
            fullScreenBottomContainer.setVisibility(View.VISIBLE);
            // -1 is MATCH_PARENT, so the player fills its parent in full screen.
            playerContainerParams.width = -1;
            playerContainerParams.height = -1;
            setLayoutParams(playerContainerParams);
            // Full screen entered here passes the startup height as width and width as height, a
            // landscape box when the startup size was portrait.
            updateVideoLayout(screenHeight, screenWidth);
            setCurrentScreen(2);
        } else {
            // A nonzero landscapeMode routes the request to the full-screen layout, but passes the
            // size in the startup order.
            if (landscapeMode != 0) {
                isFullScreen = true;
                normalScreenButton.setVisibility(View.INVISIBLE);
                fullScreenButton.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.INVISIBLE);
                fullScreenBottomContainer.setVisibility(View.VISIBLE);
                playerContainerParams.width = -1;
                playerContainerParams.height = -1;
                setLayoutParams(playerContainerParams);
                updateVideoLayout(screenWidth, screenHeight);
                setCurrentScreen(2);
            } else {
                isFullScreen = false;
                fullScreenButton.setVisibility(View.INVISIBLE);
                normalScreenButton.setVisibility(View.VISIBLE);
                fullScreenBottomContainer.setVisibility(View.INVISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
                playerContainerParams.width = screenWidth;
                // Inline height follows the attribute aspect ratio; with 16:9 and a 1080 px width,
                // 1080 * 9 / 16 = 607.5 is cut to 607.
                playerContainerParams.height = (int) (playerContainerParams.width * aspectHeight / aspectWidth);
                setLayoutParams(playerContainerParams);
                // The video is fitted to a fixed 16:9 box of the screen width, whatever
                // aspectWidth and aspectHeight hold.
                updateVideoLayout(screenWidth, screenWidth * 9 / 16);
                setCurrentScreen(1);
            }
        }
        setLayoutParams(playerContainerParams);
    }

    /**
     * Unlike toggleFullScreen, this ignores landscapeMode and always passes the size in startup
     * order.
     */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        RelativeLayout.LayoutParams playerContainerParams = ((RelativeLayout.LayoutParams) getLayoutParams());
        if (fullScreen) {
            normalScreenButton.setVisibility(View.INVISIBLE);
            fullScreenButton.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.INVISIBLE);
            fullScreenBottomContainer.setVisibility(View.VISIBLE);
            playerContainerParams.width = -1;
            playerContainerParams.height = -1;
            setLayoutParams(playerContainerParams);
            updateVideoLayout(screenWidth, screenHeight);
            setCurrentScreen(2);
        } else {
            fullScreenButton.setVisibility(View.INVISIBLE);
            normalScreenButton.setVisibility(View.VISIBLE);
            fullScreenBottomContainer.setVisibility(View.INVISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
            playerContainerParams.width = screenWidth;
            playerContainerParams.height = (int) (playerContainerParams.width * aspectHeight / aspectWidth);
            setLayoutParams(playerContainerParams);
            updateVideoLayout(screenWidth, screenWidth * 9 / 16);
            setCurrentScreen(1);
        }
        setLayoutParams(playerContainerParams);
    }


    /**
     * Hands the target box and the video's own size to the player view so it can scale the
     * picture; does nothing before playerView is assigned.
     */
    private void updateVideoLayout(int screenWidth, int screenHeight) {
        if (playerView != null) {
            playerView.updateVideoLayout(screenWidth, screenHeight,
                    playerView.getVideoWidth(), playerView.getVideoHeight());
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float motionX = motionEvent.getX();
        float motionY = motionEvent.getY();
        int id = view.getId();
        if (id == R.id.left_right_touch_view) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    KGLog.i("BaseVideoPlayerLayout", "onTouch surfaceContainer actionDown [" + this.hashCode() + "] ");
                    touching = true;
                    touchStartX = motionX;
                    touchStartY = motionY;
                    volumeChanging = false;
                    gestureHandled = false;
                    brightnessChanging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    KGLog.i("BaseVideoPlayerLayout", "onTouch surfaceContainer actionMove [" + this.hashCode() + "] ");
                    // Vertical distance from the gesture start; negative when the finger has moved
                    // up.
                    float deltaY = motionY - touchStartY;
                    float absDeltaY = Math.abs(deltaY);
                    // The mode is chosen once per gesture, after more than 80 px of vertical
                    // travel, from where the touch began: left half of the screen for brightness,
                    // right half for volume.
                    if (!volumeChanging && !brightnessChanging && absDeltaY > 80) {
                        if (touchStartX < screenWidth * 0.5f) {
                            // 左侧改变亮度
                            brightnessChanging = true;
                            WindowManager.LayoutParams lp = getWindow(getContext()).getAttributes();
                            // A negative window brightness means the window follows the system
                            // setting, so the starting level is read from settings on the 0–255
                            // scale.
                            if (lp.screenBrightness < 0) {
                                try {
                                    originalBrightness = Settings.System.getInt(
                                            getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                    KGLog.i("BaseVideoPlayerLayout", "current system brightness: " + originalBrightness);
                                } catch (Settings.SettingNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Otherwise the window's 0–1 override is turned into the same
                                // 0–255 scale.
                                originalBrightness = lp.screenBrightness * 255;
                                KGLog.i("BaseVideoPlayerLayout", "current activity brightness: " + originalBrightness);
                            }
                        } else {
                            // 右侧改变声音
                            volumeChanging = true;
                            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                    }
                    if (volumeChanging) {
                        // 变更声音
                        deltaY = -deltaY;
                        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Three drags of full screen height cover the range: with a 15-step
                        // maximum on a 1920 px screen, a 320 px upward drag gives 15 * 320 * 3 /
                        // 1920 = 7.5, cut to 7 steps.
                        final int deltaVolume = (int) (maxVolume * deltaY * 3 / screenHeight);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume + deltaVolume, 0);
                        // Starting at 5 of 15 that drag shows 5 * 100 / 15 = 33 (integer division)
                        // plus 320 * 300 / 1920 = 50, so 83 percent; the value is not limited to
                        // 0–100.
                        int volumePercent = (int) (originalVolume * 100 / maxVolume + deltaY * 3 * 100 / screenHeight);
                        // Since deltaY was negated above, the overlay receives the raw drag
                        // distance, negative for an upward drag.
                        showVolume(-deltaY, volumePercent);
                    }

                    if (brightnessChanging) {
                        // 变更亮度
                        float deltaY1 = -deltaY;
                        // Scaled the same way as volume: a third of the screen height spans the
                        // full 255 range, so 640 px of upward drag on 1920 px adds 255.
                        final int deltaBrightness = (int) (deltaY1 * 255 * 3 / screenHeight);
                        final WindowManager.LayoutParams params = getWindow(getContext()).getAttributes();
                        // The sum is divided by 255 to give the window's 0–1 value; starting at
                        // 128 with that drag, 383 / 255 is at least 1, so brightness is held at 1.
                        if (((originalBrightness + deltaBrightness) / 255) >= 1) {
                            //这和声音有区别，必须自己过滤一下负值
                            params.screenBrightness = 1;
                        } else if (((originalBrightness + deltaBrightness) / 255) <= 0) {
                            // The lower bound is 0.01 rather than 0, so dragging down never sets
                            // the window fully dark.
                            params.screenBrightness = 0.01f;
                        } else {
                            params.screenBrightness = (originalBrightness + deltaBrightness) / 255;
                        }
                        getWindow(getContext()).setAttributes(params);
                        // Shown percent is computed from the unclamped drag, so it can pass 100 or
                        // fall below 0 while the window stays within its limits.
                        int brightnessPercent = (int) (originalBrightness * 100 / 255 + deltaY1 * 3 * 100 / screenHeight);
                        showBrightness(brightnessPercent);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like lift: the gesture ends and both overlays close; the
                // chosen mode flags are reset by the next ACTION_DOWN.
                case MotionEvent.ACTION_UP:
                    KGLog.i("BaseVideoPlayerLayout", "onTouch surfaceContainer actionUp [" + this.hashCode() + "] ");
                    touching = false;
                    hideVolumeOverlay();
                    hideBrightnessOverlay();
                    break;
            }
        }
        return true;
    }

    public static Window getWindow(Context context) {
        // An AppCompatActivity found through theme wrappers is preferred; otherwise the general
        // ContextWrapper chain is searched for any Activity.
        if (getAppCompatActivity(context) != null) {
            return getAppCompatActivity(context).getWindow();
        } else {
            // Expects the context to lead to an Activity, since the null from getActivity would be
            // dereferenced here.
            return getActivity(context).getWindow();
        }
    }

    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else {
            // Unwraps one ContextWrapper layer per call until an Activity is found or a
            // non-wrapper context ends the search.
            return context instanceof ContextWrapper ? getActivity(((ContextWrapper) context).getBaseContext()) : null;
        }
    }

    public static AppCompatActivity getAppCompatActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            return getAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }

    private void hideBrightnessOverlay() {
        if (brightnessOverlay != null && brightnessOverlay.isShowing()) {
            brightnessOverlay.dismiss();
        }
    }

    private BrightnessDialog brightnessOverlay;

    /**
     * The dialog is created on first use and reused afterwards; each drag step only updates its
     * level.
     */
    private void showBrightness(int brightnessPercent) {
        if (brightnessOverlay == null) {
            brightnessOverlay = new BrightnessDialog(getContext());
        }
        brightnessOverlay.setBrightness(brightnessPercent);
    }

    private VolumeDialog volumeOverlay;

    private void hideVolumeOverlay() {
        if (volumeOverlay != null && volumeOverlay.isShowing()) {
            volumeOverlay.dismiss();
        }
    }

    private void showVolume(float diffY, int volumePercent) {
        if (volumeOverlay == null) {
            volumeOverlay = new VolumeDialog(getContext());
        }
        volumeOverlay.setVolume(diffY, volumePercent);
    }
}
