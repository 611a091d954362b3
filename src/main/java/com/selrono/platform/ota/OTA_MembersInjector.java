/*
 * Static setters that write each OTA component (version query, downloader, reporter, installer,
 * criteria and session) straight into its public field without checks. injectMembers throws
 * instead, so OTA is built through its OTA(Bus) constructor and these setters.
 */
package com.selrono.platform.ota;

import com.selrono.platform.ota.Session.Session;
import com.selrono.platform.ota.criteria.Criteria;
import com.selrono.platform.ota.installer.Installer;

import dagger.MembersInjector;

public final class OTA_MembersInjector implements MembersInjector<OTA> {
  @Override
  public void injectMembers(OTA instance) {
    throw new UnsupportedOperationException(
        "Must be injected through the OTA(Bus) constructor");
  }

  /**
   * No setter depends on another, so they can run in any order.
   */
  public static void injectVersionQuery(OTA instance, VersionQuery versionQuery) {
    instance.versionQuery = versionQuery;
  }

  public static void injectDownloader(OTA instance, Downloader downloader) {
    instance.downloader = downloader;
  }

  public static void injectReporter(OTA instance, Reporter reporter) {
    instance.reporter = reporter;
  }

  public static void injectInstaller(OTA instance, Installer installer) {
    instance.installer = installer;
  }

  public static void injectCriteria(OTA instance, Criteria criteria) {
    instance.criteria = criteria;
  }

  public static void injectSession(OTA instance, Session session) {
    instance.session = session;
  }
}
