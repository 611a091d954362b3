/*
 * Sets each Session dependency by writing the matching public field. Session_Factory calls these
 * static setters one by one after constructing a Session.
 */
package com.selrono.platform.ota.Session;

import com.selrono.platform.ota.Downloader;
import com.selrono.platform.ota.Reporter;
import com.selrono.platform.ota.VersionQuery;
import com.selrono.platform.ota.criteria.Criteria;
import com.selrono.platform.ota.installer.Installer;
import com.selrono.platform.ota.scheduler.Scheduler;
import com.selrono.platform.power.PlatformPowerManager;
import com.selrono.platform.version.Version;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

public final class Session_MembersInjector implements MembersInjector<Session> {
  /**
   * Empty, so injecting an existing Session through this interface assigns nothing. Fields are set
   * only through the static methods below.
   */
  @Override
  public void injectMembers(Session instance) {

  }

  /**
   * A plain field write with no null check, so a null argument leaves the field null.
   */
  public static void injectState(Session instance, State state) {
    instance.state = state;
  }

  public static void injectBus(Session instance, Bus bus) {
    instance.bus = bus;
  }

  public static void injectCriteria(Session instance, Criteria criteria) {
    instance.criteria = criteria;
  }

  public static void injectDownloader(Session instance, Downloader downloader) {
    instance.downloader = downloader;
  }

  public static void injectInstaller(Session instance, Installer installer) {
    instance.installer = installer;
  }

  public static void injectVersionQuery(Session instance, VersionQuery versionQuery) {
    instance.versionQuery = versionQuery;
  }

  public static void injectVersion(Session instance, Version version) {
    instance.version = version;
  }

  public static void injectPower(Session instance, PlatformPowerManager power) {
    instance.power = power;
  }

  public static void injectReporter(Session instance, Reporter reporter) {
    instance.reporter = reporter;
  }

  public static void injectScheduler(Session instance, Scheduler scheduler) {
    instance.scheduler = scheduler;
  }
}
