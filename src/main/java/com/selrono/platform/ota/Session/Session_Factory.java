/*
 * Builds Session for Dagger. Each get() creates a Session with its no-argument constructor and
 * fills its ten public fields through Session_MembersInjector's static setters, calling every
 * provider once per Session. Because the fields are assigned after construction, the Session must
 * not use them until start(). Whether two Sessions share collaborators depends only on what the
 * providers return on each call.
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

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Session_Factory implements Factory<Session> {
  /**
   * One provider per injected Session field, stored in the constructor's argument order.
   */
  private final Provider<State> stateProvider;

  private final Provider<Bus> busProvider;

  private final Provider<Criteria> criteriaProvider;

  private final Provider<Downloader> downloaderProvider;

  private final Provider<Installer> installerProvider;

  private final Provider<VersionQuery> versionQueryProvider;

  private final Provider<Version> versionProvider;

  private final Provider<PlatformPowerManager> powerProvider;

  private final Provider<Reporter> reporterProvider;

  private final Provider<Scheduler> schedulerProvider;

  /**
   * Only stores the providers; none of them is called until get().
   */
  public Session_Factory(Provider<State> stateProvider, Provider<Bus> busProvider,
      Provider<Criteria> criteriaProvider, Provider<Downloader> downloaderProvider,
      Provider<Installer> installerProvider, Provider<VersionQuery> versionQueryProvider,
      Provider<Version> versionProvider, Provider<PlatformPowerManager> powerProvider,
      Provider<Reporter> reporterProvider, Provider<Scheduler> schedulerProvider) {
    this.stateProvider = stateProvider;
    this.busProvider = busProvider;
    this.criteriaProvider = criteriaProvider;
    this.downloaderProvider = downloaderProvider;
    this.installerProvider = installerProvider;
    this.versionQueryProvider = versionQueryProvider;
    this.versionProvider = versionProvider;
    this.powerProvider = powerProvider;
    this.reporterProvider = reporterProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public Session get() {
    // The setters below only assign fields and none reads another field, so their order does not
    // change the result.
    Session instance = new Session();
    Session_MembersInjector.injectState(instance, stateProvider.get());
    Session_MembersInjector.injectBus(instance, busProvider.get());
    Session_MembersInjector.injectCriteria(instance, criteriaProvider.get());
    Session_MembersInjector.injectDownloader(instance, downloaderProvider.get());
    Session_MembersInjector.injectInstaller(instance, installerProvider.get());
    Session_MembersInjector.injectVersionQuery(instance, versionQueryProvider.get());
    Session_MembersInjector.injectVersion(instance, versionProvider.get());
    Session_MembersInjector.injectPower(instance, powerProvider.get());
    Session_MembersInjector.injectReporter(instance, reporterProvider.get());
    Session_MembersInjector.injectScheduler(instance, schedulerProvider.get());
    return instance;
  }

  /**
   * Static entry point that builds the same factory as the constructor.
   */
  public static Session_Factory create(Provider<State> stateProvider, Provider<Bus> busProvider,
      Provider<Criteria> criteriaProvider, Provider<Downloader> downloaderProvider,
      Provider<Installer> installerProvider, Provider<VersionQuery> versionQueryProvider,
      Provider<Version> versionProvider, Provider<PlatformPowerManager> powerProvider,
      Provider<Reporter> reporterProvider, Provider<Scheduler> schedulerProvider) {
    return new Session_Factory(stateProvider, busProvider, criteriaProvider, downloaderProvider, installerProvider, versionQueryProvider, versionProvider, powerProvider, reporterProvider, schedulerProvider);
  }
}
