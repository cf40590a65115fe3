/*
 * Parcelable bundle of a song's identity, paths, theme and picked clip range. Most string fields
 * start as empty strings rather than null, while videoPath and slice_id start as null. The Parcel
 * constructor reads the fields in the exact order that writeToParcel writes them, so both must
 * change together.
 */
package com.zaltatro.shortvideoapp.module.fromting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.base.AppPaths;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.io.File;
import java.util.UUID;

/***
 * 短视频传递歌曲参数给UGC的实体
 */
public class SvUgcFromTingEntity implements Parcelable, ImageMarker {

    //歌名
    public String displayname = "";
    //歌曲id
    public long mixid;
    //歌曲hash
    public String hash = "";
    //歌曲专辑图
    public String musicCover = "";
    //歌曲路径
    public String srcMusicPath = "";
    public String musicPathForSv = "";
    //歌词路径
    public String lyricPath = "";
    //主题
    public String theme_name = "";
    public long theme_id;

    public String videoPath;

    public String slice_id;
    public int pickStart;
    public int pickEnd;
    public int duration ;

    //歌词的偏移量
    public int lyricOffset;


    public boolean isEncryMusic;


    public SvUgcFromTingEntity(){

    }

    protected SvUgcFromTingEntity(Parcel in) {
        displayname = in.readString();
        mixid = in.readLong();
        hash = in.readString();
        musicCover = in.readString();
        srcMusicPath = in.readString();
        musicPathForSv = in.readString();
        lyricPath = in.readString();
        theme_name = in.readString();
        theme_id = in.readLong();
        videoPath = in.readString();
        slice_id = in.readString();
        pickStart = in.readInt();
        pickEnd = in.readInt();
        duration = in.readInt();
        lyricOffset = in.readInt();
        isEncryMusic = in.readInt() == 1 ? true:false;
    }

    /**
     * Builds a fresh cache path named by a random UUID with the .m4a extension, creating the cache
     * directory if it is absent; the file itself is not created.
     */
    private String initM4aForSv(){
        String uuid = UUID.randomUUID().toString();
        String m4a = uuid + ".m4a";
        File file = new File(AppPaths.CACHE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is appended straight to AppPaths.CACHE_DIR with no separator added.
        return AppPaths.CACHE_DIR + m4a;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayname);
        dest.writeLong(mixid);
        dest.writeString(hash);
        dest.writeString(musicCover);
        dest.writeString(srcMusicPath);
        dest.writeString(musicPathForSv);
        dest.writeString(lyricPath);
        dest.writeString(theme_name);
        dest.writeLong(theme_id);
        dest.writeString(videoPath);
        dest.writeString(slice_id);
        dest.writeInt(pickStart);
        dest.writeInt(pickEnd);
        dest.writeInt(duration);
        dest.writeInt(lyricOffset);
        dest.writeByte((byte) (isEncryMusic ? 1 : 0));
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<SvUgcFromTingEntity> CREATOR = new Creator<SvUgcFromTingEntity>() {
        @Override
        public SvUgcFromTingEntity createFromParcel(Parcel in) {
            return new SvUgcFromTingEntity(in);
        }

        @Override
        public SvUgcFromTingEntity[] newArray(int size) {
            return new SvUgcFromTingEntity[size];
        }
    };
}
