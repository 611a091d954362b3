/*
 * Sends OTA status to the controller as an "update" VersionRequest carrying version name, code,
 * state and a progress value from 0 to 100.
 */
package com.selrono.platform.ota;

import com.selrono.core.connection.SavantMessages;
import com.selrono.platform.network.SavantConnection;

import javax.inject.Inject;

public class Reporter {
    @Inject
    public SavantConnection connection;

    public Reporter() {    }

    /**
     * Returns the connection's send result; the state string both goes into the request and picks
     * how progress is scaled.
     */
    public boolean report(String versionName, Long versionCode, String updateState, float percentDone) {
        SavantMessages.VersionRequest req = new SavantMessages.VersionRequest();
        req.command = "update";
        req.versionName = versionName;
        req.versionCode = versionCode;
        req.updateState = updateState;
        req.updateProgress = adjustedProgress(updateState, percentDone);
        return connection.sendMessage(req);
    }

    //Scale the state's progress to a 0-100 percentage
    public int adjustedProgress(String state, float playerProgress) {
        // A null state throws NullPointerException from the string switch, and unknown states give
        // 0.
        switch (state) {
            case "start":
                return 0;
            case "download":
                // Maps 0..1 onto 1..99, so a download never reads as 0 or 100: 0.5 gives 1 +
                // floor(49.0) = 50.
                return 1 + (int) Math.floor(playerProgress * 98f);
            case "done":
                return 100;
            case "idle":
                return 0;
            default:
                return 0;
        }
    }
}
