/*
 * Holds one song match from the recognition reply and carries it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same five strings in the same
 * order. score and cover are not part of the parcel.
 */
package com.zaltatro.shortvideoapp.module.distinguishsong;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class TrackSongEntity implements Parcelable, ImageMarker {
	public String scid;
	public String songname;
	public String hash_128;
	public String singername;
	public float score;
	public String cover;
	public String albumAudioId;

	public static final Creator<TrackSongEntity> CREATOR = new Creator<TrackSongEntity>() {
		@Override
		public TrackSongEntity createFromParcel(Parcel source) {
			return new TrackSongEntity(source);
		}

		@Override
		public TrackSongEntity[] newArray(int size) {
			return new TrackSongEntity[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor exactly. A new field has to be written and
		// read at the same position in both.
		dest.writeString(this.scid);
		dest.writeString(this.songname);
		dest.writeString(this.hash_128);
		dest.writeString(this.singername);
		dest.writeString(this.albumAudioId);
	}

	public TrackSongEntity() {
	}

	protected TrackSongEntity(Parcel in) {
		this.scid = in.readString();
		this.songname = in.readString();
		this.hash_128 = in.readString();
		this.singername = in.readString();
        this.albumAudioId = in.readString();
	}
}
