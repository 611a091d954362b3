/*
 * Supplies DeviceLinkListViewModel.Factory objects for Dagger from one stored
 * ThirdPartyDevicesModel provider. get forwards that provider through newInstance without
 * resolving it, leaving the lookup of the model to the nested Factory.
 */
package com.selrono.controlapp.settings.thirdpartydevices.link;

import com.selrono.controlapp.settings.thirdpartydevices.model.ThirdPartyDevicesModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceLinkListViewModel_Factory_Factory implements Factory<DeviceLinkListViewModel.Factory> {
  private final Provider<ThirdPartyDevicesModel> deviceModelProvider;

  public DeviceLinkListViewModel_Factory_Factory(
      Provider<ThirdPartyDevicesModel> deviceModelProvider) {
    this.deviceModelProvider = deviceModelProvider;
  }

  @Override
  public DeviceLinkListViewModel.Factory get() {
    // A fresh Factory comes back on every call, each wrapping the same provider.
    return newInstance(deviceModelProvider);
  }

  public static DeviceLinkListViewModel_Factory_Factory create(
      Provider<ThirdPartyDevicesModel> deviceModelProvider) {
    return new DeviceLinkListViewModel_Factory_Factory(deviceModelProvider);
  }

  public static DeviceLinkListViewModel.Factory newInstance(
      Provider<ThirdPartyDevicesModel> deviceModel) {
    return new DeviceLinkListViewModel.Factory(deviceModel);
  }
}
