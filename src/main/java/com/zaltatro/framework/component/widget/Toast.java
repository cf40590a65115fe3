/*
 * Shows a toast by adding its own view to WindowManager instead of using the platform queue.
 * makeText inflates transient_notification and stores the text and duration; show either hands off
 * to the platform Toast when SystemInfoUtil.getIsMIUI() is true, or adds the view as a TYPE_TOAST
 * window at the bottom center, 64dp up by default, and posts its removal on the main thread after
 * mDuration milliseconds. The application base context is preferred over the caller's context
 * whenever it exists. After removal the view and window manager references are cleared, so showing
 * the same instance again does nothing.
 */
package com.zaltatro.framework.component.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.framework.R;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.utils.SystemInfoUtil;

@SuppressWarnings("deprecation")
@Deprecated
public class Toast extends android.widget.Toast {

    /**
     * 短时间显示 {@link #makeText}
     */
    public static final int LENGTH_SHORT = 1500;

    /**
     * 长时间显示{@link #makeText}
     */
    public static final int LENGTH_LONG = 3000;

    private TextView tv;

    private View mNextView;

    private WindowManager wm;

    private CharSequence msg;
    
    private int mDuration;

    private int gravity;

    private int xOffset;

    private int yOffset;

    private Context mContext;

    /**
     * Runs the delayed removal on the main looper whatever thread show is called from; it adds no
     * message handling of its own.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };
    
    /**
     * Rounds to the nearest pixel: 64dp at density 2.0 gives 128.5, truncated to 128.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * If neither the base context nor the argument is available, wm stays null and yOffset stays
     * 0, and show adds nothing.
     */
    public Toast(Context context) {
        super(BaseApplication.getBaseContext() == null ? context : BaseApplication.getBaseContext());
        this.mContext = BaseApplication.getBaseContext();
        if( this.mContext == null ) {
            this.mContext = context;
        }
        if( mContext != null ) {
            wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            yOffset = dip2px(mContext, 64);
        }
        gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Deprecated
    public static Toast makeText(Context context, int resId, int duration)
            throws Resources.NotFoundException {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    /**
     * A null context falls back to the base context; if that is also null, the toast has no view
     * or text. The duration is stored as given, whereas setDuration accepts only LENGTH_SHORT or
     * LENGTH_LONG.
     */
    @Deprecated
    public static Toast makeText(Context context, CharSequence msg, int duration) {
        if( context == null ) {
            context = BaseApplication.getBaseContext();
        }
        Toast result = new Toast(context);
        if (context != null) {
            LayoutInflater inflate = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflate.inflate(R.layout.transient_notification, null);
            result.tv = (TextView) v.findViewById(R.id.message);
            result.tv.setText(msg);
            result.mNextView = v;
            result.msg = msg;
            result.mDuration = duration;
        }
        return result;
    }

    @Override
    public void setDuration(int duration) {
        // Any other value, including the platform's 0 and 1, leaves the duration unchanged.
        if (duration == LENGTH_LONG || duration == LENGTH_SHORT) {
            mDuration = duration;
        }
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    @Override
    public void setText(int resId) {
        msg = mContext.getResources().getString(resId);
        if (tv != null)
            tv.setText(resId);
    }

    @Override
    public void setText(CharSequence s) {
        if (tv != null)
            tv.setText(s);
        msg = s;
    }
    
    public void setText(String s) {
        if(tv != null)
            tv.setText(s);
        msg = s;
    }

    @Override
    public void setView(View view) {
        // Replaces the view that show adds; the text setters still update only the inflated
        // message view.
        mNextView = view;
    }

    @Override
    public void show() {
        if (SystemInfoUtil.getIsMIUI()) {
            // Only exactly LENGTH_LONG maps to the platform long toast; any other value gives the
            // short one.
            android.widget.Toast.makeText(mContext, msg, mDuration == LENGTH_LONG
                    ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
        } else {
            if (mNextView != null && mContext != null) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.gravity = gravity;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                // The window never takes focus or touches and keeps the screen on while shown.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
                
                params.format = PixelFormat.TRANSLUCENT;
                params.windowAnimations = R.style.Animation_Toast;
                
                params.x = xOffset;
                params.y = yOffset;
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
                
                // Removal is scheduled even when wm is null, and then does nothing; exceptions
                // from adding the window are discarded, so a failed show produces no toast and no
                // error.
                try {
                    if (wm != null) {
                        wm.addView(mNextView, params);
                    }
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mNextView != null && wm != null) {
                                wm.removeView(mNextView);
                                mNextView = null;
                                wm = null;
                            }
                        }
                    }, mDuration);
                } catch (Exception e) {
                }
            }
        }

    }

}
