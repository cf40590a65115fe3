/*
 * Holds one draft record (a file path, a display title and a length) and moves it between a
 * database row, ContentValues for writing, and a Parcel. The Cursor constructor reads the columns
 * file_path, title and file_len. getContentValues writes those same three columns plus a
 * write_time stamp, so the column names on both sides must stay in step. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them.
 */
package com.zaltatro.moe.community.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class DraftsEntity implements Parcelable {

    public String path;
    public String title;
    public long len;

    /**
     * No constructor sets this flag, it is not written to ContentValues and it is not parcelled,
     * so every new instance starts with false. It still takes part in equals and hashCode.
     */
    public boolean enabled;

    public DraftsEntity(String path, String title, long len) {
        this.path = path;
        this.title = title;
        this.len = len;
    }

    public DraftsEntity(Cursor c) {
        // Keeps only the text before the first dot, so "notes.txt" becomes "notes". A title with
        // no dot, or whose first dot is at index 0, is kept whole.
        String t = c.getString(c.getColumnIndex("title"));
        if (t.indexOf(".") > 0)
            t = t.substring(0, t.indexOf("."));
        this.title = t;
        this.path = c.getString(c.getColumnIndex("file_path"));
        this.len = c.getLong(c.getColumnIndex("file_len"));
    }

    protected DraftsEntity(Parcel in) {
        path = in.readString();
        title = in.readString();
        len = in.readLong();
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("file_path", path);
        values.put("title", title);
        values.put("file_len", len);
        // The timestamp is taken when these values are built, not when the entity was created.
        values.put("write_time", System.currentTimeMillis());
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DraftsEntity that = (DraftsEntity) o;

        if (len != that.len) return false;
        if (enabled != that.enabled) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        return title != null ? title.equals(that.title) : that.title == null;
    }

    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (int) (len ^ (len >>> 32));
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeLong(len);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DraftsEntity> CREATOR = new Creator<DraftsEntity>() {
        @Override
        public DraftsEntity createFromParcel(Parcel in) {
            return new DraftsEntity(in);
        }

        @Override
        public DraftsEntity[] newArray(int size) {
            return new DraftsEntity[size];
        }
    };
}
