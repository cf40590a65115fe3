/*
 * Zoomable PhotoView whose setImageUrl hands a non-empty URL to GlideImageLoader; the one- and
 * two-argument constructors chain down to the three-argument one.
 */
package com.zaltatro.moe.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.chrisbanes.photoview.PhotoView;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.base.GlideImageLoader;

public class AttacherView extends PhotoView {

	public AttacherView(Context context) {
		this(context, null);
	}

	public AttacherView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AttacherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A null or empty URL returns early and keeps whatever image is already shown; the message is
	 * logged only in debug builds.
	 */
	public void setImageUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			if (KGLog.isDebug()) {
				KGLog.d("AttacherView  img  url is empty");
			}
			return;
		}
		GlideImageLoader.loadImage(url, this);
	}

}
