package com.zaltatro.fanxing.core.modul.photo.event;

/**
 * Posted on the default EventBus about the user's photos: 257 a photo was deleted (data: its id),
 * 258 the album changed, 259 a photo's comment count changed (data: IntPair of photo index and
 * count).
 */
public class PhotoEvent {

    public final int type;
    public final Object data;

    public PhotoEvent(int type) {
        this(type, null);
    }

    public PhotoEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
