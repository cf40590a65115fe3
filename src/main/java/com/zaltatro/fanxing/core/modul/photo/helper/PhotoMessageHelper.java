/*
 * Routes BaseMessageHelper's text and empty-state callbacks to the Handler, as message 5 carrying
 * the text and as empty message 6.
 */
package com.zaltatro.fanxing.core.modul.photo.helper;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.zaltatro.fanxing.core.common.helper.BaseMessageHelper;

public class PhotoMessageHelper extends BaseMessageHelper {
    public PhotoMessageHelper(Activity activity, View contentView, Handler handler) {
        super(activity, contentView, handler);
    }

    @Override
    protected void showMessage(String msg) {
        handler.obtainMessage(5, msg).sendToTarget();
    }

    @Override
    protected void onEmptyMessage() {
        handler.sendEmptyMessage(6);
    }
}
