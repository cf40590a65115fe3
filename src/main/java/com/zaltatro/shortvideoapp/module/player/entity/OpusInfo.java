/*
 * Holds one video's server fields together with client-side play figures (playStartTime,
 * playDuration, replayCount) and UI flags, and carries them between components through a Parcel.
 * Derived getters choose what to show or play: the list cover, the H.265 or plain link, the share
 * text. updateInfo refreshes the server fields from another copy, and equality rests on id alone.
 * Two nested Parcelables hold share-reward data and a music preview; SvBizExtend also keeps static
 * pick state that its getShareType sets and its other static methods read.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.common.helper.HevcHelper;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.core.share.ShareTarget;
import com.zaltatro.shortvideo.widget.SvTxtSwitcher;
import com.zaltatro.shortvideoapp.module.player.share.VideoSourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One short video (opus) as the server sends it, fields named as its JSON; passed between
 * pages as a Parcelable.
 */
public class OpusInfo extends VideoSourceInfo implements Parcelable, ImageMarker {
    public String id;
    public String link;
    /**
     * When non-empty and HevcHelper allows H.265, getPlayUrl returns this instead of link.
     */
    public String hevc_link;
    public String cover;
    public String list_cover;
    public String gif;
    public String gif_cover;
    public String title;
    public String song;
    public String song_cover;
    public String hash;
    public String audio_id;
    public String user_audio_id;
    public String topic_id;
    public String topic_title;
    public String view_id;
    public String mark_link;
    public String water_filename;
    public String topCommentId;
    public String nick_name;
    public String img;
    public long kugou_id;
    /**
     * 0 is read as no known author by the comment rows' author check.
     */
    public long user_id;
    public int likes;
    public int views;
    public int time;
    public int status;
    public int lable_type;
    public int star_status;
    public int tme_status;
    public int super_status;
    public int kugou_status;
    public boolean following;
    public boolean isShowComment;
    /**
     * Travels through the Parcel but is not overwritten by updateInfo.
     */
    public boolean isShareDownloading;
    public boolean videoHaslike;
    /**
     * playStartTime, playDuration and replayCount change only through their setters here and are
     * never taken over by updateInfo.
     */
    public long playStartTime;
    public long playDuration;
    public int replayCount;
    /**
     * null means no share-reward data; isABShareMode, getShareTxt and SvBizExtend.getShareType all
     * test its presence.
     */
    public SvBizExtend biz_extend;
    public TingMusicPreview listen_play_preview;

    public OpusInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added in one place must
     * go to the same slot in the other, or every later field is read from the wrong bytes.
     * videoFrom and recommendId are inherited from VideoSourceInfo and sit between water_filename
     * and topCommentId.
     */
    protected OpusInfo(Parcel in) {
        id = in.readString();
        link = in.readString();
        hevc_link = in.readString();
        cover = in.readString();
        list_cover = in.readString();
        gif = in.readString();
        gif_cover = in.readString();
        title = in.readString();
        song = in.readString();
        song_cover = in.readString();
        hash = in.readString();
        audio_id = in.readString();
        user_audio_id = in.readString();
        topic_id = in.readString();
        topic_title = in.readString();
        view_id = in.readString();
        mark_link = in.readString();
        water_filename = in.readString();
        videoFrom = in.readString();
        recommendId = in.readString();
        topCommentId = in.readString();
        nick_name = in.readString();
        img = in.readString();
        kugou_id = in.readLong();
        user_id = in.readLong();
        likes = in.readInt();
        views = in.readInt();
        time = in.readInt();
        status = in.readInt();
        lable_type = in.readInt();
        star_status = in.readInt();
        tme_status = in.readInt();
        super_status = in.readInt();
        kugou_status = in.readInt();
        // Booleans travel as single bytes; any non-zero byte reads back as true.
        following = in.readByte() != 0;
        isShowComment = in.readByte() != 0;
        isShareDownloading = in.readByte() != 0;
        videoHaslike = in.readByte() != 0;
        playStartTime = in.readLong();
        playDuration = in.readLong();
        replayCount = in.readInt();
        // Either nested object may be null: writeParcelable writes a null marker that
        // readParcelable turns back into null.
        biz_extend = in.readParcelable(SvBizExtend.class.getClassLoader());
        listen_play_preview = in.readParcelable(TingMusicPreview.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(link);
        dest.writeString(hevc_link);
        dest.writeString(cover);
        dest.writeString(list_cover);
        dest.writeString(gif);
        dest.writeString(gif_cover);
        dest.writeString(title);
        dest.writeString(song);
        dest.writeString(song_cover);
        dest.writeString(hash);
        dest.writeString(audio_id);
        dest.writeString(user_audio_id);
        dest.writeString(topic_id);
        dest.writeString(topic_title);
        dest.writeString(view_id);
        dest.writeString(mark_link);
        dest.writeString(water_filename);
        dest.writeString(videoFrom);
        dest.writeString(recommendId);
        dest.writeString(topCommentId);
        dest.writeString(nick_name);
        dest.writeString(img);
        dest.writeLong(kugou_id);
        dest.writeLong(user_id);
        dest.writeInt(likes);
        dest.writeInt(views);
        dest.writeInt(time);
        dest.writeInt(status);
        dest.writeInt(lable_type);
        dest.writeInt(star_status);
        dest.writeInt(tme_status);
        dest.writeInt(super_status);
        dest.writeInt(kugou_status);
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeByte((byte) (isShowComment ? 1 : 0));
        dest.writeByte((byte) (isShareDownloading ? 1 : 0));
        dest.writeByte((byte) (videoHaslike ? 1 : 0));
        dest.writeLong(playStartTime);
        dest.writeLong(playDuration);
        dest.writeInt(replayCount);
        dest.writeParcelable(biz_extend, flags);
        dest.writeParcelable(listen_play_preview, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild an OpusInfo, or an array of them, from a
     * Parcel.
     */
    public static final Creator<OpusInfo> CREATOR = new Creator<OpusInfo>() {
        @Override
        public OpusInfo createFromParcel(Parcel in) {
            return new OpusInfo(in);
        }

        @Override
        public OpusInfo[] newArray(int size) {
            return new OpusInfo[size];
        }
    };


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getSong() {
        return song;
    }

    public String getSong_cover() {
        return song_cover;
    }

    public String getAudio_id() {
        return audio_id;
    }

    public String getUser_audio_id() {
        return user_audio_id;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public String getTopic_title() {
        return topic_title;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getImg() {
        return img;
    }

    public long getKugou_id() {
        return kugou_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public int getViews() {
        return views;
    }

    public int getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public int getLable_type() {
        return lable_type;
    }

    public int getStar_status() {
        return star_status;
    }

    public int getTme_status() {
        return tme_status;
    }

    public int getSuper_status() {
        return super_status;
    }

    public int getKugou_status() {
        return kugou_status;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public String getGif_cover() {
        return gif_cover;
    }

    /** The cover shown in lists: the list cover when the server gives one, else the video cover. */
    public String getListShowCover() {
        // Empty and null both fall back: list_cover "" with cover "c.jpg" gives "c.jpg".
        return TextUtils.isEmpty(list_cover) ? cover : list_cover;
    }

    /** The cover shown while the player loads. */
    public String getPlayCover() {
        return cover;
    }

    /** H.265 is played when the opus has such a link and this device is not blacklisted for it. */
    public boolean isHevcSupport() {
        return !TextUtils.isEmpty(hevc_link) && HevcHelper.isHevcAllowed();
    }

    public String getPlayUrl() {
        // With hevc_link null the plain link is returned even on a device that allows H.265.
        return isHevcSupport() ? hevc_link : link;
    }

    /** The link of the watermarked copy used for downloads and shares. */
    public String getMarkLink() {
        return mark_link;
    }

    public void setMarkLink(String markLink) {
        this.mark_link = markLink;
    }

    /** An opus takes part in the share-reward (AB share) mode when the server sends its biz_extend. */
    public boolean isABShareMode() {
        // Presence alone decides, so an opus whose share_type is 0 still counts.
        return biz_extend != null;
    }

    public String getShareTxt() {
        // null without biz_extend, and also when the server sent no share_txt.
        return biz_extend == null ? null : biz_extend.share_txt;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public long getPlayStartTime() {
        return playStartTime;
    }

    public void setPlayStartTime(long playStartTime) {
        this.playStartTime = playStartTime;
    }

    public long getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    public int getReplayCount() {
        return replayCount;
    }

    public void setReplayCount(int replayCount) {
        this.replayCount = replayCount;
    }

    /** Takes the server's fields of another copy of an opus, such as an entry of a works list. */
    public void updateInfo(OpusInfo info) {
        // A null argument leaves this opus unchanged.
        if (info == null) {
            return;
        }
        // id is overwritten too, so equals and hashCode of this object can change; an opus stored
        // in a hash set or as a map key can no longer be found there after its id changes.
        id = info.id;
        link = info.link;
        hevc_link = info.hevc_link;
        cover = info.cover;
        list_cover = info.list_cover;
        gif = info.gif;
        gif_cover = info.gif_cover;
        title = info.title;
        song = info.song;
        song_cover = info.song_cover;
        hash = info.hash;
        audio_id = info.audio_id;
        user_audio_id = info.user_audio_id;
        topic_id = info.topic_id;
        topic_title = info.topic_title;
        view_id = info.view_id;
        mark_link = info.mark_link;
        water_filename = info.water_filename;
        videoFrom = info.videoFrom;
        recommendId = info.recommendId;
        topCommentId = info.topCommentId;
        nick_name = info.nick_name;
        img = info.img;
        kugou_id = info.kugou_id;
        user_id = info.user_id;
        likes = info.likes;
        views = info.views;
        time = info.time;
        status = info.status;
        lable_type = info.lable_type;
        star_status = info.star_status;
        tme_status = info.tme_status;
        super_status = info.super_status;
        kugou_status = info.kugou_status;
        // isShowComment, isShareDownloading and the play figures are not copied, so this object's
        // local flags and statistics survive the refresh.
        following = info.following;
        videoHaslike = info.videoHaslike;
        // The nested objects are shared by reference, so both opus then point to the same
        // biz_extend and listen_play_preview.
        biz_extend = info.biz_extend;
        listen_play_preview = info.listen_play_preview;
    }

    /** Opus are the same when their ids are. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OpusInfo)) return false;
        // Two distinct objects with null ids are never equal, and any subclass instance with the
        // same id is equal to this one.
        return id != null && id.equals(((OpusInfo) o).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Share-reward data of an opus. share_type: 0 none, 1 share for more views, 2 share for a
     * VIP lottery; pick: the share target types that earn the reward.
     */
    public static class SvBizExtend implements Parcelable {
        /** The picked targets of the opus last read by getShareType. */
        private static List<Integer> sPick = new ArrayList<>();

        public int share_type;
        public String share_txt;
        public int share_reward_count;
        public List<String> share_award_list;
        /**
         * Target types compared against ShareTarget.getItemType by isPick; may be null when the
         * server or a Parcel gives none.
         */
        public List<Integer> pick;

        public SvBizExtend() {
        }

        protected SvBizExtend(Parcel in) {
            share_type = in.readInt();
            share_txt = in.readString();
            share_reward_count = in.readInt();
            share_award_list = in.createStringArrayList();
            // readArrayList with the Integer class loader pairs with writeList below; a null list
            // comes back as null.
            pick = in.readArrayList(Integer.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(share_type);
            dest.writeString(share_txt);
            dest.writeInt(share_reward_count);
            dest.writeStringList(share_award_list);
            dest.writeList(pick);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SvBizExtend> CREATOR = new Creator<SvBizExtend>() {
            @Override
            public SvBizExtend createFromParcel(Parcel in) {
                return new SvBizExtend(in);
            }

            @Override
            public SvBizExtend[] newArray(int size) {
                return new SvBizExtend[size];
            }
        };


        /** Reads the reward type of the opus (0 without reward data) and keeps its picked targets. */
        public static int getShareType(OpusInfo opusInfo) {
            // sPick is reset to an empty list so a later isPick cannot answer with the targets of
            // a previous opus.
            if (opusInfo == null || opusInfo.biz_extend == null) {
                sPick = new ArrayList<>();
                return 0;
            }
            List<Integer> pick = opusInfo.biz_extend.pick;
            // Keeps the opus's own list object rather than a copy, so changes to that pick list
            // show in isPick until the next getShareType call.
            sPick = pick == null ? new ArrayList<Integer>() : pick;
            return opusInfo.biz_extend.share_type;
        }

        /**
         * Answers for the opus last passed to getShareType, so that call must come first. Example:
         * pick [1, 3] gives true for 3 and false for 2; before any call sPick is empty and every
         * answer is false.
         */
        public static boolean isPick(int shareTarget) {
            return sPick.contains(shareTarget);
        }

        public static List<ShareTarget> getPickedShareItems(List<ShareTarget> targets) {
            List<ShareTarget> picked = new ArrayList<>();
            // Keeps the input order; a null targets list yields an empty list.
            if (targets != null) {
                for (ShareTarget target : targets) {
                    if (isPick(target.getItemType())) {
                        picked.add(target);
                    }
                }
            }
            return picked;
        }

        /** The award lines shown by the switcher of the share panel. */
        public static List<SvTxtSwitcher.TextProvider> getShareAwardList(OpusInfo opusInfo) {
            List<SvTxtSwitcher.TextProvider> list = new ArrayList<>();
            if (opusInfo != null && opusInfo.biz_extend != null && opusInfo.biz_extend.share_award_list != null) {
                // Each provider captures its own loop value, so the switcher gets the lines in
                // list order; a null entry yields null text.
                for (final String text : opusInfo.biz_extend.share_award_list) {
                    list.add(new SvTxtSwitcher.TextProvider() {
                        @Override
                        public String getText() {
                            return text;
                        }
                    });
                }
            }
            return list;
        }
    }

    /** The music preview of a music-style opus. */
    public static class TingMusicPreview implements Parcelable {
        public String hash;
        public String songname;
        public String singer;
        public long start_offset;
        /** 1 when the song has a preview to play in music mode. */
        public int is_preview;

        public TingMusicPreview() {
        }

        /**
         * Same field order as writeToParcel below; the two must change together.
         */
        protected TingMusicPreview(Parcel in) {
            hash = in.readString();
            songname = in.readString();
            singer = in.readString();
            start_offset = in.readLong();
            is_preview = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(hash);
            dest.writeString(songname);
            dest.writeString(singer);
            dest.writeLong(start_offset);
            dest.writeInt(is_preview);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable needs this static CREATOR to rebuild a TingMusicPreview from a Parcel.
         */
        public static final Creator<TingMusicPreview> CREATOR = new Creator<TingMusicPreview>() {
            @Override
            public TingMusicPreview createFromParcel(Parcel in) {
                return new TingMusicPreview(in);
            }

            @Override
            public TingMusicPreview[] newArray(int size) {
                return new TingMusicPreview[size];
            }
        };

    }
}
