/*
 * Injects the MviViewModelFactory into an EntryActivity. injectMembers takes a value from the
 * stored Provider and hands it to the static injectViewModelFactory. That method writes the
 * activity's viewModelFactory field directly, so the field has to stay reachable from this
 * package.
 */
package com.selrono.controlapp.services.entry;

import com.evrino.mvi.di.MviViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EntryActivity_MembersInjector implements MembersInjector<EntryActivity> {
  private final Provider<MviViewModelFactory> viewModelFactoryProvider;

  public EntryActivity_MembersInjector(Provider<MviViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<EntryActivity> create(
      Provider<MviViewModelFactory> viewModelFactoryProvider) {
    return new EntryActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(EntryActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(EntryActivity instance,
      MviViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
