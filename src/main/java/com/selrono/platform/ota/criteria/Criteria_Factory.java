/*
 * Builds a new Criteria on every get call, pulling the bus, power manager, clock, home state and
 * config from their providers at that moment. The static create method is a shorthand for the
 * constructor. The factory keeps no Criteria of its own.
 */
package com.selrono.platform.ota.criteria;

import com.selrono.platform.clock.Clock;
import com.selrono.platform.config.PlatformConfig;
import com.selrono.platform.home.HomeState;
import com.selrono.platform.power.PlatformPowerManager;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Criteria_Factory implements Factory<Criteria> {
  private final Provider<Bus> busProvider;

  private final Provider<PlatformPowerManager> powerProvider;

  private final Provider<Clock> clockProvider;

  private final Provider<HomeState> homeStateProvider;

  private final Provider<PlatformConfig> configProvider;

  public Criteria_Factory(Provider<Bus> busProvider, Provider<PlatformPowerManager> powerProvider, Provider<Clock> clockProvider, Provider<HomeState> homeStateProvider, Provider<PlatformConfig> configProvider) {  
    this.busProvider = busProvider;
    this.powerProvider = powerProvider;
    this.clockProvider = clockProvider;
    this.homeStateProvider = homeStateProvider;
    this.configProvider = configProvider;
  }

  @Override
  public Criteria get() {    
    // The providers are asked again on each call, and the Criteria constructor reads the current
    // home at this moment too.
    Criteria result = new Criteria(busProvider.get(), powerProvider.get(), clockProvider.get(), homeStateProvider.get(), configProvider.get());    
    return result;
  }

  public static Criteria_Factory create(Provider<Bus> busProvider, Provider<PlatformPowerManager> powerProvider, Provider<Clock> clockProvider, Provider<HomeState> homeStateProvider, Provider<PlatformConfig> configProvider) {  
    return new Criteria_Factory(busProvider, powerProvider, clockProvider, homeStateProvider, configProvider);
  }
}
