// Stand-in for Xiaomi MiPush's MiPushCommandMessage (not served by any registry): the answer to a
// command such as "register" (result code 0 on success, the reg id as the first argument).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String command;
    private final int resultCode;
    private final ArrayList<String> commandArguments;

    public MiPushCommandMessage(String command, int resultCode, List<String> commandArguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.commandArguments = commandArguments == null
                ? new ArrayList<String>() : new ArrayList<String>(commandArguments);
    }

    public String getCommand() {
        return command;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return Collections.unmodifiableList(commandArguments);
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode
                + ", arguments=" + commandArguments + "}";
    }
}
