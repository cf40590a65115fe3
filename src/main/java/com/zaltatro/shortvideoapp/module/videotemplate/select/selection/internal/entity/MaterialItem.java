/*
 * Holds one media store picture or video as material: valueOf fills the id, type, duration and
 * content uri from a cursor row, and callers set the other fields. The item travels between
 * screens as a Parcel and is copied with clone. isImage and isVideo, read from the MIME type,
 * decide both the content uri chosen here and how the filters treat the item.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * A picture or video of the device's media store that can be picked as material; times in
 * milliseconds. startTime and endTime mark the part that is used, the whole file at first.
 */
public class MaterialItem implements Parcelable, Cloneable {
    public long id;
    public String mimeType;
    public Uri uri;
    public String path;
    public long duration;
    public long startTime;
    public long endTime;
    public int width;
    public int height;
    public int degree;
    public long date;
    public double latitude;
    public double longitude;
    public String cityName;

    public MaterialItem() {
    }

    /** The item of the cursor's current media store row. */
    public static MaterialItem valueOf(Cursor cursor) {
        MaterialItem item = new MaterialItem();
        item.id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        item.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
        // Image queries may lack the duration column; getColumnIndex then gives -1 and the
        // duration stays 0.
        int durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
        item.duration = durationColumn >= 0 ? cursor.getLong(durationColumn) : 0;
        // The used part starts as the whole file: startTime 0 and endTime the duration, so 0 to
        // 15000 for a 15 s video.
        item.endTime = item.duration;
        Uri contentUri;
        if (item.isImage()) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (item.isVideo()) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            // A type that is neither image nor video, null included, falls back to the general
            // files table.
            contentUri = MediaStore.Files.getContentUri("external");
        }
        // Appends the row id to the chosen table's uri, so image id 42 gets the images table uri
        // ending in /42.
        item.uri = ContentUris.withAppendedId(contentUri, item.id);
        return item;
    }

    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    @Override
    public MaterialItem clone() {
        try {
            // A shallow field copy: the copy shares the same Uri and String objects as the
            // original.
            return (MaterialItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, as the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    protected MaterialItem(Parcel in) {
        // Reads fields in the same order writeToParcel writes them; a field added to one must be
        // added at the same place in the other.
        id = in.readLong();
        mimeType = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        duration = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        width = in.readInt();
        height = in.readInt();
        degree = in.readInt();
        date = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        cityName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(degree);
        dest.writeLong(date);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(cityName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MaterialItem> CREATOR = new Creator<MaterialItem>() {
        @Override
        public MaterialItem createFromParcel(Parcel in) {
            return new MaterialItem(in);
        }

        @Override
        public MaterialItem[] newArray(int size) {
            return new MaterialItem[size];
        }
    };
}
