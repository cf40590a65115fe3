package com.zaltatro.shortvideoapp.module.player.entity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.share.menu.item.BaseShareItem;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

public class PicShareMenuItem extends BaseShareItem {

    public PicShareMenuItem(Activity context)
    {
    	super(context);
    }

	@Override
	public int getIconResId() {
		return R.drawable.dk_pub_share_icon_imgshare_80x80;
	}

	@Override
	public String getTitle() {
		return "图片分享";
	}

	@Override
	public int getItemType() {
		// The item type value for this share menu entry is 11.
		return 11;
	}

	@Override
	public void onItemClick(Bundle bundle) {
		if(bundle==null)return;
		String videoId = bundle.getString("key_video_id");
        String shareUrl = bundle.getString("key_share_url");
		// A null bundle or a missing video id or share URL posts nothing. Otherwise a PicShareEvent
		// goes to the default EventBus.
		if(TextUtils.isEmpty(videoId)||TextUtils.isEmpty(shareUrl))return;
		EventBus.getDefault().post(new PicShareEvent(videoId, shareUrl));
	}

}
