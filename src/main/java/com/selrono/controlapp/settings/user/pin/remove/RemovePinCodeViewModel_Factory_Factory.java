/*
 * Supplies RemovePinCodeViewModel.Factory objects to Dagger, forwarding the UserRepository
 * provider unresolved so that the repository is looked up only when the view model factory needs
 * it.
 */
package com.selrono.controlapp.settings.user.pin.remove;

import com.selrono.data.users.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RemovePinCodeViewModel_Factory_Factory implements Factory<RemovePinCodeViewModel.Factory> {
  private final Provider<UserRepository> userRepositoryProvider;

  public RemovePinCodeViewModel_Factory_Factory(
      Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public RemovePinCodeViewModel.Factory get() {
    // Each call creates a separate factory; create and newInstance are the static equivalents used
    // by generated wiring.
    return new RemovePinCodeViewModel.Factory(userRepositoryProvider);
  }

  public static RemovePinCodeViewModel_Factory_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new RemovePinCodeViewModel_Factory_Factory(userRepositoryProvider);
  }

  public static RemovePinCodeViewModel.Factory newInstance(
      Provider<UserRepository> userRepositoryProvider) {
    return new RemovePinCodeViewModel.Factory(userRepositoryProvider);
  }
}
