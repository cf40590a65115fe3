// Stand-in for the Xiaomi push SDK: MiPushMessage, one pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Nothing sets these fields here, so every getter returns null, unlike Xiaomi's.
 */
public class MiPushMessage implements Serializable {

    private String messageId;
    private String title;
    private String description;
    private String content;

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "messageId={" + messageId + "},title={" + title + "},description={" + description
                + "},content={" + content + "}";
    }
}
