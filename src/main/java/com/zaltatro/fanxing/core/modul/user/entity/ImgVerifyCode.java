/*
 * Carries an image verification challenge: the key, decoded bitmap and source URL are fixed at
 * construction. The ticket is set later through setTicket and stays null until then.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * 图片验证码相关返回数据
 */

public class ImgVerifyCode implements ImageMarker {
    public final String mVerifyKey;
    public final Bitmap mVerifyCode;
    public final String mUrl;
    private String mTicket;

    public ImgVerifyCode(String verifyKey, Bitmap verifyCode, String url) {
        this.mVerifyKey = verifyKey;
        this.mVerifyCode = verifyCode;
        this.mUrl = url;
    }

    public void setTicket(String ticket) {
        this.mTicket = ticket;
    }

    public String getTicket() {
        return mTicket;
    }
}
