/*
 * Parcelable pairing of one audio entity with its list of slices, so that both travel through a
 * Parcel together. The Parcel constructor reads the two fields in the order writeToParcel writes
 * them, and rebuilds the slices into a new ArrayList using the slice class's loader.
 */
package com.zaltatro.shortvideoapp.module.fromting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;

import java.util.ArrayList;
import java.util.List;

public class SvChoseAudioEntity implements Parcelable, ImageMarker {
    public AudioEntity mAudioEntity;
    public List<AudioSegementEntity> mAudioSegements;

    public SvChoseAudioEntity(AudioEntity audioEntity, List<AudioSegementEntity> audioSegements) {
        mAudioEntity = audioEntity;
        mAudioSegements = audioSegements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor, so adding a field
        // means changing both.
        dest.writeParcelable(mAudioEntity, flags);
        dest.writeList(mAudioSegements);
    }

    protected SvChoseAudioEntity(Parcel in) {
        mAudioEntity = in.readParcelable(AudioEntity.class.getClassLoader());
        mAudioSegements = new ArrayList<AudioSegementEntity>();
        in.readList(mAudioSegements,AudioSegementEntity.class.getClassLoader());
    }

    public static final Creator<SvChoseAudioEntity> CREATOR = new Creator<SvChoseAudioEntity>() {
        @Override
        public SvChoseAudioEntity createFromParcel(Parcel source) {
            return new SvChoseAudioEntity(source);
        }

        @Override
        public SvChoseAudioEntity[] newArray(int size) {
            return new SvChoseAudioEntity[size];
        }
    };
}
