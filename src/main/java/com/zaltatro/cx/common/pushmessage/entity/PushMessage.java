/*
 * Carries a push message between components as a Parcelable. Type, notified flag and platform are
 * fixed at construction, while content, description, title and message id are filled in afterwards
 * through setters. writeToParcel and the Parcel constructor must keep the same field order, and
 * CREATOR rebuilds instances through that constructor.
 */
package com.zaltatro.cx.common.pushmessage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push message as the channels broadcast it to the app: its kind (2 arrived, 3 pass-through,
 * 4 clicked), whether it was shown as a notification, the platform, and its texts.
 */
public class PushMessage implements Parcelable {

    private final int type;
    private final boolean notified;
    private final String platform;
    private String content;
    private String description;
    private String title;
    private String messageId;

    public PushMessage(int type, boolean notified, String platform) {
        this.type = type;
        this.notified = notified;
        this.platform = platform;
    }

    protected PushMessage(Parcel in) {
        type = in.readInt();
        // The flag travels as an int, written as 1 or 0 by writeToParcel; any non-zero value reads
        // back as true.
        notified = in.readInt() != 0;
        platform = in.readString();
        content = in.readString();
        description = in.readString();
        title = in.readString();
        messageId = in.readString();
    }

    public int getType() {
        return type;
    }

    public boolean isNotified() {
        return notified;
    }

    public String getPlatform() {
        return platform;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly; a reordered or added field would
        // shift and misread every later value.
        dest.writeInt(type);
        dest.writeInt(notified ? 1 : 0);
        dest.writeString(platform);
        dest.writeString(content);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(messageId);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this static field by its name when reading a PushMessage from a Parcel.
     */
    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
