/*
 * Supplies AddPinCodeViewModel.Factory objects for Dagger injection, handing over the
 * UserRepository provider itself, so no repository is resolved when the factory is built.
 */
package com.selrono.controlapp.settings.user.pin.add;

import com.selrono.data.users.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AddPinCodeViewModel_Factory_Factory implements Factory<AddPinCodeViewModel.Factory> {
  private final Provider<UserRepository> userRepositoryProvider;

  public AddPinCodeViewModel_Factory_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public AddPinCodeViewModel.Factory get() {
    // Each call builds a new factory; create and newInstance offer the same construction
    // statically.
    return new AddPinCodeViewModel.Factory(userRepositoryProvider);
  }

  public static AddPinCodeViewModel_Factory_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new AddPinCodeViewModel_Factory_Factory(userRepositoryProvider);
  }

  public static AddPinCodeViewModel.Factory newInstance(
      Provider<UserRepository> userRepositoryProvider) {
    return new AddPinCodeViewModel.Factory(userRepositoryProvider);
  }
}
