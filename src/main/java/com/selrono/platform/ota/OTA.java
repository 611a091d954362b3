/*
 * Groups the OTA parts as public fields that are assigned after construction, registers itself on
 * the bus, and forwards start and permission calls to the session and criteria.
 */
package com.selrono.platform.ota;

import com.selrono.platform.ota.Session.Session;
import com.selrono.platform.ota.criteria.Criteria;
import com.selrono.platform.ota.installer.Installer;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class OTA {

    public VersionQuery versionQuery;
    public Downloader downloader;
    public Reporter reporter;
    public Installer installer;
    public Criteria criteria;
    public Session session;

    @Inject
    public OTA(Bus bus) {
        bus.register(this);
    }

    public void start() {
        // Neither field is null-checked here, unlike grantPermission.
        session.start();
        criteria.start();
    }

    public void grantPermission(boolean asap) {
        if(criteria != null) {
            criteria.setInstallASAP(asap);
            criteria.grantPermission();
        }
    }
}
