/*
 * Supplies ThirdPartyDeviceDistributionViewModel.Factory objects for Dagger around a single
 * ThirdPartyDevicesModel provider. get does not call the provider; it passes it through
 * newInstance to the nested Factory constructor, so building that Factory never creates or fetches
 * a model.
 */
package com.selrono.controlapp.settings.thirdpartydevices.distribution;

import com.selrono.controlapp.settings.thirdpartydevices.model.ThirdPartyDevicesModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ThirdPartyDeviceDistributionViewModel_Factory_Factory implements Factory<ThirdPartyDeviceDistributionViewModel.Factory> {
  private final Provider<ThirdPartyDevicesModel> deviceModelProvider;

  public ThirdPartyDeviceDistributionViewModel_Factory_Factory(
      Provider<ThirdPartyDevicesModel> deviceModelProvider) {
    this.deviceModelProvider = deviceModelProvider;
  }

  @Override
  public ThirdPartyDeviceDistributionViewModel.Factory get() {
    return newInstance(deviceModelProvider);
  }

  public static ThirdPartyDeviceDistributionViewModel_Factory_Factory create(
      Provider<ThirdPartyDevicesModel> deviceModelProvider) {
    return new ThirdPartyDeviceDistributionViewModel_Factory_Factory(deviceModelProvider);
  }

  /**
   * Can be used directly with any Provider, bypassing the stored field, and it always constructs a
   * new Factory.
   */
  public static ThirdPartyDeviceDistributionViewModel.Factory newInstance(
      Provider<ThirdPartyDevicesModel> deviceModel) {
    return new ThirdPartyDeviceDistributionViewModel.Factory(deviceModel);
  }
}
