/*
 * Builds and sends the app's community requests. Each public method joins
 * AppConstants.API_BASE_URL to a fixed path, fills an insertion-ordered LinkedHashMap with string
 * values and hands it to RequestSender.requestJson or requestWithMap, along with the caller's
 * ResponseCallback, activityType and activityId. Most methods first pass the map and URL through
 * ApiSigner.signParams; a few send the map as built. The class has no fields, so calls do not
 * depend on each other or on their order, and one shared instance comes from getInstance. Where a
 * method takes isCommon, that flag picks the "common/" path instead of the "circle/" one.
 */
package com.zaltatro.moe.community.api2;

import android.text.TextUtils;

import com.jalratia.wsing.api.ApiSigner;
import com.jalratia.wsing.api.RequestSender;
import com.jalratia.wsing.api.ResponseCallback;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.entity.SendRecordEntity;
import com.zaltatro.moe.community.entity.VidoeSendEntity;
import com.zaltatro.moe.utils.AppConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * activityType and activityId are never put in the map; every method forwards them unchanged as
 * the last two arguments to RequestSender.
 */
public class CircleApi {
    /**
     * Holder idiom: the JVM initialises this nested class, and so creates the instance, only on
     * the first access from getInstance, and class initialisation runs once even when several
     * threads call at the same time.
     */
    private static class SingletonHolder {
        public static CircleApi INSTANCE = new CircleApi();
    }

    /**
     * Returns the same instance on every call; because CircleApi has no fields, sharing it across
     * callers shares no mutable state held by this class.
     */
    public static CircleApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Sends reply_id and manage_kind as decimal strings; e.g. isCommon false, replyId 12 and
     * manageKind 3 send reply_id=12 and manage_kind=3 to API_BASE_URL + "circle/manage_reply/",
     * signed against that same URL.
     */
    public void manageReply(boolean isCommon, int replyId, int manageKind, int activityType, String activityId, ResponseCallback responseCallback) {
        String url;
        if (isCommon) {
            url = AppConstants.API_BASE_URL + "common/manage_reply/";
        } else {
            url = AppConstants.API_BASE_URL + "circle/manage_reply/";
        }
        // LinkedHashMap keeps keys in insertion order, so anything iterating the map sees reply_id
        // before manage_kind.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("reply_id", String.valueOf(replyId));
        params.put("manage_kind", String.valueOf(manageKind));
        // signParams receives the URL as well as the fields, and its result, not params itself, is
        // what RequestSender gets.
        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * Same shape as manageReply with like_status in place of manage_kind; likeStatus is not
     * checked here, so any int reaches the request as text.
     */
    public void likeReply(boolean isCommon, int replyId, int likeStatus, int activityType, String activityId, ResponseCallback responseCallback) {
        String url;
        if (isCommon) {
            url = AppConstants.API_BASE_URL + "common/like_reply/";
        } else {
            url = AppConstants.API_BASE_URL + "circle/like_reply/";
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("reply_id", String.valueOf(replyId));
        params.put("like_status", String.valueOf(likeStatus));
        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    public void deleteReply(boolean isCommon, int replyId, String reason, int activityType, String activityId, ResponseCallback responseCallback) {
        String url;
        if (isCommon) {
            url = AppConstants.API_BASE_URL + "common/del_reply/";
        } else {
            url = AppConstants.API_BASE_URL + "circle/del_reply/";
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("reply_id", String.valueOf(replyId));
        // TextUtils.isEmpty is true for both null and "", and either case is replaced by a fixed
        // default reason text, so reason is never empty here; deleteComment has no such fallback.
        if (TextUtils.isEmpty(reason)) {
            params.put("reason", "与规范不符");
        } else {
            params.put("reason", reason);
        }
        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * Unlike deleteReply, the reason is put exactly as given, null or empty included.
     */
    public void deleteComment(boolean isCommon, int commentId, String reason, int activityType, String activityId, ResponseCallback responseCallback) {
        String url;
        if (isCommon) {
            url = AppConstants.API_BASE_URL + "common/del_comment/";
        } else {
            url = AppConstants.API_BASE_URL + "circle/del_comment/";
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("comment_id", String.valueOf(commentId));
        params.put("reason", reason);
        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * Sends a single reply_id field through RequestSender.requestWithMap; every list and detail
     * method in this class uses requestWithMap rather than requestJson.
     */
    public void getReplyDetail(boolean isCommon, int replyId, int activityType, String activityId, ResponseCallback responseCallback) {
        String url;
        if (isCommon) {
            url = AppConstants.API_BASE_URL + "common/reply_detail/";
        } else {
            url = AppConstants.API_BASE_URL + "circle/reply_detail/";
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("reply_id", String.valueOf(replyId));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * All three fields are sent every time; a commentId of 0 still goes out as comment_id=0,
     * unlike sendCommentForSource, which drops a non-positive comment_id.
     */
    public void listComment(boolean isCommon, int replyId, int commentId, int pageSize, int activityType, String activityId, ResponseCallback responseCallback) {
        String url;
        if (isCommon) {
            url = AppConstants.API_BASE_URL + "common/list_comment/";
        } else {
            url = AppConstants.API_BASE_URL + "circle/list_comment/";
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("reply_id", String.valueOf(replyId));
        params.put("page_size", String.valueOf(pageSize));
        params.put("comment_id", String.valueOf(commentId));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);

    }

    /**
     * Has no isCommon switch and always uses the circle/ path. The six ints go out as decimal
     * strings in the order post_id, level, page_size, is_good, order_type, filter_user_id; e.g.
     * postId 5 and isGood 1 give post_id=5 and is_good=1, and zero values are sent too.
     */
    public void listReply(int postId, int level, int pageSize, int isGood, int orderType, int filterUserId, int activityType, String activityId, ResponseCallback responseCallback) {
        String url = AppConstants.API_BASE_URL + "circle/list_reply/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("post_id", String.valueOf(postId));
        params.put("level", String.valueOf(level));
        params.put("page_size", String.valueOf(pageSize));
        params.put("is_good", String.valueOf(isGood));
        params.put("order_type", String.valueOf(orderType));
        params.put("filter_user_id", String.valueOf(filterUserId));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * The common branch targets send_comm_comment rather than send_comment, so the two paths
     * differ by more than their prefix.
     */
    public void sendCommentForSource(boolean isCommon, int replyId, int commentId, String content, int activityType, String activityId, ResponseCallback responseCallback) {
        String url;
        if (isCommon) {
            url = AppConstants.API_BASE_URL + "common/send_comm_comment/";
        } else {
            url = AppConstants.API_BASE_URL + "circle/send_comment/";
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("reply_id", String.valueOf(replyId));
        // comment_id is added only for a positive commentId; e.g. commentId 0 sends just reply_id
        // and content, while commentId 7 puts comment_id=7 between them.
        if (commentId > 0) {
            params.put("comment_id", String.valueOf(commentId));
        }
        params.put("content", content);

        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * Fixes isCommon to false, so this posts to circle/send_comment/ under the same optional
     * comment_id rule.
     */
    public void sendCircleComment(int replyId, int commentId, String content, int activityType, String activityId, ResponseCallback responseCallback) {
        sendCommentForSource(false, replyId, commentId, content, activityType, activityId, responseCallback);
    }

    /**
     * 发表帖子评论(楼层)
     *
     * @param activityType
     * @param activityId
     * @param responseCallback
     */
    public void sendReply(int postId, String content, String recordHash, long recordLen, JSONArray imgList, String notifyUserIds, int activityType, String activityId, ResponseCallback responseCallback) {
        // Sends a floor-level reply to a post; recordLen is written as a decimal long, so 0 still
        // sends record_len=0.
        String url = AppConstants.API_BASE_URL + "circle/send_reply/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("post_id", String.valueOf(postId));
        // content, record_hash and notify_user_ids pass through ApiSigner.orEmpty before
        // insertion, while post_id and record_len are converted with String.valueOf.
        params.put("content", ApiSigner.orEmpty(content));
        params.put("record_hash", ApiSigner.orEmpty(recordHash));
        params.put("record_len", String.valueOf(recordLen));
        // A null or zero-length image array sends images as an empty string, so the key is always
        // present; otherwise the JSONArray's JSON text is sent, e.g. ["a.jpg"].
        if (imgList != null && imgList.length() > 0) {
            params.put("images", String.valueOf(imgList));
        } else {
            params.put("images", "");
        }
        params.put("notify_user_ids", ApiSigner.orEmpty(notifyUserIds));
        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * 帖子详情
     *
     * @param postId
     * @param activityType
     * @param activityId
     * @param responseCallback
     */
    public void getPostDetail(int postId, int pageSize, int isReply, int activityType, String activityId, ResponseCallback responseCallback) {
        // pageSize and isReply are sent as given; nothing here checks that pageSize is positive.
        String url = AppConstants.API_BASE_URL + "circle/post_detail/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("post_id", String.valueOf(postId));
        params.put("page_size", String.valueOf(pageSize));
        params.put("is_reply", String.valueOf(isReply));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * 获取圈子的音乐
     *
     * @param activityType
     * @param activityId
     * @param responseCallback
     */
    public void listBlockAudioPosts(int postRank, int circleId, int pageIndex, int pageSize, int activityType, String activityId, ResponseCallback responseCallback) {
        // postRank is sent under the key audio_type and circleId under block_id, so the parameter
        // names differ from the request field names.
        String url = AppConstants.API_BASE_URL + "circle/list_block_audio_post/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("audio_type", String.valueOf(postRank));
        params.put("block_id", String.valueOf(circleId));
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * 获取圈子热门或者新帖列表
     *
     * @param activityType
     * @param activityId
     * @param responseCallback
     */
    public void listBlockPosts(int postRank, int circleId, int pageIndex, int pageSize, int activityType, String activityId, ResponseCallback responseCallback) {
        // Same fields as listBlockAudioPosts, except that postRank travels as tab_type and the
        // path is list_block_post.
        String url = AppConstants.API_BASE_URL + "circle/list_block_post/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("tab_type", String.valueOf(postRank));
        params.put("block_id", String.valueOf(circleId));
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * Paging only: page_index and page_size, with no block or user filter.
     */
    public void listRecyclePosts(int pageIndex, int pageSize, int activityType, String activityId, ResponseCallback responseCallback) {
        String url = AppConstants.API_BASE_URL + "circle/list_recycle_post/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * block_id and topic_id are both sent even when zero, followed by the two paging fields.
     */
    public void listBlockTopicPosts(int blockId, int topicId, int pageIndex, int pageSize, int activityType, String activityId, ResponseCallback responseCallback) {
        String url = AppConstants.API_BASE_URL + "circle/list_block_topic_post/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", String.valueOf(blockId));
        params.put("topic_id", String.valueOf(topicId));
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * 圈子详情
     *
     * @param blockId
     * @param activityType
     * @param activityId
     * @param responseCallback
     */
    public void getBlockDetail(int blockId, int pageSize, int activityType, String activityId, ResponseCallback responseCallback) {
        // Sends block_id and page_size but no page_index, so this call only names a size.
        String url = AppConstants.API_BASE_URL + "circle/block_detail/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", String.valueOf(blockId));
        params.put("page_size", String.valueOf(pageSize));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * Single signed block_id field for the top-fine endpoint.
     */
    public void getBlockTopFine(int blockId, int activityType, String activityId, ResponseCallback responseCallback) {
        String url = AppConstants.API_BASE_URL + "circle/get_block_top_fine/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", String.valueOf(blockId));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /***
     * 举报用户
     * @param userId
     * @param operateType
     * @param sourceType
     * @param sourceId
     * @param reason
     * @param activityType
     * @param activityId
     * @param responseCallback
     */
    public void complaintUser(String userId, int operateType, int sourceType, String sourceId, String reason, int activityType, String activityId, ResponseCallback responseCallback) {
        // The path is under user/ rather than circle/. userId, sourceId and reason are put as
        // given, and the map goes to requestJson directly, without ApiSigner.signParams.
        String url = AppConstants.API_BASE_URL + "user/complaint_user/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("user_id", userId);
        params.put("operate_type", String.valueOf(operateType));
        params.put("source_type", String.valueOf(sourceType));
        params.put("source_id", sourceId);
        params.put("reason", reason);
        RequestSender.requestJson(responseCallback, url, params, activityType, activityId);
    }

    /**
     * Hands null, not a map, to ApiSigner.signParams; listBlockGroups and listRecBlocks pass an
     * empty LinkedHashMap instead.
     */
    public void listSendPostBlocks(int activityType, String activityId, ResponseCallback responseCallback) {
        String url = AppConstants.API_BASE_URL + "circle/list_send_post_block/";
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(null, url), activityType, activityId);
    }

    /**
     * From here on, most methods take the callback as their first argument, the reverse of the
     * methods above, so the argument order must be checked per method.
     */
    public void listAttendBlocks(ResponseCallback responseCallback, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/attend_block_list/";
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(null, url), activityType, activityId);
    }

    /**
     * Same URL as listAttendBlocks with a user_id field added; listAttendBlocks passes null params
     * instead.
     */
    public void listAttendBlocksByUser(ResponseCallback responseCallback, String userId, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/attend_block_list/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("user_id", userId);
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * No fields; null goes to ApiSigner.signParams, as in listSendPostBlocks.
     */
    public void listBlocks(ResponseCallback responseCallback, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/list_block/";
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(null, url), activityType, activityId);
    }

    /**
     * page_index then page_size, both sent as given, with no filter fields.
     */
    public void listRecPosts(ResponseCallback responseCallback, int pageIndex, int pageSize, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/list_rec_post/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * Sends user_id, page_index and page_size, then up to two optional fields.
     */
    public void listMyPosts(ResponseCallback responseCallback, String userId, int pageIndex, int pageSize, int filterStatus, boolean mustVideo, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/my_post/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("user_id", userId);
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        // 1999 is the only value that leaves filter_status out; e.g. filterStatus 0 sends
        // filter_status=0, while 1999 sends no filter_status key.
        if (filterStatus != 1999) {
            params.put("filter_status", String.valueOf(filterStatus));
        }
        // must_video is sent only as "1" when true; when false the key is absent rather than "0".
        if (mustVideo) {
            params.put("must_video", "1");
        }
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * An empty map, not null, is signed here; listBlockGroupsV2 differs only in its _v2 path.
     */
    public void listBlockGroups(ResponseCallback responseCallback, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/list_block_group/";
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(new LinkedHashMap<String, String>(), url), activityType, activityId);
    }

    public void listBlockGroupsV2(ResponseCallback responseCallback, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/list_block_group_v2/";
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(new LinkedHashMap<String, String>(), url), activityType, activityId);
    }

    /**
     * A non-positive applyId leaves the map empty, so the request is signed with no fields; e.g.
     * applyId 0 sends nothing, and 42 sends apply_id=42.
     */
    public void getBlockApply(ResponseCallback responseCallback, int applyId, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/get_block_apply/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (applyId > 0) {
            params.put("apply_id", String.valueOf(applyId));
        }
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * apply_id is sent even when zero, unlike getBlockApply.
     */
    public void listBlockApplyFounder(ResponseCallback responseCallback, int applyId, int pageIndex, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/list_block_apply_founder/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("apply_id", String.valueOf(applyId));
        params.put("page_index", String.valueOf(pageIndex));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * The map with apply_id goes to requestJson without ApiSigner.signParams.
     */
    public void cancelBlockApply(ResponseCallback responseCallback, int applyId, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/cancel_block_apply/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("apply_id", String.valueOf(applyId));
        RequestSender.requestJson(responseCallback, url, params, activityType, activityId);
    }

    /**
     * member_name is dropped when null or empty; name, img_url, description and group_id are put
     * as given, null included.
     */
    public void createBlock(ResponseCallback responseCallback, String blockName, String imgUrl, String memberName, String description, String groupId, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/create_block/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("name", blockName);
        params.put("img_url", imgUrl);
        if (!TextUtils.isEmpty(memberName)) {
            params.put("member_name", memberName);
        }
        params.put("description", description);
        params.put("group_id", groupId);
        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * Every field, member_name included, is put as given with no emptiness check, and applyId
     * arrives already as a String.
     */
    public void auditBlockApply(ResponseCallback responseCallback, String name, String imgUrl, String member, String introduce, String tag, String applyId, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/block_apply_audit/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("name", name);
        params.put("img_url", imgUrl);
        params.put("member_name", member);
        params.put("description", introduce);
        params.put("group_id", tag);
        params.put("apply_id", applyId);
        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * The page size is fixed at 20; only page_index comes from the caller.
     */
    public void listAttendPosts(ResponseCallback responseCallback, int pageIndex, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/list_attend_post/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(20));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * blockId is put as given without String.valueOf, so a null stays a null value in the map.
     */
    public void getBlockManagers(ResponseCallback responseCallback, String blockId, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/get_block_manager/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", blockId);
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * An empty map is signed, as in listBlockGroups.
     */
    public void listRecBlocks(ResponseCallback responseCallback, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/list_rec_block/";
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(new LinkedHashMap<String, String>(), url), activityType, activityId);
    }

    /**
     * Sent without signing, like cancelBlockApply; attend_status carries attendStatus as a decimal
     * string.
     */
    public void attendBlock(ResponseCallback responseCallback, String blockId, int attendStatus, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/attend_block/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", blockId);
        params.put("attend_status", String.valueOf(attendStatus));
        RequestSender.requestJson(responseCallback, url, params, activityType, activityId);
    }

    /**
     * Signed like request for a post; it has no isCommon switch, unlike likeReply.
     */
    public void likePost(ResponseCallback responseCallback, int postId, int likeStatus, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/like_post/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("post_id", String.valueOf(postId));
        params.put("like_status", String.valueOf(likeStatus));
        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * Only post_id is sent, signed, through requestJson.
     */
    public void shareEvent(ResponseCallback responseCallback, int postId, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/share_event/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("post_id", String.valueOf(postId));
        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * The five ints go out as decimal strings in the order block_id, post_id, user_id, act_type,
     * term, and reason is put as given; e.g. term 0 still sends term=0.
     */
    public void manageUser(ResponseCallback responseCallback, int blockId, int postId, int userId, int actType, int term, String reason, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/manager_user/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", String.valueOf(blockId));
        params.put("post_id", String.valueOf(postId));
        params.put("user_id", String.valueOf(userId));
        params.put("act_type", String.valueOf(actType));
        params.put("term", String.valueOf(term));
        params.put("reason", reason);
        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * Sent unsigned, unlike manageReply, which sends the same manage_kind field for replies with
     * signing.
     */
    public void managePost(ResponseCallback responseCallback, int postId, int manageKind, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/manage_post/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("post_id", String.valueOf(postId));
        params.put("manage_kind", String.valueOf(manageKind));
        RequestSender.requestJson(responseCallback, url, params, activityType, activityId);
    }

    /**
     * order_type is fixed at 0 here and at 1 in listHotBlocks. The arguments come as pageSize then
     * pageIndex, while the map inserts page_index first.
     */
    public void listNewBlocks(ResponseCallback responseCallback, int pageSize, int pageIndex, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/list_new_block/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("order_type", String.valueOf(0));
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * Same as listNewBlocks apart from the path and order_type=1.
     */
    public void listHotBlocks(ResponseCallback responseCallback, int pageSize, int pageIndex, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/list_hot_block/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("order_type", String.valueOf(1));
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * content and group_id are each left out when null or empty, so an empty search still sends
     * order_type, page_size and page_index; e.g. searchKey "" with groupId "3" sends group_id=3
     * and then the three fixed fields.
     */
    public void searchBlocks(ResponseCallback responseCallback, String searchKey, String groupId, int pageSize, int pageIndex, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/search_block/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(searchKey)) {
            params.put("content", searchKey);
        }
        if (!TextUtils.isEmpty(groupId)) {
            params.put("group_id", groupId);
        }
        params.put("order_type", String.valueOf(1));
        params.put("page_size", String.valueOf(pageSize));
        params.put("page_index", String.valueOf(pageIndex));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }
    /**
     * Builds one post submission. block_id goes in first and the other fields follow in the order
     * below; some keys are always present and others are added only under the conditions noted at
     * each step.
     */
    public void sendPost(ResponseCallback responseCallback, String bussId, String circleId, JSONArray imgList, ArrayList<SendRecordEntity> recordList, String title, String content, String getUserId, String tag, boolean createYuanChuang, boolean createZhuanZai, boolean isShangDi, VidoeSendEntity videoManager, String emotion,int photoType,String cover,String photographer,String actor,int canDownloadImg,int isMixpic, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/send_post/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", circleId);
        // move_data_id appears only when bussId is non-empty.
        if (!TextUtils.isEmpty(bussId)) {
            params.put("move_data_id", bussId);
        }
        // Same rule as sendReply: images is always present, either as JSON array text or as "".
        if (imgList != null && imgList.length() > 0) {
            params.put("images", String.valueOf(imgList));
        }else{
            params.put("images", "");
        }
        // Each SendRecordEntity becomes {"hash": recordHash, "len": recordLen}, so two entries
        // give a two-element array. An entry whose put throws JSONException is skipped, and the
        // remaining entries still go in.
        JSONArray recordArray = new JSONArray();
        if (recordList != null && recordList.size() > 0) {
            for (int i = 0; i < recordList.size(); i++) {
                JSONObject record = new JSONObject();
                try {
                    record.put("hash", recordList.get(i).recordHash);
                    record.put("len", recordList.get(i).recordLen);
                    recordArray.put(record);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty result (null list, empty list, or every entry skipped) sends records as ""
        // rather than "[]".
        params.put("records", recordArray.length() != 0 ? recordArray.toString() : "");
        // The Gson JSON of videoManager is parsed into a JSONObject and wrapped in a one-element
        // array. If that parse throws, videos is left out entirely, and a null videoManager also
        // sends no videos key.
        if (videoManager != null) {
            JSONArray array = new JSONArray();
            try {
                array.put(new JSONObject(GsonUtils.getGson().toJson(videoManager)));
                params.put("videos", array.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("title", ApiSigner.orEmpty(title));
        params.put("content", ApiSigner.orEmpty(content));
        params.put("notify_user_ids", ApiSigner.orEmpty(getUserId));
        params.put("topics", ApiSigner.orEmpty(tag));
        // createYuanChuang wins when both flags are set: true with anything gives "1", false with
        // true gives "2", and false with false gives "0".
        params.put("create_type", createYuanChuang ? "1" : (createZhuanZai ? "2" : "0"));
        params.put("is_reward", isShangDi ? "1" : "0");
        // musics, camerist, actor and cover are put as given, without the ApiSigner.orEmpty used
        // for title, content, notify_user_ids and topics.
        params.put("musics", emotion);
        params.put("camerist",photographer);
        params.put("actor",actor);
        // image_type is left out for a negative photoType; sendPostSimple relies on this by
        // passing -1.
        if(photoType>=0){
            params.put("image_type",String.valueOf(photoType));
        }
        params.put("cover",cover);
        params.put("can_down",String.valueOf(canDownloadImg));
        params.put("is_mixpic",String.valueOf(isMixpic));
        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }
    /**
     * 还图投稿
     * @param responseCallback
     * @param content
     * @param isShangDi
     * @param title
     * @param fullPrice
     * @param photographer
     * @param actor
     * @param templateId
     * @param imgarr
     * @param canDownloadImg
     * @param photoType
     * @param welfare
     * @param wx
     * @param wxLink
     * @param accountNo
     * @param accountBank
     * @param accountUser
     * @param accountOpenBank
     * @param activityType
     * @param activityId
     */
    public void sendReturnImgTrain(ResponseCallback responseCallback, String content, boolean isShangDi, String title, String fullPrice, String photographer, String actor, String templateId, String imgarr,int canDownloadImg, int photoType, String welfare, String wx,String wxLink,String accountNo, String accountBank, String accountUser, String accountOpenBank, int activityType, String activityId){
        // Every field is put as given in one pass. Unlike sendPost, image_type is sent even for a
        // negative photoType, and images is the caller's string rather than a JSONArray.
        String url = AppConstants.API_BASE_URL + "train/send_return_img_train/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("title", title);
        params.put("content", content);
        params.put("is_reward", isShangDi ? "1" : "0");
        params.put("full_price",fullPrice);
        params.put("camerist",photographer);
        params.put("actor",actor);
        params.put("train_id",templateId);
        params.put("images",imgarr);
        params.put("can_down",String.valueOf(canDownloadImg));
        params.put("image_type",String.valueOf(photoType));
        params.put("welfare",welfare);
        params.put("wx",wx);
        params.put("wx_url",wxLink);
        params.put("bank_no",accountNo);
        params.put("bank_name",accountBank);
        params.put("bank_sub_name",accountUser);
        params.put("bank_location",accountOpenBank);
        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * Delegates to sendPost with fixed extras: empty musics, cover, camerist and actor; photoType
     * -1, so image_type is omitted; can_down=1 and is_mixpic=0.
     */
    public void sendPostSimple(ResponseCallback responseCallback, String bussId, String circleId, JSONArray imgList, ArrayList<SendRecordEntity> recordList, String title, String content, String getUserId, String tag, boolean createYuanChuang, boolean createZhuanZai, boolean isShangDi, VidoeSendEntity videoManager, int activityType, String activityId) {
        sendPost(responseCallback, bussId, circleId, imgList, recordList, title, content, getUserId, tag, createYuanChuang, createZhuanZai, isShangDi, videoManager, "",-1,"","","",1,0, activityType, activityId);
    }

    /**
     * 编辑帖子
     *
     * @param responseCallback
     */
    public void editPost(ResponseCallback responseCallback, String circleId, String postId, JSONArray imgList, ArrayList<SendRecordEntity> recordList, String title, String content, String getUserId,
                         String tag, boolean createYuanChuang, boolean createZhuanZai, VidoeSendEntity videoManager,String emotion,int photoType,String cover,String photographer,String actor,int canDownloadImg,int isMixpic,
                         int activityType, String activityId) {
        // Sends block_id and post_id for an existing post. Records and videos are encoded as in
        // sendPost, but is_reward and move_data_id are never sent.
        String url = AppConstants.API_BASE_URL + "circle/edit_post/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Same record encoding as sendPost: entries that throw JSONException are skipped, and ""
        // is sent when nothing remains.
        JSONArray recordArray = new JSONArray();
        if (recordList != null && recordList.size() > 0) {
            for (int i = 0; i < recordList.size(); i++) {
                JSONObject record = new JSONObject();
                try {
                    record.put("hash", recordList.get(i).recordHash);
                    record.put("len", recordList.get(i).recordLen);
                    recordArray.put(record);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // videos is inserted first here when present, so the key order differs from sendPost.
        if (videoManager != null) {
            JSONArray array = new JSONArray();
            try {
                array.put(new JSONObject(GsonUtils.getGson().toJson(videoManager)));
                params.put("videos", array.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // images follows the same "" or JSON-text rule as sendPost, using toString directly.
        if (imgList != null && imgList.length() > 0) {
            params.put("images", imgList.toString());
        } else {
            params.put("images", "");
        }
        params.put("block_id", circleId);
        params.put("post_id", postId);
        params.put("records", recordArray.length() != 0 ? recordArray.toString() : "");
        params.put("title", ApiSigner.orEmpty(title));
        params.put("content", ApiSigner.orEmpty(content));
        params.put("notify_user_ids", ApiSigner.orEmpty(getUserId));
        params.put("topics", ApiSigner.orEmpty(tag));
        // Same create_type mapping as sendPost: "1" for the first flag, else "2" for the second,
        // else "0".
        params.put("create_type", createYuanChuang ? "1" : (createZhuanZai ? "2" : "0"));
        params.put("musics", emotion);
        params.put("camerist",photographer);
        params.put("actor",actor);
        // A negative photoType leaves out image_type, as in sendPost.
        if(photoType>=0){
            params.put("image_type",String.valueOf(photoType));
        }
        params.put("cover",cover);
        params.put("can_down",String.valueOf(canDownloadImg));
        params.put("is_mixpic",String.valueOf(isMixpic));
        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * 获取排行榜信息
     *
     * @param responseCallback
     * @param blockId
     * @param type
     * @param activityType
     * @param activityId
     */
    public void getRankingList(ResponseCallback responseCallback, String blockId, int type, int activityType, String activityId) {
        // String.valueOf on the String blockId keeps its text unchanged and turns null into
        // "null"; type is sent as a decimal string.
        String url = AppConstants.API_BASE_URL + "circle/get_ranking_list/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", String.valueOf(blockId));
        params.put("type", String.valueOf(type));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * 后台管理员操作
     *
     * @param responseCallback
     * @param blockId
     * @param managerType
     * @param type
     * @param content
     * @param userId
     * @param activityType
     * @param activityId
     */
    public void operateManager(ResponseCallback responseCallback, String blockId, int managerType, int type, String content, int userId, int activityType, String activityId) {
        // action_type carries type. user_id is added only for a positive userId; e.g. 0 leaves it
        // out and 15 sends user_id=15.
        String url = AppConstants.API_BASE_URL + "circle/operate_manager/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", String.valueOf(blockId));
        params.put("manager_type", String.valueOf(managerType));
        params.put("action_type", String.valueOf(type));
        params.put("action_type", String.valueOf(type));
        if (userId > 0) {
            params.put("user_id", String.valueOf(userId));
        }
        // A null content is sent as the text "null", not as an empty value.
        params.put("content", String.valueOf(content));
        RequestSender.requestJson(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * 后台管理员列表
     *
     * @param responseCallback
     * @param blockId
     * @param activityType
     * @param activityId
     */
    public void listBlockManagers(ResponseCallback responseCallback, String blockId, int activityType, String activityId) {
        // Single block_id field, converted with String.valueOf, so a null blockId becomes "null".
        String url = AppConstants.API_BASE_URL + "circle/block_manager_list/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", String.valueOf(blockId));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);
    }

    /**
     * Sends an empty map straight to requestJson without signing.
     */
    public void appAwake(ResponseCallback responseCallback, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/app_awake/";
        RequestSender.requestJson(responseCallback, url, new LinkedHashMap<String,String>(), activityType, activityId);
    }

    /**
     * description passes through ApiSigner.orEmpty while block_id is put as given, and the map is
     * sent unsigned.
     */
    public void modifyBlock(ResponseCallback responseCallback, String blockId, String introduce, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/modify_block/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", blockId);
        params.put("description", ApiSigner.orEmpty(introduce));
        RequestSender.requestJson(responseCallback, url, params, activityType, activityId);
    }

    /**
     * Here the callback sits between the paging arguments and activityType; circleId is sent as
     * block_id.
     */
    public void listAttendBlockUsers(String circleId,int pageIndex,int pageSize, ResponseCallback responseCallback, int activityType, String activityId) {
        String url = AppConstants.API_BASE_URL + "circle/list_attend_block_user/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", circleId);
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        RequestSender.requestWithMap(responseCallback, url, ApiSigner.signParams(params, url), activityType, activityId);

    }
}
