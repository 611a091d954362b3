/*
 * Home status event reporting download or install progress for a home, with an int type, a float
 * progress and an installing flag.
 */
package com.selrono.control.events.systemstatus;

import com.selrono.core.discovery.SavantHome;

public class HomeDownloadEvent extends HomeStatusEvent {

    public int type;
    public float progress;
    public boolean isInstalling;

    public HomeDownloadEvent(SavantHome home, int type, float progress, boolean isInstalling) {
        // Delegates with a null status, so both constructors set the same fields.
        this(home, type, progress, isInstalling, null);
    }

    public HomeDownloadEvent(SavantHome home, int type, float progress, boolean isInstalling, String status) {
        super(home);
        this.type = type;
        this.progress = progress;
        this.isInstalling = isInstalling;
    }
}
