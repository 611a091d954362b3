/*
 * Supplies ComponentTestingViewModel.Factory objects to Dagger through a stored
 * ComponentRepository provider. The factory is built by the constructor or create. Each get call
 * hands that provider to newInstance, which constructs a new ViewModel factory. No repository is
 * resolved here; the provider itself is passed on.
 */
package com.selrono.controlapp.dev.components;

import com.selrono.data.components.ComponentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ComponentTestingViewModel_Factory_Factory implements Factory<ComponentTestingViewModel.Factory> {
  private final Provider<ComponentRepository> componentRepositoryProvider;

  public ComponentTestingViewModel_Factory_Factory(
      Provider<ComponentRepository> componentRepositoryProvider) {
    this.componentRepositoryProvider = componentRepositoryProvider;
  }

  @Override
  public ComponentTestingViewModel.Factory get() {
    // The provider is forwarded without calling get, so the ComponentTestingViewModel.Factory
    // decides when the repository is obtained.
    return newInstance(componentRepositoryProvider);
  }

  public static ComponentTestingViewModel_Factory_Factory create(
      Provider<ComponentRepository> componentRepositoryProvider) {
    return new ComponentTestingViewModel_Factory_Factory(componentRepositoryProvider);
  }

  public static ComponentTestingViewModel.Factory newInstance(
      Provider<ComponentRepository> componentRepositoryProvider) {
    return new ComponentTestingViewModel.Factory(componentRepositoryProvider);
  }
}
