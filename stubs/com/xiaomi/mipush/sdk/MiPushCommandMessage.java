// Stand-in for the Xiaomi push SDK: MiPushCommandMessage, the result of a command such as
// "register".
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private final String command;
    private final long resultCode;
    /**
     * Unlike Xiaomi's getReason, this stub has no getter for reason; only toString shows it.
     */
    private final String reason;
    private final List<String> commandArguments;

    MiPushCommandMessage(String command, long resultCode, String reason, List<String> commandArguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.reason = reason;
        this.commandArguments = commandArguments;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    @Override
    public String toString() {
        return "command={" + command + "},resultCode={" + resultCode + "},reason={" + reason
                + "},commandArguments={" + commandArguments + "}";
    }
}
