package com.selrono.control.events.mci;

import java.util.List;

/**
 * Posted for every MCI response from the host. Listeners pick out their own action by its ID.
 */
public class MCINotificationEvent {
    private final String mActionId;
    private final boolean mResponse;
    private final String mReason;
    private final String mMacAddress;
    private final List<Object> mConfiguration;

    public MCINotificationEvent(String actionId, boolean response, String reason, String macAddress, List<Object> configuration) {
        mActionId = actionId;
        mResponse = response;
        mReason = reason;
        mMacAddress = macAddress;
        mConfiguration = configuration;
    }

    public String getActionId() {
        return mActionId;
    }

    public boolean getResponse() {
        return mResponse;
    }

    public String getReason() {
        return mReason;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * The speakers list the host sent with the response.
     */
    public List<Object> getConfiguration() {
        return mConfiguration;
    }
}
