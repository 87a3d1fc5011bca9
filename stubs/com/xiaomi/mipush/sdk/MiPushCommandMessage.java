// Stand-in for Xiaomi push: the result of a push command such as "register".
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {

    private final String command;
    private final List<String> commandArguments;
    private final long resultCode;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
        this.command = command;
        this.commandArguments = commandArguments;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
