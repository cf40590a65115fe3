package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one kind that arrived while the user was away: the unread count, the time of
 * the newest one and the newest messages themselves.
 */
public class SVOfflineMsgEntity {
    public int count;
    public long latest_time;
    private List<MsgContentEntity> items;

    public List<MsgContentEntity> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Merges newer messages of the same kind in front of these. With addCount their count is
     * added to the unread count; with distinctSender a sender already listed is not listed again.
     */
    public void update(boolean addCount, boolean distinctSender, SVOfflineMsgEntity other) {
        if (other == null) {
            return;
        }
        if (addCount) {
            count += other.count;
        }
        latest_time = Math.max(latest_time, other.latest_time);
        List<MsgContentEntity> merged = new ArrayList<>();
        for (MsgContentEntity entity : other.getItems()) {
            if (entity != null && (!distinctSender || !containsSender(merged, entity.nick_name))) {
                merged.add(entity);
            }
        }
        for (MsgContentEntity entity : getItems()) {
            if (entity != null && (!distinctSender || !containsSender(merged, entity.nick_name))) {
                merged.add(entity);
            }
        }
        items = merged;
    }

    private static boolean containsSender(List<MsgContentEntity> list, String nickName) {
        for (MsgContentEntity entity : list) {
            if (TextUtils.equals(entity.nick_name, nickName)) {
                return true;
            }
        }
        return false;
    }
}
