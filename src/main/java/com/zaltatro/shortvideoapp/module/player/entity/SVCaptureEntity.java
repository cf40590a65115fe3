package com.zaltatro.shortvideoapp.module.player.entity;

import android.graphics.Bitmap;

/**
 * A captured frame to share as a poster: the cover picture, whether the poster may recycle it
 * when done, and the link the poster's QR code points at.
 */
public class SVCaptureEntity {
    public Bitmap coverBitmap;
    public boolean shouldRecycleCover;
    public String shareUrl;
}
