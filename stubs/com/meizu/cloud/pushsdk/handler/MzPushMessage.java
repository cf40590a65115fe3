// Stand-in for the Meizu push SDK: MzPushMessage, one notification message.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {

    private String title;
    private String content;
    private String taskId;
    private String selfDefineContentString;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }
}
