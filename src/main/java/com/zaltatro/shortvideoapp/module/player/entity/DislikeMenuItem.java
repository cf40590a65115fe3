/*
 * A share-menu item titled "不感兴趣" with item type 13. Tapping it takes the video id from the bundle
 * and posts it as a StringValueEvent on the default EventBus.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.share.menu.item.BaseShareItem;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.event.StringValueEvent;

import de.greenrobot.event.EventBus;

/**
* 类描述: 不感兴趣
*/

public class DislikeMenuItem extends BaseShareItem {

    public DislikeMenuItem(Activity context)
    {
    	super(context);
    }

	@Override
	public int getIconResId() {
		return R.drawable.dk_pub_share_icon_dislike_80x80;
	}
	@Override
	public String getTitle() {
		return "不感兴趣";
	}

	@Override
	public int getItemType() {
		return 13;
	}

	@Override
	public void onItemClick(Bundle bundle) {
		// A null bundle or an empty or missing "key_video_id" posts nothing.
		if(bundle==null)return;
		String videoId = bundle.getString("key_video_id");
		if(TextUtils.isEmpty(videoId))return;
		EventBus.getDefault().post(new StringValueEvent(videoId));
	}

}
