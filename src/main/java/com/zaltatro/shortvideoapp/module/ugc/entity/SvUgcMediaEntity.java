/*
 * Holds one media item the user picked (video, audio or image), with its clip range and cover, and
 * carries it between Android components as a Parcelable. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so a field added to one must be added at the same
 * place in the other. The cover URI and the clipped output path are each filled in lazily on first
 * request, then kept, and both travel in the parcel.
 */
package com.zaltatro.shortvideoapp.module.ugc.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

public class SvUgcMediaEntity implements Parcelable, ImageMarker {
    /**
     * Rebuilds instances through the parcel constructor; Android finds this static field by its
     * exact name when unparceling.
     */
    public static final Creator<SvUgcMediaEntity> CREATOR = new Creator<SvUgcMediaEntity>() {
        @Override
        public SvUgcMediaEntity createFromParcel(Parcel source) {
            return new SvUgcMediaEntity(source);
        }

        @Override
        public SvUgcMediaEntity[] newArray(int size) {
            return new SvUgcMediaEntity[size];
        }
    };
    public String mName;//文件名
    public String mPath;//文件路径
    public String mAuthor;//作者
    public int mDuration;//文件时长
    public int mId;
    public long mSize;//文件大小
    public long mDate;
    public int type;//1表示视频, 2表示音频，3表示图片
    public long mClipStart;//裁剪开始时间
    public long mClipEnd;//裁剪结束时间
    public String mClipDuration;//裁剪后的时长
    public String mCoverPath = "";//封面
    /**
     * Built lazily by getCoverUri; transient keeps it out of Java serialization, but writeToParcel
     * still writes it, so it does travel in a parcel.
     */
    private transient Uri mCoverUri;
    /**
     * Output path for the clipped audio, made on the first getClippedPath call and reused
     * afterwards, including after parceling.
     */
    private String mClippedPath;

    public SvUgcMediaEntity() {
    }

    protected SvUgcMediaEntity(Parcel in) {
        this.mPath = in.readString();
        this.mName = in.readString();
        this.mDuration = in.readInt();
        this.mCoverPath = in.readString();
        this.mCoverUri = in.readParcelable(Uri.class.getClassLoader());
        this.mId = in.readInt();
        this.mSize = in.readLong();
        this.mDate = in.readLong();
        this.type = in.readInt();
        this.mAuthor = in.readString();
        this.mClipStart = in.readLong();
        this.mClipEnd = in.readLong();
        this.mClipDuration = in.readString();
        this.mClippedPath = in.readString();
    }

    /**
     * Returns a file-scheme URI of mPath, built once and cached; if mPath is empty and no URI came
     * in with the parcel, the result is null.
     */
    public Uri getCoverUri() {
        if (mCoverUri == null && !TextUtils.isEmpty(mPath))
            mCoverUri = new Uri.Builder().scheme("file").encodedPath(mPath).build();
        return mCoverUri;
    }

    public boolean isAudio() {
        return type == TYPE.AUDIO;
    }

    /**
     * The name is generated once as the md5 of mPath plus a random UUID, so two entities with the
     * same source still get different names. Only the works directory is ensured here; the .m4a
     * file itself is not created.
     */
    public String getClippedPath() {
        if (TextUtils.isEmpty(mClippedPath)) {
            final String fileName = CacheKeyUtils.md5(mPath) + UUID.randomUUID().toString();
            File worksDirFile = new File(AppConfig.WORKS_DIR);
            if (!worksDirFile.exists()) {
                worksDirFile.mkdirs();
            }
            mClippedPath = AppConfig.WORKS_DIR + fileName + ".m4a";
        }
        return mClippedPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mPath);
        dest.writeString(this.mName);
        dest.writeInt(this.mDuration);
        dest.writeString(this.mCoverPath);
        dest.writeParcelable(this.mCoverUri, flags);
        dest.writeInt(this.mId);
        dest.writeLong(this.mSize);
        dest.writeLong(this.mDate);
        dest.writeInt(this.type);
        dest.writeString(this.mAuthor);
        dest.writeLong(this.mClipStart);
        dest.writeLong(this.mClipEnd);
        dest.writeString(this.mClipDuration);
        dest.writeString(this.mClippedPath);
    }

    /**
     * Source retention, so only the int constants exist at runtime; type is expected to hold one
     * of them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
        int VIDEO = 1;
        int AUDIO = 2;
        int IMAGE = 3;
    }
}
