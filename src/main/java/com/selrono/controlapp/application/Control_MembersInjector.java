/*
 * Injects the AppInitializers field of Control, asking the provider for an instance on every
 * injectMembers call and assigning it directly, so that field must be reachable from this package.
 */
package com.selrono.controlapp.application;

import com.selrono.data.initializers.AppInitializers;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Control_MembersInjector implements MembersInjector<Control> {
  private final Provider<AppInitializers> appInitializersProvider;

  public Control_MembersInjector(Provider<AppInitializers> appInitializersProvider) {
    this.appInitializersProvider = appInitializersProvider;
  }

  public static MembersInjector<Control> create(
      Provider<AppInitializers> appInitializersProvider) {
    return new Control_MembersInjector(appInitializersProvider);
  }

  @Override
  public void injectMembers(Control instance) {
    injectAppInitializers(instance, appInitializersProvider.get());
  }

  public static void injectAppInitializers(Control instance, AppInitializers appInitializers) {
    instance.appInitializers = appInitializers;
  }
}
