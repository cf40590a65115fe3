package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's JPushMessage (the JPush SDK is not served by a registry): the result of a
 * tag or alias operation, as handed to JPushMessageReceiver.
 */
public class JPushMessage {
    private final int sequence;
    private final int errorCode;
    private final Set<String> tags;
    private final String alias;

    public JPushMessage(int sequence, int errorCode, Set<String> tags, String alias) {
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.tags = tags;
        this.alias = alias;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Set<String> getTags() {
        return tags;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", tags=" + tags
                + ", alias=" + alias + "}";
    }
}
