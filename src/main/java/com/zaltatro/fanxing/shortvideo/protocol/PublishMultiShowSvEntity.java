/*
 * Copies a RecordSession into flat public fields through the static from factory. Booleans become
 * 0 or 1. Optional parts (music, topic, named users and the joined video) are filled only when the
 * session has them; otherwise they keep Java defaults, null or 0.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of a publish (video/save): the uploaded video and cover, what the user wrote and chose
 * on the publish page, the music, the topic, the users named, and for a costar the video joined.
 * Serialized with its field names as they are.
 */
public class PublishMultiShowSvEntity {
    public String title;
    public String link;
    public String cover;
    public String costar_link;
    public long duration;
    public int width;
    public int height;
    public int origin;
    public int edit_type;
    public int audio_id;
    public String hash;
    public String audio_name;
    public int is_part;
    public int is_replace;
    public String topic_id;
    public String cover_text;
    public List<Long> at_users;
    public int allow_costar;
    public String parent_video_id;
    public int song_flag;
    public int ocr_flag;
    public int sync_kg;

    public static PublishMultiShowSvEntity from(RecordSession session) {
        PublishMultiShowSvEntity e = new PublishMultiShowSvEntity();
        e.title = session.getVideoTitle();
        e.link = session.getVideoFileUrl();
        e.cover = session.getFirstCoverUrl();
        e.costar_link = session.getCostarFileUrl();
        e.duration = session.getVideoDuration();
        e.width = session.getVideoWidth();
        e.height = session.getVideoHeight();
        e.origin = session.getOrigin();
        e.edit_type = session.getEditType();
        // Without music, audio_id stays 0 and hash and audio_name stay null.
        if (session.hasMusic()) {
            e.audio_id = session.getAudioId();
            e.hash = session.getAudioHash();
            e.audio_name = session.getAudioName();
        }
        e.is_part = session.isPartAudio() ? 1 : 0;
        e.is_replace = session.isReplaceAudio() ? 1 : 0;
        // A null topic leaves topic_id null rather than failing.
        if (session.getTopicInfo() != null) {
            e.topic_id = session.getTopicInfo().getId();
        }
        e.cover_text = session.getCoverText();
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users = session.getAtUsers();
        // A null or empty list leaves at_users null, not an empty list.
        if (users != null && !users.isEmpty()) {
            e.at_users = new ArrayList<>();
            for (SVMineFansFollowListEntity.SVMineFansFollowEntity user : users) {
                // Only each user's user_id is kept, e.g. two named users give a list of their two
                // ids in the session's order.
                e.at_users.add(user.user_id);
            }
        }
        e.allow_costar = session.isAllowCostar() ? 1 : 0;
        // parent_video_id is set only in multi-show mode with multi-show data present; a normal
        // publish leaves it null.
        if (session.isMultiShowMode() && session.getSVMultiShowData() != null) {
            e.parent_video_id = session.getSVMultiShowData().parent_video_id;
        }
        e.song_flag = session.getSongFlag();
        // ocr_flag and mSyncKg are read straight from the session's fields, not through getters.
        e.ocr_flag = session.ocr_flag;
        e.sync_kg = session.mSyncKg ? 1 : 0;
        return e;
    }
}
