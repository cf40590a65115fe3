/*
 * Holds what is published for one lv video: an id, a song id, a hash and an ordered list of clip
 * items, each with a video id, sequence number and duration. It can be passed through a Parcel.
 * LvPublishRequest also turns it into JSON, so its public field names become the JSON keys.
 */
package com.zaltatro.svmontage.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.util.List;

public class SMLvVideoBody implements Parcelable, ImageMarker {
    public String mixsongid;
    public long lvid;
    public String hash;

    public List<SMLvItem> items;

    public SMLvVideoBody() {

    }

    /**
     * Describes one clip in the montage. seq gives its place in the list and seq_duration gives
     * its length.
     */
    public static class SMLvItem implements Parcelable ,ImageMarker{
        public String video_id;
        public int seq;
        public long seq_duration;

        public SMLvItem() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Write order is video_id, seq, then seq_duration, and the Parcel constructor reads
            // them in that same order; reordering only one side would shift every value.
            parcel.writeString(this.video_id);
            parcel.writeInt(this.seq);
            parcel.writeLong(this.seq_duration);
        }

        protected SMLvItem(Parcel parcel) {
            this.video_id = parcel.readString();
            this.seq = parcel.readInt();
            this.seq_duration = parcel.readLong();
        }


        public static final Creator<SMLvItem> CREATOR = new Creator<SMLvItem>()
        {
            public SMLvItem createFromParcel(Parcel parcel)
            {
                return new SMLvItem(parcel);
            }

            public SMLvItem[] newArray(int i)
            {
                return new SMLvItem[i];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parcel order (lvid, mixsongid, hash, items) does not follow the field order, and it
        // must match the read order in the Parcel constructor below.
        parcel.writeLong(lvid);
        parcel.writeString(mixsongid);
        parcel.writeString(hash);
        parcel.writeTypedList(items);
    }



    protected SMLvVideoBody(Parcel parcel) {
        this.lvid = parcel.readLong();
        this.mixsongid = parcel.readString();
        this.hash = parcel.readString();
        // Each item is rebuilt through SMLvItem.CREATOR, which reads the layout that
        // SMLvItem.writeToParcel wrote.
        this.items = parcel.createTypedArrayList(SMLvItem.CREATOR);
    }


    public static final Creator<SMLvVideoBody> CREATOR = new Creator<SMLvVideoBody>()
    {
        public SMLvVideoBody createFromParcel(Parcel parcel)
        {
            return new SMLvVideoBody(parcel);
        }

        public SMLvVideoBody[] newArray(int i)
        {
            return new SMLvVideoBody[i];
        }
    };
}
