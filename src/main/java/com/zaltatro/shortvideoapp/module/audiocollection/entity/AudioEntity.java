/*
 * Describes one piece of music for recording and editing: server fields, local paths and
 * per-session playback flags in one mutable object. It crosses Android components as a Parcelable,
 * writing and reading every non-transient field in one fixed order, booleans as single bytes and
 * the accompaniment and media entities as nested parcelables. from builds one from a clipped local
 * file, and copyRecordAudioEntity merges non-empty values from a record answer.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;

import java.util.List;

/**
 * A piece of music to record or edit with, fields named as the server's JSON; times in
 * milliseconds except start_offset/end_offset (seconds).
 */
public class AudioEntity implements Parcelable, ImageMarker, Cloneable {
    public int audio_id;
    public String hash;
    public String user_audio_id;
    public int is_user_audio;
    public String audio_name;
    public String song_name;
    public String author_name;
    public String nick_name;
    public String cover;
    public String img;
    public String path;
    public String filename;
    public String lyricPath;
    public int lyricAdjustMs;
    /**
     * Kept as text; from() fills it with the clip's duration.
     */
    public String duration;
    public String user_audio_duration;
    public int playDurationMs;
    /**
     * start and end bound the part to play from the song's start; copyRecordAudioEntity takes a
     * new pair only when its end is after its start.
     */
    public int start;
    public int end;
    public int mPartStart;
    public int mPartEnd;
    public float start_offset;
    public float end_offset;
    public String albumAudioId;
    public String album_audio_id;
    public String beats;
    public String dbeats;
    public String chords;
    public String tonality;
    public int bpm_type;
    public int beatType;
    public int audio_type;
    public int audioFileType;
    public int videos;
    public int forbidUpload;
    public int appealing;
    public int needWarn;
    public String h5Source;
    public boolean is_part;
    public boolean is_replace;
    public boolean isPlaying;
    public boolean fromReplaceAudio;
    public boolean downloadMatrialInRecordPage;
    public boolean isBeatPointTab;
    public boolean highPointCriclePlay;
    /**
     * Both are true for a new entity; the Parcel constructor overwrites them with the values sent.
     */
    public boolean enableDownloadAccompany = true;
    public boolean enableDownloadAudioLyric = true;
    /** Set once the audio has been downloaded for listening; not sent on. */
    public transient boolean audition;
    public AccompanyInfoEntity accompanyInfo;
    public SvUgcMediaEntity mUgcMediaEntity;

    public AudioEntity() {
    }

    /**
     * Must read exactly in writeToParcel's order and types: one field moved or retyped on one side
     * shifts every later read.
     */
    protected AudioEntity(Parcel in) {
        audio_id = in.readInt();
        hash = in.readString();
        user_audio_id = in.readString();
        is_user_audio = in.readInt();
        audio_name = in.readString();
        song_name = in.readString();
        author_name = in.readString();
        nick_name = in.readString();
        cover = in.readString();
        img = in.readString();
        path = in.readString();
        filename = in.readString();
        lyricPath = in.readString();
        lyricAdjustMs = in.readInt();
        duration = in.readString();
        user_audio_duration = in.readString();
        playDurationMs = in.readInt();
        start = in.readInt();
        end = in.readInt();
        mPartStart = in.readInt();
        mPartEnd = in.readInt();
        start_offset = in.readFloat();
        end_offset = in.readFloat();
        albumAudioId = in.readString();
        album_audio_id = in.readString();
        beats = in.readString();
        dbeats = in.readString();
        chords = in.readString();
        tonality = in.readString();
        bpm_type = in.readInt();
        beatType = in.readInt();
        audio_type = in.readInt();
        audioFileType = in.readInt();
        videos = in.readInt();
        forbidUpload = in.readInt();
        appealing = in.readInt();
        needWarn = in.readInt();
        h5Source = in.readString();
        // One byte per boolean, nonzero meaning true.
        is_part = in.readByte() != 0;
        is_replace = in.readByte() != 0;
        isPlaying = in.readByte() != 0;
        fromReplaceAudio = in.readByte() != 0;
        downloadMatrialInRecordPage = in.readByte() != 0;
        isBeatPointTab = in.readByte() != 0;
        highPointCriclePlay = in.readByte() != 0;
        enableDownloadAccompany = in.readByte() != 0;
        enableDownloadAudioLyric = in.readByte() != 0;
        // Each nested parcelable is read with its own class loader, which can find app classes
        // that the default loader may not.
        accompanyInfo = in.readParcelable(AccompanyInfoEntity.class.getClassLoader());
        mUgcMediaEntity = in.readParcelable(SvUgcMediaEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(audio_id);
        dest.writeString(hash);
        dest.writeString(user_audio_id);
        dest.writeInt(is_user_audio);
        dest.writeString(audio_name);
        dest.writeString(song_name);
        dest.writeString(author_name);
        dest.writeString(nick_name);
        dest.writeString(cover);
        dest.writeString(img);
        dest.writeString(path);
        dest.writeString(filename);
        dest.writeString(lyricPath);
        dest.writeInt(lyricAdjustMs);
        dest.writeString(duration);
        dest.writeString(user_audio_duration);
        dest.writeInt(playDurationMs);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(mPartStart);
        dest.writeInt(mPartEnd);
        dest.writeFloat(start_offset);
        dest.writeFloat(end_offset);
        dest.writeString(albumAudioId);
        dest.writeString(album_audio_id);
        dest.writeString(beats);
        dest.writeString(dbeats);
        dest.writeString(chords);
        dest.writeString(tonality);
        dest.writeInt(bpm_type);
        dest.writeInt(beatType);
        dest.writeInt(audio_type);
        dest.writeInt(audioFileType);
        dest.writeInt(videos);
        dest.writeInt(forbidUpload);
        dest.writeInt(appealing);
        dest.writeInt(needWarn);
        dest.writeString(h5Source);
        // Written as 1 or 0 to match the != 0 reads.
        dest.writeByte((byte) (is_part ? 1 : 0));
        dest.writeByte((byte) (is_replace ? 1 : 0));
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeByte((byte) (fromReplaceAudio ? 1 : 0));
        dest.writeByte((byte) (downloadMatrialInRecordPage ? 1 : 0));
        dest.writeByte((byte) (isBeatPointTab ? 1 : 0));
        dest.writeByte((byte) (highPointCriclePlay ? 1 : 0));
        dest.writeByte((byte) (enableDownloadAccompany ? 1 : 0));
        dest.writeByte((byte) (enableDownloadAudioLyric ? 1 : 0));
        // Null nested entities are allowed; writeParcelable records the null and the reader gets
        // null back.
        dest.writeParcelable(accompanyInfo, flags);
        dest.writeParcelable(mUgcMediaEntity, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors among the contents.
        return 0;
    }

    /**
     * Android finds this through the CREATOR field name when unparceling.
     */
    public static final Creator<AudioEntity> CREATOR = new Creator<AudioEntity>() {
        @Override
        public AudioEntity createFromParcel(Parcel in) {
            return new AudioEntity(in);
        }

        @Override
        public AudioEntity[] newArray(int size) {
            return new AudioEntity[size];
        }
    };


    /** Beat times per beat type, parsed once from beats/dbeats by BeatTimings; not sent on. */
    public transient SparseArray<List<Float>> mTypeBeats;

    /**
     * The audio cut from a local media file: the clipped file, named after the source, playing
     * from 0 for the clip's length.
     */
    public static AudioEntity from(SvUgcMediaEntity media) {
        AudioEntity audio = new AudioEntity();
        audio.mUgcMediaEntity = media;
        audio.path = media.getClippedPath();
        // MD5 of the clipped path, so the same clipped file always gets the same hash.
        audio.hash = CacheKeyUtils.md5(audio.path);
        audio.audio_name = media.mName;
        audio.author_name = media.mAuthor;
        audio.duration = media.mClipDuration;
        // The clip's length: with mClipStart 2000 and mClipEnd 17000 this is 15000, also the play
        // length, while start stays 0.
        audio.end = (int) (media.mClipEnd - media.mClipStart);
        audio.playDurationMs = audio.end;
        return audio;
    }

    /** Same-style music is the original sound of a user's video. */
    public boolean isSameStyle() {
        return is_user_audio == 1;
    }

    /** Only the climax part of the song is used. */
    public boolean isSingHigh() {
        return is_part;
    }

    public int getBpm_type() {
        return bpm_type;
    }

    /** Seconds into the song at which the beats start. */
    public float getBeatStartOffset() {
        return start_offset;
    }

    /** The file name of the download link without its extension, which is the file's hash. */
    public String getFilenameHash() {
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        // Keeps the part after the last slash, then drops the last extension: "a/b/abc.mp3" and
        // "a/b/abc" both give "abc"; a null or empty filename gives null.
        String name = filename.substring(filename.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 rather than >= 0 keeps a name that starts with its only dot whole: ".mp3" stays
        // ".mp3".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Takes the name, hash and window of the track from the record-play answer; empty values
     * leave this entity's own.
     */
    public void copyRecordAudioEntity(com.zaltatro.fanxing.shortvideo.entity.RecordAudioEntity audio) {
        // A null answer, or one without info, leaves the entity unchanged.
        if (audio == null || audio.info == null) {
            return;
        }
        if (!TextUtils.isEmpty(audio.info.audio_name)) {
            audio_name = audio.info.audio_name;
        }
        if (!TextUtils.isEmpty(audio.info.hash)) {
            hash = audio.info.hash;
        }
        // The pair moves only together: start 3000, end 1000 is ignored, and so is 0, 0.
        if (audio.info.end > audio.info.start) {
            start = audio.info.start;
            end = audio.info.end;
        }
    }

    /** A shallow copy, or null when it can't be made. */
    @Override
    public Object clone() {
        try {
            // Object.clone copies every field as is, so both copies share the same strings, nested
            // entities and beat cache.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; the null return only satisfies
            // the checked exception.
            return null;
        }
    }
}
