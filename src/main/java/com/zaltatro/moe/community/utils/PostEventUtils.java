/*
 * Wraps a post in a PostHolder and posts it on the default EventBus only when the flag is FROM_CN,
 * returning whether it posted.
 */
package com.zaltatro.moe.community.utils;

import android.text.TextUtils;

import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.event.PostHolder;

import de.greenrobot.event.EventBus;

public class PostEventUtils {
	
	/**
	 * flag 为 FROM_CN 时通过 EventBus 发布帖子事件
	 */
	public static boolean postIfFromCn(String flag, Post post) {
		// A null flag never equals the constant, so nothing is posted and false is returned.
		if (TextUtils.equals(flag, "FROM_CN")) {
			PostHolder holder = new PostHolder(post);
			EventBus.getDefault().post(holder);
			return true;
		}
		return false;
	}
	
}
