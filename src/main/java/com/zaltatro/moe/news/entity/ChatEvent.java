package com.zaltatro.moe.news.entity;

/**
 * Posted when a chat was read: the message tab clears the unread count of the chat with
 * chatUserId. index and changeType mean what they mean in DotEvent.
 */
public class ChatEvent {

    private int index;
    private int chatUserId;
    private int changeType;

    public ChatEvent(int index, int chatUserId, int changeType) {
        this.index = index;
        this.chatUserId = chatUserId;
        this.changeType = changeType;
    }

    public int getIndex() {
        return index;
    }

    public int getChatUserId() {
        return chatUserId;
    }

    public void setChatUserId(int chatUserId) {
        this.chatUserId = chatUserId;
    }

    public int getChangeType() {
        return changeType;
    }
}
