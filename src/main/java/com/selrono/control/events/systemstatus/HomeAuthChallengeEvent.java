/*
 * Home status event describing an authentication challenge: whether it went through the cloud
 * path, the user involved, and an error code with its message.
 */
package com.selrono.control.events.systemstatus;

import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;

public class HomeAuthChallengeEvent extends HomeStatusEvent {

    public boolean isCloud;
    public SavantUser user;
    public String errorReason;
    public int errorCode;

    public HomeAuthChallengeEvent(SavantHome home, int code, boolean isCloud, int reason, String message, SavantUser user) {
        super(home);
        this.isCloud = isCloud;
        this.user = user;
        // errorCode is filled from the reason parameter, and errorReason from message.
        this.errorCode = reason;
        this.errorReason = message;
    }
}
