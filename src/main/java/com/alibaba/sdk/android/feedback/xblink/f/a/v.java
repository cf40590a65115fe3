/*
 * Handles a click in a dialog where button 0 builds a camera-capture intent and button 1 builds a
 * gallery pick intent. Each intent goes to u.access$4700 with its button index, and g_3.b() runs
 * afterwards when g_3 is set. Other button indexes do nothing.
 */
package com.alibaba.sdk.android.feedback.xblink.f.a;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.sdk.android.feedback.util.j;
import com.alibaba.sdk.android.feedback.xblink.i.b_2;

import java.io.File;

class v implements DialogInterface.OnClickListener {

    final u a;

    v(u owner) {
        this.a = owner;
    }

    // 0: take a photo with the camera, 1: pick an image from the gallery
    @Override
    public void onClick(DialogInterface dialogInterface, int btn) {
        if (btn == 0) {
            String text = new StringBuilder().append("android.media.action.IMAGE_CAPTURE").toString();
            Intent intent = new Intent(text);
            File cache = new File(j.a);
            this.a.a(cache);
            // The photo path is the j.a directory, a separator, then b_2.a applied to the current
            // time in milliseconds as decimal text. It is stored in f before the output extra
            // below reads it back.
            text = new StringBuilder().append(j.a).append(File.separator).append(b_2.a(new StringBuilder().append(System.currentTimeMillis()).toString())).toString();
            this.a.f = text;
            // The standard "output" extra tells the camera app to write the full image to this
            // file Uri.
            intent.putExtra("output", Uri.fromFile(new File(this.a.f)));
            u.access$4700(this.a, 0, intent);
			// startActivityForResult needs an Activity. When a.a is anything else the method
			// returns here, so g_3.b() is skipped.
			if (a.a instanceof Activity) {
				((Activity) a.a).startActivityForResult(intent, 4001);
			} else {
				return;
			}
            
			if (a.g_3 == null) {
				return;
			} else {
				this.a.g_3.b();
			}
        } else if (btn == 1) {
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            u.access$4700(this.a, 1, intent);
			if (a.g_3 == null) {
				return;
			} else {
				this.a.g_3.b();
			}
        }
    }
}
