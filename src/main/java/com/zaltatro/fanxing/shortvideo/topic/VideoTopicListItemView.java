/*
 * Item view for a topic list whose cover image is found once inflation finishes and is handed to
 * the AbsGiftItemView base as its animated image target.
 */
package com.zaltatro.fanxing.shortvideo.topic;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.fanxing.modul.listplaygif.AbsGiftItemView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class VideoTopicListItemView extends AbsGiftItemView {
	public SVFrescoImageView coverImage;

	public VideoTopicListItemView(Context context) {
		super(context);
	}

	public VideoTopicListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoTopicListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public SVFrescoImageView getTargetWebpImageView() {
		return coverImage;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		coverImage = (SVFrescoImageView) findViewById(R.id.fx_video_topic_list_item_img);
	}
}
