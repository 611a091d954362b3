/*
 * Builds HomeSettingsViewModel.Factory objects from seven dependency providers, implementing
 * Dagger's Factory so the graph can ask it for one. The providers themselves are passed on, not
 * their values; this class never calls get on any of them. The constructor and create only store
 * the providers, and get and the static newInstance both end in the same
 * HomeSettingsViewModel.Factory constructor, so an instance made either way receives identical
 * arguments.
 */
package com.selrono.controlapp.home.settings;

import com.selrono.controlapp.dev.daylight.model.DaylightRepository;
import com.selrono.controlapp.settings.thirdpartydevices.model.ThirdPartyDevicesModel;
import com.selrono.data.facade.SavantContextFacade;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.service.ServiceRepository;
import com.selrono.data.settings.SettingsRepository;
import com.selrono.data.users.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeSettingsViewModel_Factory_Factory implements Factory<HomeSettingsViewModel.Factory> {
  /**
   * Each provider field is kept for the life of this object and handed, in the declared order, to
   * every factory it creates.
   */
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<SavantContextFacade> contextProvider;

  private final Provider<ServiceRepository> serviceRepoProvider;

  private final Provider<ThirdPartyDevicesModel> deviceModelProvider;

  private final Provider<DaylightRepository> daylightRepositoryProvider;

  /**
   * Only stores the providers; no dependency is obtained or built here.
   */
  public HomeSettingsViewModel_Factory_Factory(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<SavantContextFacade> contextProvider,
      Provider<ServiceRepository> serviceRepoProvider,
      Provider<ThirdPartyDevicesModel> deviceModelProvider,
      Provider<DaylightRepository> daylightRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.controlProvider = controlProvider;
    this.contextProvider = contextProvider;
    this.serviceRepoProvider = serviceRepoProvider;
    this.deviceModelProvider = deviceModelProvider;
    this.daylightRepositoryProvider = daylightRepositoryProvider;
  }

  @Override
  public HomeSettingsViewModel.Factory get() {
    // Not cached: each call returns a new HomeSettingsViewModel.Factory, and all of them share the
    // same seven provider objects.
    return newInstance(settingsRepositoryProvider, userRepositoryProvider, controlProvider, contextProvider, serviceRepoProvider, deviceModelProvider, daylightRepositoryProvider);
  }

  /**
   * Equivalent to calling the constructor, offered as a static entry point for the dependency
   * graph.
   */
  public static HomeSettingsViewModel_Factory_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<SavantContextFacade> contextProvider,
      Provider<ServiceRepository> serviceRepoProvider,
      Provider<ThirdPartyDevicesModel> deviceModelProvider,
      Provider<DaylightRepository> daylightRepositoryProvider) {
    return new HomeSettingsViewModel_Factory_Factory(settingsRepositoryProvider, userRepositoryProvider, controlProvider, contextProvider, serviceRepoProvider, deviceModelProvider, daylightRepositoryProvider);
  }

  /**
   * Builds a factory straight from providers without an instance of this class; get delegates
   * here, so both paths pass the arguments in the same order as the target constructor.
   */
  public static HomeSettingsViewModel.Factory newInstance(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<SavantContextFacade> contextProvider,
      Provider<ServiceRepository> serviceRepoProvider,
      Provider<ThirdPartyDevicesModel> deviceModelProvider,
      Provider<DaylightRepository> daylightRepositoryProvider) {
    return new HomeSettingsViewModel.Factory(settingsRepositoryProvider, userRepositoryProvider, controlProvider, contextProvider, serviceRepoProvider, deviceModelProvider, daylightRepositoryProvider);
  }
}
