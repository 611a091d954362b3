/*
 * Builds UserSelectorViewModel.Factory objects for the dependency injection graph from three
 * providers: a context facade, a user repository and a home repository. get does not resolve these
 * inputs; it hands the providers themselves to the built factory, so nothing is looked up until
 * that factory asks for it. create wraps the providers once, and each later get call makes a new
 * Factory through newInstance.
 */
package com.selrono.controlapp.discovery.user;

import com.selrono.data.facade.SavantContextFacade;
import com.selrono.data.home.HomeRepository;
import com.selrono.data.users.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserSelectorViewModel_Factory_Factory implements Factory<UserSelectorViewModel.Factory> {
  private final Provider<SavantContextFacade> contextProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<HomeRepository> homeRepositoryProvider;

  public UserSelectorViewModel_Factory_Factory(Provider<SavantContextFacade> contextProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<HomeRepository> homeRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.homeRepositoryProvider = homeRepositoryProvider;
  }

  @Override
  public UserSelectorViewModel.Factory get() {
    // The providers pass through unresolved, so no dependency is looked up at this point, and a
    // new Factory is made per call rather than reused.
    return newInstance(contextProvider, userRepositoryProvider, homeRepositoryProvider);
  }

  public static UserSelectorViewModel_Factory_Factory create(
      Provider<SavantContextFacade> contextProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<HomeRepository> homeRepositoryProvider) {
    return new UserSelectorViewModel_Factory_Factory(contextProvider, userRepositoryProvider, homeRepositoryProvider);
  }

  public static UserSelectorViewModel.Factory newInstance(Provider<SavantContextFacade> contextProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<HomeRepository> homeRepositoryProvider) {
    return new UserSelectorViewModel.Factory(contextProvider, userRepositoryProvider, homeRepositoryProvider);
  }
}
