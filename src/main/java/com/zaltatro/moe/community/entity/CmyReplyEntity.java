/*
 * Models a reply to a post. It carries its author, like and follow state, counters, images, nested
 * comments and an optional voice recording. As a RecordEntity it reports the recording's length
 * and hash and builds a signed play URL from the post id, reply id and hash. getViewType chooses a
 * text, picture or recording layout, and setLikedAndCount keeps the like flag and the like counter
 * in step. equals and hashCode compare most fields but leave out post_id, post_type, score and
 * Status.
 */
package com.zaltatro.moe.community.entity;

import android.net.Uri;
import android.text.TextUtils;

import com.jalratia.wsing.api.ApiSigner;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.user.MoeUserEntity;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class CmyReplyEntity implements RecordEntity, Serializable {

    /**
     * Source-retention marker with no members, so nothing of it is present at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Reply_View_Type {
    }

    private MoeUserEntity user;
    private int Status;
    private int is_like;
    /**
     * These view type codes are what getViewType returns.
     */
    public static final int TYPE_COMMENT_WORD = 100;
    public static final int TYPE_COMMENT_PICS = 101;
    public static final int TYPE_COMMENT_RECORD = 102;
    private int post_type;
    private int score;
    private long record_len;
    private String record_hash;
    private int IsNull;
    private long create_time;
    private int reply_id;
    private int post_id;
    private int comment_cnt;
    private int block_id;
    private int level;
    private int post_user_id;
    private ArrayList<PostImage> images;
    private int like_cnt;
    private int user_id;
    private ArrayList<CmyCommentEntity> comment;
    /**
     * Reads the JSON key is_follow; 1 means followed, and setFollowed writes only 1 or 0.
     */
    @SerializedName("is_follow")
    private int isFollowed;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    @Override
    public long getRecordLen() {
        return record_len;
    }

    @Override
    public String getPath() {
        // recordPlayUrl is not declared in this class, so it comes from RecordEntity and serves as
        // the base address.
        Uri.Builder uri = Uri.parse(recordPlayUrl).buildUpon();
        // LinkedHashMap keeps the insertion order post_id, reply_id, hash, type, so the signer
        // receives the parameters in that order.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("post_id", String.valueOf(this.post_id));
        params.put("reply_id", String.valueOf(this.reply_id));
        params.put("hash", this.record_hash);
        params.put("type", String.valueOf(2));
        // Appends every entry of the signed map as a query parameter. Each value is cast to
        // String, and a null map returns the bare base URL without parameters.
        Map<String, Object> signMap = ApiSigner.addSignatureMap(params);
        if (signMap != null) {
            for (String key : signMap.keySet()) {
                uri.appendQueryParameter(key, (String) signMap.get(key));
            }
        }

        return uri.build().toString();
    }

    @Override
    public String getRecordHash() {
        return record_hash;
    }

    public int getPost_id() {
        return post_id;
    }

    public int getPost_type() {
        return post_type;
    }

    public void setPost_type(int post_type) {
        this.post_type = post_type;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    /**
     * Accepts the id as text: "123" gives 123, while "12a" or null gives 0, and the stack trace is
     * printed only in debug builds.
     */
    public void setPostIdStr(String postIdStr) {
        try {
            post_id = Integer.parseInt(postIdStr);
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
            post_id = 0;
        }

    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getPost_user_id() {
        return post_user_id;
    }

    public void setPost_user_id(int post_user_id) {
        this.post_user_id = post_user_id;
    }

    public int getBlock_id() {
        return block_id;
    }

    public void setBlock_id(int block_id) {
        this.block_id = block_id;
    }

    public ArrayList<PostImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<PostImage> images) {
        this.images = images;
    }

    public int getComment_cnt() {
        return comment_cnt;
    }

    public void setComment_cnt(int comment_cnt) {
        this.comment_cnt = comment_cnt;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public ArrayList<CmyCommentEntity> getComment() {
        return comment;
    }

    public void setComment(ArrayList<CmyCommentEntity> comment) {
        this.comment = comment;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public long getRecord_len() {
        return record_len;
    }

    public void setRecord_len(long record_len) {
        this.record_len = record_len;
    }

    public String getRecord_hash() {
        return record_hash;
    }

    public void setRecord_hash(String record_hash) {
        this.record_hash = record_hash;
    }

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsNull() {
        return IsNull;
    }

    public void setIsNull(int isNull) {
        IsNull = isNull;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getReply_id() {
        return reply_id;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public MoeUserEntity getUser() {
        return user;
    }

    public void setUser(MoeUserEntity user) {
        this.user = user;
    }

    public int getLike_cnt() {
        return like_cnt;
    }

    public void setLike_cnt(int like_cnt) {
        this.like_cnt = like_cnt;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed ? 1 : 0;
    }

    public boolean isFollowed() {
        return isFollowed == 1;
    }

    /**
     * Does not check the previous state, so two calls with true add 2 to like_cnt. Unliking lowers
     * the count but never below zero, so 3 becomes 2 and 0 stays 0.
     */
    public void setLikedAndCount(boolean isLiked) {
        if (isLiked) {
            is_like = 1;
            like_cnt++;
        } else {
            is_like = 0;
            like_cnt = like_cnt > 0 ? --like_cnt : 0;
        }
    }

    public boolean isLiked() {
        return is_like == 1;
    }

    @Override
    public boolean equals(Object o) {
        // Calls equals directly on comment, record_hash, content, user and images, so these must
        // be non-null on this object.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CmyReplyEntity that = (CmyReplyEntity) o;

        if (user_id != that.user_id) return false;
        if (is_like != that.is_like) return false;
        if (record_len != that.record_len) return false;
        if (IsNull != that.IsNull) return false;
        if (create_time != that.create_time) return false;
        if (reply_id != that.reply_id) return false;
        if (comment_cnt != that.comment_cnt) return false;
        if (like_cnt != that.like_cnt) return false;
        if (level != that.level) return false;
        if (post_user_id != that.post_user_id) return false;
        if (block_id != that.block_id) return false;
        if (!comment.equals(that.comment)) return false;
        if (!record_hash.equals(that.record_hash)) return false;
        if (!content.equals(that.content)) return false;
        if (!user.equals(that.user)) return false;
        if (isFollowed != that.isFollowed) return false;
        return images.equals(that.images);
    }

    @Override
    public int hashCode() {
        // Uses the same field set as equals so that equal replies hash alike; the same five
        // reference fields must be non-null.
        int result = comment.hashCode();
        result = 31 * result + user_id;
        result = 31 * result + is_like;
        result = 31 * result + (int) (record_len ^ (record_len >>> 32));
        result = 31 * result + record_hash.hashCode();
        result = 31 * result + content.hashCode();
        result = 31 * result + IsNull;
        result = 31 * result + (int) (create_time ^ (create_time >>> 32));
        result = 31 * result + reply_id;
        result = 31 * result + comment_cnt;
        result = 31 * result + user.hashCode();
        result = 31 * result + like_cnt;
        result = 31 * result + level;
        result = 31 * result + images.hashCode();
        result = 31 * result + post_user_id;
        result = 31 * result + block_id;
        result = 31 * result + isFollowed;
        return result;
    }


    /**
     * A recording takes priority, so a reply with both a hash and images is TYPE_COMMENT_RECORD.
     * An empty or null image list falls through to TYPE_COMMENT_WORD.
     */
    public int getViewType() {
        if (!TextUtils.isEmpty(record_hash)) {
            return TYPE_COMMENT_RECORD;
        }
        if (getImages() != null && getImages().size() > 0) {
            return TYPE_COMMENT_PICS;
        }

        return TYPE_COMMENT_WORD;
    }
}
