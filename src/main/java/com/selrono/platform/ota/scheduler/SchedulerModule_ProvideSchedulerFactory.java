/*
 * Dagger factory that turns SchedulerModule.provideScheduler into a Factory<Scheduler>. It keeps
 * the module and one Provider per argument. get pulls a value from each provider and hands them,
 * with the module, to the static provideScheduler. That method calls the module and refuses a null
 * result.
 */
package com.selrono.platform.ota.scheduler;

import android.content.Context;

import com.selrono.platform.config.PlatformConfig;
import com.selrono.platform.power.PlatformPowerManager;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SchedulerModule_ProvideSchedulerFactory implements Factory<Scheduler> {
  private final SchedulerModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Bus> eventBusProvider;

  private final Provider<PlatformPowerManager> powerManagerProvider;

  private final Provider<PlatformConfig> platformConfigProvider;

  public SchedulerModule_ProvideSchedulerFactory(
      SchedulerModule module,
      Provider<Context> contextProvider,
      Provider<Bus> eventBusProvider,
      Provider<PlatformPowerManager> powerManagerProvider,
      Provider<PlatformConfig> platformConfigProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.eventBusProvider = eventBusProvider;
    this.powerManagerProvider = powerManagerProvider;
    this.platformConfigProvider = platformConfigProvider;
  }

  @Override
  public Scheduler get() {
    // The four providers are asked on every get, in the order context, bus, power manager, config.
    // Each call therefore also builds a new PeriodicScheduler, because the module creates one per
    // call.
    return provideScheduler(
        module,
        contextProvider.get(),
        eventBusProvider.get(),
        powerManagerProvider.get(),
        platformConfigProvider.get());
  }

  public static SchedulerModule_ProvideSchedulerFactory create(
      SchedulerModule module,
      Provider<Context> contextProvider,
      Provider<Bus> eventBusProvider,
      Provider<PlatformPowerManager> powerManagerProvider,
      Provider<PlatformConfig> platformConfigProvider) {
    // create is a plain wrapper over the constructor, with the same arguments in the same order.
    return new SchedulerModule_ProvideSchedulerFactory(
        module,
        contextProvider,
        eventBusProvider,
        powerManagerProvider,
        platformConfigProvider);
  }

  /**
   * This is static so that code holding a module instance and ready-made arguments can call it
   * without building a factory.
   */
  public static Scheduler provideScheduler(
      SchedulerModule instance,
      Context context,
      Bus eventBus,
      PlatformPowerManager powerManager,
      PlatformConfig platformConfig) {
    // If the module returns null, this throws NullPointerException with this message, so callers
    // never receive a null Scheduler.
    return Preconditions.checkNotNull(
        instance.provideScheduler(context, eventBus, powerManager, platformConfig),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
