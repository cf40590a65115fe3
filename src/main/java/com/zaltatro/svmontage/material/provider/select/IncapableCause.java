/*
 * Carries a numeric code and a message explaining why an item cannot be chosen; showToast turns it
 * into a centered toast unless the code suppresses it.
 */
package com.zaltatro.svmontage.material.provider.select;

import android.content.Context;
import android.view.Gravity;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A class for describing the reason why we can't select the item.
 *
 */
public class IncapableCause {
    /**
     * Source-retention marker for the code argument; it declares no values and is kept only in
     * source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Form {
    }

    /**
     * Stays 0 when the message-only constructor is used, so such causes are always shown by
     * showToast.
     */
    private int code = 0;
    private String message;
    public IncapableCause(String message) {
        this.message = message;
    }

    public IncapableCause(@Form int form, String message) {
        this.code = form;
        this.message = message;
    }

    public static void showToast(Context context , IncapableCause cause){
        if(cause == null){
            return;
        }
        // 只有形式 1 和 2 以外的原因才弹出提示
        switch (cause.code){

            case 1:
                break;
            case 2:
                break;
            default:
                ToastUtils.showToast(context, cause.message, Gravity.CENTER);
        }
    }

}
