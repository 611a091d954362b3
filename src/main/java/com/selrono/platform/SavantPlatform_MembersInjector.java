/*
 * Sets SavantPlatform's ten public fields. An instance holds one provider per field, and
 * injectMembers pulls a value from each and assigns it in a fixed order, OTA first and the crash
 * handler last. The static inject methods do the plain assignments and can be used without an
 * instance. DaggerPlatformComponent calls them directly with values it builds or takes from its
 * own providers, so it never uses this class's constructor.
 */
package com.selrono.platform;

import com.selrono.platform.clock.Clock;
import com.selrono.platform.clock.TimeSync;
import com.selrono.platform.config.PlatformConfig;
import com.selrono.platform.crash.CrashHandler;
import com.selrono.platform.ota.OTA;
import com.selrono.platform.power.PlatformPowerManager;
import com.selrono.platform.screen.Screen;
import com.selrono.platform.version.Version;
import com.selrono.platform.wifi.PlatformWiFiManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SavantPlatform_MembersInjector implements MembersInjector<SavantPlatform> {
  private final Provider<OTA> otaProvider;
  private final Provider<TimeSync> timeSyncProvider;
  private final Provider<Clock> clockProvider;
  private final Provider<Bus> busProvider;
  private final Provider<PlatformPowerManager> powerProvider;
  private final Provider<PlatformWiFiManager> wifiManagerProvider;
  private final Provider<PlatformConfig> configProvider;
  private final Provider<Screen> screenProvider;
  private final Provider<Version> versionProvider;
  private final Provider<CrashHandler> crashProvider;

  /**
   * Keeps the providers as given. Nothing is fetched until injectMembers, so each get() happens at
   * injection time, not at construction.
   */
  public SavantPlatform_MembersInjector(Provider<OTA> otaProvider, Provider<TimeSync> timeSyncProvider,
      Provider<Clock> clockProvider, Provider<Bus> busProvider, Provider<PlatformPowerManager> powerProvider,
      Provider<PlatformWiFiManager> wifiManagerProvider, Provider<PlatformConfig> configProvider,
      Provider<Screen> screenProvider, Provider<Version> versionProvider, Provider<CrashHandler> crashProvider) {
    this.otaProvider = otaProvider;
    this.timeSyncProvider = timeSyncProvider;
    this.clockProvider = clockProvider;
    this.busProvider = busProvider;
    this.powerProvider = powerProvider;
    this.wifiManagerProvider = wifiManagerProvider;
    this.configProvider = configProvider;
    this.screenProvider = screenProvider;
    this.versionProvider = versionProvider;
    this.crashProvider = crashProvider;
  }

  /**
   * Calls get() once per field on every invocation, so unscoped providers yield new objects for
   * each injected platform. No null check is made before assigning.
   */
  @Override
  public void injectMembers(SavantPlatform instance) {
    injectOta(instance, otaProvider.get());
    injectTimeSync(instance, timeSyncProvider.get());
    injectClock(instance, clockProvider.get());
    injectBus(instance, busProvider.get());
    injectPower(instance, powerProvider.get());
    injectWifiManager(instance, wifiManagerProvider.get());
    injectConfig(instance, configProvider.get());
    injectScreen(instance, screenProvider.get());
    injectVersion(instance, versionProvider.get());
    injectCrash(instance, crashProvider.get());
  }

  /**
   * Each static setter overwrites its field unconditionally, including with null, and returns
   * nothing.
   */
  public static void injectOta(SavantPlatform instance, OTA ota) {
    instance.ota = ota;
  }

  public static void injectTimeSync(SavantPlatform instance, TimeSync timeSync) {
    instance.timeSync = timeSync;
  }

  public static void injectClock(SavantPlatform instance, Clock clock) {
    instance.clock = clock;
  }

  public static void injectBus(SavantPlatform instance, Bus bus) {
    instance.bus = bus;
  }

  public static void injectPower(SavantPlatform instance, PlatformPowerManager power) {
    instance.power = power;
  }

  public static void injectWifiManager(SavantPlatform instance, PlatformWiFiManager wifiManager) {
    instance.wifiManager = wifiManager;
  }

  /**
   * The config set here is what SavantPlatform.start() reads to decide whether OTA and crash
   * handling start.
   */
  public static void injectConfig(SavantPlatform instance, PlatformConfig config) {
    instance.config = config;
  }

  public static void injectScreen(SavantPlatform instance, Screen screen) {
    instance.screen = screen;
  }

  public static void injectVersion(SavantPlatform instance, Version version) {
    instance.version = version;
  }

  /**
   * Assigned last by injectMembers and by DaggerPlatformComponent alike.
   */
  public static void injectCrash(SavantPlatform instance, CrashHandler crash) {
    instance.crash = crash;
  }

}
