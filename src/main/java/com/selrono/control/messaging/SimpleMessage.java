package com.selrono.control.messaging;

import com.selrono.core.connection.SavantMessages;

import java.util.HashMap;
import java.util.Map;

/**
 * A message that is only a command and its parameters. The command is the URI the message goes
 * out on (for example "ota/schedule"), and the parameters are its single message entry.
 */
public class SimpleMessage extends SavantMessages.MessageBase {
    private String mCommand;
    private Map<Object, Object> mParams;

    public SimpleMessage() {
        super(null);
    }

    @Override
    protected void init(Map<Object, Object> bag) {
        mParams = bag;
    }

    public String getCommand() {
        return mCommand;
    }

    public void setCommand(String command) {
        mCommand = command;
    }

    public void setParams(Map<Object, Object> params) {
        mParams = params;
    }

    @Override
    public Map<Object, Object> toMap() {
        // A message without parameters still sends an (empty) entry.
        return mParams != null ? mParams : new HashMap<>();
    }

    @Override
    public String toString() {
        return "Simple Message: " + mCommand + "\nParameters: " + mParams;
    }
}
