package com.zaltatro.fanxing.shortvideo.draft.entity;

import android.text.TextUtils;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

/**
 * A saved, unfinished session of a user, stored as JSON in a .draft file in the session's
 * folder. Two drafts are the same draft when they hold the same session.
 */
public class VideoDraft {
    private RecordSession session;
    private long userId;
    private String coverPath;
    /** The .draft file, once written. */
    private String path;
    private long createTime;

    public RecordSession getSession() {
        return session;
    }

    public void setSession(RecordSession session) {
        this.session = session;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    private String sessionId() {
        return session != null ? session.getSessionId() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoDraft)) {
            return false;
        }
        String id = sessionId();
        return id != null && TextUtils.equals(id, ((VideoDraft) o).sessionId());
    }

    @Override
    public int hashCode() {
        String id = sessionId();
        return id != null ? id.hashCode() : 0;
    }
}
