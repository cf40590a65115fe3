/*
 * Tells whether a user wrote a comment or a reply by comparing the user's int id with the author
 * ids on those entities.
 */
package com.zaltatro.moe.community.utils;

import com.zaltatro.moe.community.entity.CmyCommentEntity;
import com.zaltatro.moe.community.entity.CmyReplyEntity;
import com.zaltatro.moe.user.MoeUserEntity;

public class CmyAuthorUtils {

	/**
	 * 判断当前用户是否是评论或回复的发布者
	 */
	public static boolean isOwnCommentOrReply(MoeUserEntity currentUser, CmyReplyEntity reply,
			CmyCommentEntity comment) {
		// A null user gives false. The comment is checked before the reply, a null one is skipped,
		// and a match on either gives true.
		if (currentUser != null) {
			if (comment != null && comment.getFrom_user_id() == currentUser.getUserId_int()) {
				return true;
			}
			if (reply != null && reply.getUser_id() == currentUser.getUserId_int()) {
				return true;
			}
		}
		return false;
	}
}
