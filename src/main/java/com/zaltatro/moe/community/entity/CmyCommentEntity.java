/*
 * Holds one comment on a post, with Gson field names for the sender and receiver ids, nicknames,
 * content, timestamp and flags. The level string from JSON is parsed into a whole number by
 * getBigLevel, and getIdentity copies that number into the identity object each time it is read. A
 * missing avatar is replaced by a default image URL on read. equals and hashCode cover the ids,
 * flags, timestamp and text fields and leave out level, identity, pendant and status.
 */
package com.zaltatro.moe.community.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.moe.user.IdentityEntity;
import com.zaltatro.moe.utils.AppConstants;

import java.io.Serializable;

public class CmyCommentEntity implements Serializable {

    private IdentityEntity identity;
    /**
     * Kept as the raw JSON string and turned into a number only by getBigLevel.
     */
    @SerializedName("from_user_level")
    private String level;

    /**
     * Stays -1 unless the JSON or a setter supplies a value.
     */
    @SerializedName("from_used_pendant")
    private int usedPendant = -1;

    public int getUsedPendant() {
        return usedPendant;
    }

    public void setUsedPendant(int usedPendant) {
        this.usedPendant = usedPendant;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Keeps the integer part of the numeric level: "3.7" gives 3. Empty or null gives -1, and
     * "abc" prints a stack trace and also gives -1. Double.intValue truncates toward zero.
     */
    public int getBigLevel() {
        if (TextUtils.isEmpty(level))
            return -1;
        Double doubleLevel = null;
        try {
            doubleLevel = Double.parseDouble(level);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return doubleLevel != null ? doubleLevel.intValue() : -1;
    }

    /**
     * Writes the current big level into identity on every call, so identity follows later changes
     * to level; a null identity is returned without change.
     */
    public IdentityEntity getIdentity() {
        if (identity != null) {
            identity.setBigLevel(getBigLevel());
        }

        return identity;
    }

    public void setIdentity(IdentityEntity identity) {
        this.identity = identity;
    }

    private int Status;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * Gson matches these fields by their own names because they have no SerializedName annotation.
     */
    private long timestamp;
    private int comment_id;
    private int is_post_user;
    private String to_nickname;
    private int to_user_id;
    private int from_is_sv;
    private String from_avatar;
    private String content;
    private String from_nickname;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getIs_post_user() {
        return is_post_user;
    }

    public void setIs_post_user(int is_post_user) {
        this.is_post_user = is_post_user;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    public int getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(int to_user_id) {
        this.to_user_id = to_user_id;
    }

    public int getFrom_is_sv() {
        return from_is_sv;
    }

    public void setFrom_is_sv(int from_is_sv) {
        this.from_is_sv = from_is_sv;
    }

    /**
     * Falls back to AppConstants.DEFAULT_IMAGE_URL_2 when the avatar is null or empty. equals and
     * hashCode use the raw field, so a null avatar and the default URL do not compare equal.
     */
    public String getFrom_avatar() {
        return TextUtils.isEmpty(from_avatar) ?
                AppConstants.DEFAULT_IMAGE_URL_2 : from_avatar;
    }

    public void setFrom_avatar(String from_avatar) {
        this.from_avatar = from_avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom_nickname() {
        return from_nickname;
    }

    public void setFrom_nickname(String from_nickname) {
        this.from_nickname = from_nickname;
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    private int from_user_id;

    public int getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(int from_user_id) {
        this.from_user_id = from_user_id;
    }


    /**
     * Compares ids, flags, timestamp and the four strings. Level, identity, usedPendant and Status
     * are left out. It expects content and from_nickname to be non-null on both objects;
     * to_nickname and from_avatar may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CmyCommentEntity that = (CmyCommentEntity) o;

        if (comment_id != that.comment_id) return false;
        if (from_user_id != that.from_user_id) return false;
        if (is_post_user != that.is_post_user) return false;
        if (to_user_id != that.to_user_id) return false;
        if (from_is_sv != that.from_is_sv) return false;
        if (timestamp != that.timestamp) return false;
        if (!content.equals(that.content)) return false;
        if (!from_nickname.equals(that.from_nickname)) return false;
        if (!TextUtils.equals(to_nickname, that.to_nickname)) return false;
        return TextUtils.equals(from_avatar, that.from_avatar);
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, each step multiplied by 31, so objects that are
        // equal get the same hash.
        int result = content.hashCode();
        result = 31 * result + from_nickname.hashCode();
        result = 31 * result + comment_id;
        result = 31 * result + from_user_id;
        result = 31 * result + is_post_user;
        result = 31 * result + (to_nickname != null ? to_nickname.hashCode() : 0);
        result = 31 * result + to_user_id;
        result = 31 * result + from_is_sv;
        result = 31 * result + (from_avatar != null ? from_avatar.hashCode() : 0);
        // Folds the high and low 32 bits of the timestamp into one int, in the same way as
        // Long.hashCode.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }
}
