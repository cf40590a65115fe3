package com.zaltatro.fanxing.modul.capture.entity;

import android.graphics.Bitmap;

/** A captured picture and the file it was saved to (null when saving failed). */
public class CaptureResult {
    public Bitmap bitmap;
    public String path;

    public CaptureResult(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }
}
