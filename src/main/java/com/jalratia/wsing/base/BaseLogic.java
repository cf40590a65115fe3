package com.jalratia.wsing.base;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseParser;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;

import org.json.JSONObject;

/**
 * Base of the request logics: a logic sends its requests with its tag (so that a page can cancel
 * them), parses the replies into a UIGeter and hands it, on the main thread, to the page's
 * LogicCallback with a code that tells the results apart. After release nothing is handed on.
 */
public class BaseLogic {

    /**
     * Receives every result of a logic on the main thread.
     */
    public interface LogicCallback {
        void onLogicCallback(UIGeter geter, int action);
    }

    /**
     * The request tag of the page that owns this logic.
     */
    protected String tag;
    protected LogicCallback callback;
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public BaseLogic() {
    }

    public BaseLogic(String tag, LogicCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    /**
     * Hands geter to the callback on the main thread under the code what.
     */
    protected void notifyResult(final UIGeter geter, final int what) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogicCallback target = callback;
                if (target != null) {
                    target.onLogicCallback(geter, what);
                }
            }
        });
    }

    /**
     * Hands on a result that carries only a message.
     */
    protected void notifyError(String message, int what) {
        UIGeter geter = new UIGeter();
        geter.setMessage(message);
        notifyResult(geter, what);
    }

    public UIGeter parseResponse(JSONObject json) {
        return ResponseParser.getInstance().parse(json);
    }

    protected String getString(int resId) {
        return MyApplication.getContext().getString(resId);
    }

    /**
     * The text shown for a failed request.
     */
    protected String getErrorMessage(VolleyError error) {
        return getCommonErrString(error);
    }

    /**
     * A failed result whose message is the text shown for error.
     */
    protected UIGeter buildErrorGeter(VolleyError error) {
        UIGeter geter = new UIGeter();
        geter.setSuccess(false);
        geter.setMessage(getErrorMessage(error));
        return geter;
    }

    public static String getCommonErrString(VolleyError error) {
        if (error == null) {
            return MyApplication.getContext().getString(R.string.server_err);
        }
        switch (error.getType()) {
            case NETWORK:
                return MyApplication.getContext().getString(R.string.other_net_err);
            case SERVER:
                return MyApplication.getContext().getString(R.string.server_err);
            default:
                return "出现了一个错误:类型为:" + error.getType();
        }
    }

    /**
     * Drops the callback and every result still queued for it.
     */
    public void release() {
        callback = null;
        handler.removeCallbacksAndMessages(null);
    }
}
