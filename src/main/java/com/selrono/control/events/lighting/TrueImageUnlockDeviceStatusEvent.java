package com.selrono.control.events.lighting;

import com.selrono.core.connection.SavantMessages;

/**
 * The TrueImage unlock state of the home as the host last reported it.
 */
public class TrueImageUnlockDeviceStatusEvent {
    private final SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus mLockState;

    public TrueImageUnlockDeviceStatusEvent(SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus lockState, int devicesUnlocked) {
        mLockState = lockState;
    }

    public SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus getLockState() {
        return mLockState;
    }
}
