/*
 * Supplies ChangePinCodeViewModel.Factory objects to Dagger. It passes the UserRepository provider
 * through unresolved, so the repository is obtained only when the view model factory asks for it.
 */
package com.selrono.controlapp.settings.user.pin.change;

import com.selrono.data.users.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ChangePinCodeViewModel_Factory_Factory implements Factory<ChangePinCodeViewModel.Factory> {
  private final Provider<UserRepository> userRepositoryProvider;

  public ChangePinCodeViewModel_Factory_Factory(
      Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public ChangePinCodeViewModel.Factory get() {
    // Returns a new factory on every call; newInstance does the same without needing an instance
    // of this class.
    return new ChangePinCodeViewModel.Factory(userRepositoryProvider);
  }

  public static ChangePinCodeViewModel_Factory_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new ChangePinCodeViewModel_Factory_Factory(userRepositoryProvider);
  }

  public static ChangePinCodeViewModel.Factory newInstance(
      Provider<UserRepository> userRepositoryProvider) {
    return new ChangePinCodeViewModel.Factory(userRepositoryProvider);
  }
}
