/*
 * Supplies dependency-injection code with VendorListViewModel.Factory instances, each built around
 * a provider of ThirdPartyDevicesModel rather than a ready model.
 */
package com.selrono.controlapp.settings.thirdpartydevices.list;

import com.selrono.controlapp.settings.thirdpartydevices.model.ThirdPartyDevicesModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VendorListViewModel_Factory_Factory implements Factory<VendorListViewModel.Factory> {
  private final Provider<ThirdPartyDevicesModel> deviceModelProvider;

  public VendorListViewModel_Factory_Factory(
      Provider<ThirdPartyDevicesModel> deviceModelProvider) {
    this.deviceModelProvider = deviceModelProvider;
  }

  @Override
  public VendorListViewModel.Factory get() {
    // Passes the provider itself, not provider.get(), so the created Factory decides when to
    // obtain a model.
    return newInstance(deviceModelProvider);
  }

  public static VendorListViewModel_Factory_Factory create(
      Provider<ThirdPartyDevicesModel> deviceModelProvider) {
    return new VendorListViewModel_Factory_Factory(deviceModelProvider);
  }

  public static VendorListViewModel.Factory newInstance(
      Provider<ThirdPartyDevicesModel> deviceModelProvider) {
    return new VendorListViewModel.Factory(deviceModelProvider);
  }
}
