/*
 * Assembles the platform's object graph and fills a SavantPlatform with it. A Builder supplies
 * module instances and creates defaults for every module except PlatformConfigModule, which must
 * be set; its build() hands itself to the private constructor. initialize() then turns each module
 * factory into a provider, chaining providers in dependency order. Most providers are wrapped in
 * DoubleCheck, so each yields one shared instance per component. inject() sets SavantPlatform's
 * fields, building OTA, PlatformWiFiManager and Screen fresh on each call and pulling everything
 * else from those providers.
 */
package com.selrono.platform;

import android.content.Context;

import com.selrono.platform.clock.Clock;
import com.selrono.platform.clock.HostTimeModule;
import com.selrono.platform.clock.HostTimeModule_ProvideClockFactory;
import com.selrono.platform.clock.HostTimeModule_ProvideTimeSyncFactory;
import com.selrono.platform.clock.TimeSync;
import com.selrono.platform.config.PlatformConfig;
import com.selrono.platform.config.PlatformConfigModule;
import com.selrono.platform.config.PlatformConfigModule_ProvideConfigFactory;
import com.selrono.platform.crash.CrashHandler;
import com.selrono.platform.crash.CrashModule;
import com.selrono.platform.crash.CrashModule_ProvideCrashFactory;
import com.selrono.platform.home.HomeModule;
import com.selrono.platform.home.HomeModule_ProvideHomeUsageFactory;
import com.selrono.platform.home.HomeState;
import com.selrono.platform.network.SavantConnection;
import com.selrono.platform.ota.Downloader;
import com.selrono.platform.ota.Downloader_Factory;
import com.selrono.platform.ota.OTA;
import com.selrono.platform.ota.OTA_Factory;
import com.selrono.platform.ota.OTA_MembersInjector;
import com.selrono.platform.ota.Reporter;
import com.selrono.platform.ota.Reporter_Factory;
import com.selrono.platform.ota.Session.Session;
import com.selrono.platform.ota.Session.SessionModule;
import com.selrono.platform.ota.Session.SessionModule_ProvideStateFactory;
import com.selrono.platform.ota.Session.Session_Factory;
import com.selrono.platform.ota.Session.State;
import com.selrono.platform.ota.VersionQuery;
import com.selrono.platform.ota.VersionQuery_Factory;
import com.selrono.platform.ota.VersionQuery_MembersInjector;
import com.selrono.platform.ota.criteria.Criteria;
import com.selrono.platform.ota.criteria.Criteria_Factory;
import com.selrono.platform.ota.installer.Installer;
import com.selrono.platform.ota.installer.InstallerModule;
import com.selrono.platform.ota.installer.InstallerModule_ProvideInstallerFactory;
import com.selrono.platform.ota.scheduler.Scheduler;
import com.selrono.platform.ota.scheduler.SchedulerModule;
import com.selrono.platform.ota.scheduler.SchedulerModule_ProvideSchedulerFactory;
import com.selrono.platform.power.PlatformPowerManager;
import com.selrono.platform.power.PowerModule;
import com.selrono.platform.power.PowerModule_ProvidePowerFactory;
import com.selrono.platform.screen.Screen;
import com.selrono.platform.version.Version;
import com.selrono.platform.version.VersionModule;
import com.selrono.platform.version.VersionModule_ProvideVersionFactory;
import com.selrono.platform.wifi.PlatformWiFiManager;
import com.selrono.platform.wifi.PlatformWiFiManager_Factory;
import com.selrono.platform.wifi.PlatformWiFiManager_MembersInjector;
import com.squareup.otto.Bus;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.Async;

@SuppressWarnings("unchecked")
public final class DaggerPlatformComponent implements PlatformComponent {
  /**
   * One provider per dependency, set once in initialize(). All except versionQueryProvider are
   * DoubleCheck-wrapped and so return the same object on every get().
   */
  private Provider<SavantConnection> provideConnectionProvider;
  private Provider<Bus> provideEventBusProvider;
  private Provider<Criteria> criteriaProvider;
  private Provider<Downloader> downloaderProvider;
  private Provider<Async> provideAsyncProvider;
  private Provider<Clock> provideClockProvider;
  private Provider<PlatformConfig> provideConfigProvider;
  private Provider<Context> provideContextProvider;
  private Provider<CrashHandler> provideCrashProvider;
  private Provider<HomeState> provideHomeUsageProvider;
  private Provider<Installer> provideInstallerProvider;
  private Provider<PlatformPowerManager> providePowerProvider;
  private Provider<Scheduler> provideSchedulerProvider;
  private Provider<State> provideStateProvider;
  private Provider<TimeSync> provideTimeSyncProvider;
  private Provider<Version> provideVersionProvider;
  private Provider<Reporter> reporterProvider;
  private Provider<Session> sessionProvider;
  private Provider<VersionQuery> versionQueryProvider;

  /**
   * The providers exist only after initialize() runs here, so inject() may be called as soon as
   * build() returns.
   */
  private DaggerPlatformComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * This is the sole entry point for building, since the constructor and the Builder constructor
   * are private.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each assignment reads provider fields set by earlier lines, so the order is a dependency
   * order: moving a line above a provider it passes would hand that factory a null provider.
   * DoubleCheck.provider memoizes the first get() with locking, so for example one Bus and one
   * SavantConnection are shared by Downloader, Reporter, VersionQuery and the rest.
   */
  private void initialize(final Builder builder) {
    this.provideConnectionProvider =
        DoubleCheck.provider(ConnectionModule_ProvideConnectionFactory.create(builder.connectionModule));
    this.provideEventBusProvider =
        DoubleCheck.provider(SavantModule_ProvideEventBusFactory.create(builder.savantModule));
    this.provideStateProvider =
        DoubleCheck.provider(SessionModule_ProvideStateFactory.create(builder.sessionModule));
    // Needs the bus, session state and connection, all assigned just above.
    this.downloaderProvider =
        DoubleCheck.provider(Downloader_Factory.create(provideEventBusProvider, provideStateProvider,
            provideConnectionProvider));
    this.reporterProvider =
        DoubleCheck.provider(Reporter_Factory.create(provideConnectionProvider));
    this.provideInstallerProvider =
        DoubleCheck.provider(InstallerModule_ProvideInstallerFactory.create(builder.installerModule,
            provideEventBusProvider));
    // Context and config are assigned here, ahead of the power provider that takes both.
    this.provideContextProvider =
        DoubleCheck.provider(SavantModule_ProvideContextFactory.create(builder.savantModule));
    this.provideConfigProvider =
        DoubleCheck.provider(PlatformConfigModule_ProvideConfigFactory.create(builder.platformConfigModule));
    this.providePowerProvider =
        DoubleCheck.provider(PowerModule_ProvidePowerFactory.create(builder.powerModule,
            provideContextProvider, provideConfigProvider, provideEventBusProvider));
    this.provideClockProvider =
        DoubleCheck.provider(HostTimeModule_ProvideClockFactory.create(builder.hostTimeModule));
    this.provideHomeUsageProvider =
        DoubleCheck.provider(HomeModule_ProvideHomeUsageFactory.create(builder.homeModule));
    // Criteria draws on power, clock and home usage, so it follows all three.
    this.criteriaProvider =
        DoubleCheck.provider(Criteria_Factory.create(provideEventBusProvider, providePowerProvider,
            provideClockProvider, provideHomeUsageProvider, provideConfigProvider));
    // Left without DoubleCheck, so every get() makes a new VersionQuery. Session receives this
    // provider, while OTA gets a separate instance from getVersionQuery().
    this.versionQueryProvider =
        VersionQuery_Factory.create(provideEventBusProvider, provideConnectionProvider);
    this.provideVersionProvider =
        DoubleCheck.provider(VersionModule_ProvideVersionFactory.create(builder.versionModule));
    this.provideSchedulerProvider =
        DoubleCheck.provider(SchedulerModule_ProvideSchedulerFactory.create(builder.schedulerModule,
            provideContextProvider, provideEventBusProvider, providePowerProvider, provideConfigProvider));
    // Takes ten providers, including the unscoped versionQueryProvider, so it must come after all
    // of them. The Session itself is memoized.
    this.sessionProvider =
        DoubleCheck.provider(Session_Factory.create(provideStateProvider, provideEventBusProvider,
            criteriaProvider, downloaderProvider, provideInstallerProvider, versionQueryProvider,
            provideVersionProvider, providePowerProvider, reporterProvider, provideSchedulerProvider));
    // Shares the hostTimeModule instance with the clock provider.
    this.provideTimeSyncProvider =
        DoubleCheck.provider(HostTimeModule_ProvideTimeSyncFactory.create(builder.hostTimeModule,
            provideEventBusProvider, provideContextProvider, provideConfigProvider));
    // SavantModule.provideAsync builds a new Async per call; DoubleCheck narrows that to one per
    // component, reused by every PlatformWiFiManager.
    this.provideAsyncProvider =
        DoubleCheck.provider(SavantModule_ProvideAsyncFactory.create(builder.savantModule));
    // The crash handler needs the bus and context, both set earlier.
    this.provideCrashProvider =
        DoubleCheck.provider(CrashModule_ProvideCrashFactory.create(builder.crashModule,
            provideEventBusProvider, provideContextProvider));
  }

  /**
   * Sets every injected field of the given SavantPlatform. Calling it on two different objects
   * shares the memoized singletons but gives each object a new OTA, WiFi manager and Screen.
   */
  @Override
  public void inject(SavantPlatform savantPlatform) {
    injectSavantPlatform(savantPlatform);
  }

  /**
   * Builds a VersionQuery with the bus, then sets its connection by member injection; the result
   * is not cached.
   */
  private VersionQuery getVersionQuery() {
    return injectVersionQuery(
        VersionQuery_Factory.newInstance(provideEventBusProvider.get()));
  }

  private VersionQuery injectVersionQuery(VersionQuery instance) {
    VersionQuery_MembersInjector.injectConnection(instance, provideConnectionProvider.get());
    return instance;
  }

  /**
   * getOTA() runs first, so building the OTA graph causes the first get() on the downloader,
   * reporter, installer, criteria and session providers. Every other field except the WiFi manager
   * and Screen comes straight from a memoized provider.
   */
  private SavantPlatform injectSavantPlatform(SavantPlatform instance) {
    SavantPlatform_MembersInjector.injectOta(instance, getOTA());
    SavantPlatform_MembersInjector.injectTimeSync(instance, provideTimeSyncProvider.get());
    SavantPlatform_MembersInjector.injectClock(instance, provideClockProvider.get());
    SavantPlatform_MembersInjector.injectBus(instance, provideEventBusProvider.get());
    SavantPlatform_MembersInjector.injectPower(instance, providePowerProvider.get());
    SavantPlatform_MembersInjector.injectWifiManager(instance, getPlatformWiFiManager());
    SavantPlatform_MembersInjector.injectConfig(instance, provideConfigProvider.get());
    SavantPlatform_MembersInjector.injectScreen(instance, getScreen());
    SavantPlatform_MembersInjector.injectVersion(instance, provideVersionProvider.get());
    SavantPlatform_MembersInjector.injectCrash(instance, provideCrashProvider.get());
    return instance;
  }

  /**
   * The OTA is built with the bus, and injectOTA then sets its remaining parts; a new OTA results
   * on each call.
   */
  private OTA getOTA() {
    return injectOTA(OTA_Factory.newInstance(provideEventBusProvider.get()));
  }

  /**
   * The VersionQuery is fresh, while the downloader, reporter, installer, criteria and session are
   * the component-wide shared instances.
   */
  private OTA injectOTA(OTA instance) {
    OTA_MembersInjector.injectVersionQuery(instance, getVersionQuery());
    OTA_MembersInjector.injectDownloader(instance, downloaderProvider.get());
    OTA_MembersInjector.injectReporter(instance, reporterProvider.get());
    OTA_MembersInjector.injectInstaller(instance, provideInstallerProvider.get());
    OTA_MembersInjector.injectCriteria(instance, criteriaProvider.get());
    OTA_MembersInjector.injectSession(instance, sessionProvider.get());
    return instance;
  }

  /**
   * Built with the application context, then given the shared Async.
   */
  private PlatformWiFiManager getPlatformWiFiManager() {
    return injectPlatformWiFiManager(
        PlatformWiFiManager_Factory.newInstance(provideContextProvider.get()));
  }

  private PlatformWiFiManager injectPlatformWiFiManager(PlatformWiFiManager instance) {
    PlatformWiFiManager_MembersInjector.injectAsync(instance, provideAsyncProvider.get());
    return instance;
  }

  /**
   * Constructed directly with the context and bus, with no factory or member injection.
   */
  private Screen getScreen() {
    return new Screen(provideContextProvider.get(), provideEventBusProvider.get());
  }

  /**
   * Holds the module instances. Only platformConfigModule has a setter, so every other module is
   * always the default created in build().
   */
  public static final class Builder {
    private ConnectionModule connectionModule;
    private SavantModule savantModule;
    private CrashModule crashModule;
    private HomeModule homeModule;
    private HostTimeModule hostTimeModule;
    private InstallerModule installerModule;
    private PlatformConfigModule platformConfigModule;
    private PowerModule powerModule;
    private SchedulerModule schedulerModule;
    private SessionModule sessionModule;
    private VersionModule versionModule;

    private Builder() {
    }

    /**
     * Fills each unset module with a new default, then checks that platformConfigModule was
     * supplied before constructing the component.
     */
    public PlatformComponent build() {
      if (connectionModule == null) {
        this.connectionModule = new ConnectionModule();
      }
      if (savantModule == null) {
        this.savantModule = new SavantModule();
      }
      if (hostTimeModule == null) {
        this.hostTimeModule = new HostTimeModule();
      }
      if (powerModule == null) {
        this.powerModule = new PowerModule();
      }
      // Throws IllegalStateException if platformConfigModule() was never called, since
      // PlatformConfigModule has no default here.
      Preconditions.checkBuilderRequirement(platformConfigModule, PlatformConfigModule.class);
      if (homeModule == null) {
        this.homeModule = new HomeModule();
      }
      if (sessionModule == null) {
        this.sessionModule = new SessionModule();
      }
      if (versionModule == null) {
        this.versionModule = new VersionModule();
      }
      if (schedulerModule == null) {
        this.schedulerModule = new SchedulerModule();
      }
      if (installerModule == null) {
        this.installerModule = new InstallerModule();
      }
      if (crashModule == null) {
        this.crashModule = new CrashModule();
      }
      return new DaggerPlatformComponent(this);
    }

    /**
     * Required before build(). A null argument fails at once in checkNotNull with a
     * NullPointerException.
     */
    public Builder platformConfigModule(PlatformConfigModule platformConfigModule) {
      this.platformConfigModule = Preconditions.checkNotNull(platformConfigModule);
      return this;
    }
  }
}
