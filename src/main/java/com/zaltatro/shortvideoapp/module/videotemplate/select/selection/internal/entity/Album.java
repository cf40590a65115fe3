/*
 * Describes one album of the device's media, built from an AlbumLoader cursor row or rebuilt from
 * a Parcel, with a bucket id that tells a real bucket from the "all" album. All fields are fixed
 * except the count, which addCaptureCount raises and isEmpty reads.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.loader.AlbumLoader;

/**
 * A media bucket of the device, or the "all" album that spans them.
 */
public class Album implements Parcelable {
    /**
     * The id of the "all" album, the string "-1", which isAll compares against.
     */
    public static final String ALBUM_ID_ALL = String.valueOf(-1);

    private final String bucketId;
    private final long coverId;
    private final String displayName;
    /**
     * Not final, because addCaptureCount raises it after construction.
     */
    private long count;

    public Album(String bucketId, long coverId, String displayName, long count) {
        this.bucketId = bucketId;
        this.coverId = coverId;
        this.displayName = displayName;
        this.count = count;
    }

    protected Album(Parcel in) {
        // Reads in the order writeToParcel writes: bucket id, cover id, name, count; changing one
        // order without the other mixes up the fields.
        bucketId = in.readString();
        coverId = in.readLong();
        displayName = in.readString();
        count = in.readLong();
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucketId);
        dest.writeLong(coverId);
        dest.writeString(displayName);
        dest.writeLong(count);
    }

    /** The album of the cursor's current AlbumLoader row. */
    public static Album valueOf(Cursor cursor) {
        // getColumnIndex gives -1 for a missing column, so the cursor must come from a query that
        // has all four AlbumLoader columns.
        return new Album(
                cursor.getString(cursor.getColumnIndex(AlbumLoader.COLUMN_BUCKET_ID)),
                cursor.getLong(cursor.getColumnIndex(AlbumLoader.COLUMN_COVER_ID)),
                cursor.getString(cursor.getColumnIndex(AlbumLoader.COLUMN_BUCKET_NAME)),
                cursor.getLong(cursor.getColumnIndex(AlbumLoader.COLUMN_COUNT)));
    }

    public String getBucketId() {
        return bucketId;
    }

    public long getCoverId() {
        return coverId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getCount() {
        return count;
    }

    /** The capture entry counts as one more item of the "all" album. */
    public void addCaptureCount() {
        count++;
    }

    public boolean isAll() {
        // The constant is on the left, so a null bucket id gives false.
        return ALBUM_ID_ALL.equals(bucketId);
    }

    public boolean isEmpty() {
        return count == 0;
    }
}
