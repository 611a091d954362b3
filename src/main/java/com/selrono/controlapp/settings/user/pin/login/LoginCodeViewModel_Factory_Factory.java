/*
 * Supplies LoginCodeViewModel.Factory objects to Dagger from a HomeRepository provider and a
 * UserRepository provider. Both are passed on as providers rather than instances, so lookups
 * happen later inside the view model factory.
 */
package com.selrono.controlapp.settings.user.pin.login;

import com.selrono.data.home.HomeRepository;
import com.selrono.data.users.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LoginCodeViewModel_Factory_Factory implements Factory<LoginCodeViewModel.Factory> {
  private final Provider<HomeRepository> homeRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public LoginCodeViewModel_Factory_Factory(Provider<HomeRepository> homeRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.homeRepositoryProvider = homeRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public LoginCodeViewModel.Factory get() {
    // A new factory is built on each get call; this class does not cache it.
    return new LoginCodeViewModel.Factory(homeRepositoryProvider, userRepositoryProvider);
  }

  public static LoginCodeViewModel_Factory_Factory create(
      Provider<HomeRepository> homeRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new LoginCodeViewModel_Factory_Factory(homeRepositoryProvider, userRepositoryProvider);
  }

  public static LoginCodeViewModel.Factory newInstance(
      Provider<HomeRepository> homeRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new LoginCodeViewModel.Factory(homeRepositoryProvider, userRepositoryProvider);
  }
}
