/*
 * Holds a topic's id, title, mark, participant count and audio list, and carries them across
 * Android Parcel boundaries. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The class also
 * implements ImageMarker without adding members for it.
 */
package com.zaltatro.fanxing.shortvideo.topic.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.util.List;

public class VideoTopicExtraInfoEntity implements Parcelable, ImageMarker {

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Creator<VideoTopicExtraInfoEntity> CREATOR= new Creator<VideoTopicExtraInfoEntity>() {
        @Override
        public VideoTopicExtraInfoEntity createFromParcel(Parcel source) {
            return new VideoTopicExtraInfoEntity(source);
        }

        @Override
        public VideoTopicExtraInfoEntity[] newArray(int size) {
            return new VideoTopicExtraInfoEntity[size];
        }
    };

    private String id="";
    private String title ="";
    private String mark ="";
    private int participants;
    private List<TopicEntity.AudioInfo> audioInfoList ;

    /**
     * Reads must keep the exact order of writeToParcel: three strings, an int, then the typed
     * list. Swapping two reads would silently shift values between fields. The empty-string field
     * defaults are overwritten here, so a null written by the sender comes back as null.
     */
    protected VideoTopicExtraInfoEntity(Parcel parcel){
        id =parcel.readString();
        title =parcel.readString();
        mark =parcel.readString();
        participants= parcel.readInt();
        // A null list was written by writeTypedList as a marker that createTypedArrayList turns
        // back into null, not into an empty list.
        this.audioInfoList=parcel.createTypedArrayList(TopicEntity.AudioInfo.CREATOR);
    }

    public VideoTopicExtraInfoEntity(String id, String title, String mark, int participants, List<TopicEntity.AudioInfo> audioInfoList) {
        this.id = id;
        this.title = title;
        this.mark = mark;
        this.participants = participants;
        this.audioInfoList = audioInfoList;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMark() {
        return mark;
    }

    public int getParticipants() {
        return participants;
    }

    public List<TopicEntity.AudioInfo> getAudioInfoList() {
        return audioInfoList;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(mark);
        parcel.writeInt(participants);
        parcel.writeTypedList(audioInfoList);
    }
}
