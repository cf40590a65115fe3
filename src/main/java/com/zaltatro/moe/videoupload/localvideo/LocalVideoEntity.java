package com.zaltatro.moe.videoupload.localvideo;

import java.io.Serializable;

/**
 * One local video from MediaStore: its file, thumbnail file (empty when there is none), duration
 * in milliseconds, size in KB, display name, modification time and MediaStore id.
 */
public class LocalVideoEntity implements Serializable {
    public final String path;
    public final String thumbPath;
    public final int duration;
    public final long size;
    public final String name;
    public final long dateModified;
    public final int id;

    public LocalVideoEntity(String path, String thumbPath, int duration, long size, String name,
                            long dateModified, int id) {
        this.path = path;
        this.thumbPath = thumbPath;
        this.duration = duration;
        this.size = size;
        this.name = name;
        this.dateModified = dateModified;
        this.id = id;
    }
}
