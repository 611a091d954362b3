/*
 * Supplies ConfirmCodeViewModel.Factory objects to Dagger from three providers: control facade,
 * context facade and user repository. They are passed on unresolved, so none of these dependencies
 * is created until the view model factory uses it.
 */
package com.selrono.controlapp.settings.user.pin.confirm;

import com.selrono.data.facade.SavantContextFacade;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.users.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ConfirmCodeViewModel_Factory_Factory implements Factory<ConfirmCodeViewModel.Factory> {
  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<SavantContextFacade> contextProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public ConfirmCodeViewModel_Factory_Factory(Provider<SavantControlFacade> controlProvider,
      Provider<SavantContextFacade> contextProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.controlProvider = controlProvider;
    this.contextProvider = contextProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public ConfirmCodeViewModel.Factory get() {
    // The argument order (control, context, repository) must match the factory's constructor,
    // since two of the three are facade providers that a swap could confuse.
    return new ConfirmCodeViewModel.Factory(controlProvider, contextProvider, userRepositoryProvider);
  }

  public static ConfirmCodeViewModel_Factory_Factory create(
      Provider<SavantControlFacade> controlProvider, Provider<SavantContextFacade> contextProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new ConfirmCodeViewModel_Factory_Factory(controlProvider, contextProvider, userRepositoryProvider);
  }

  public static ConfirmCodeViewModel.Factory newInstance(
      Provider<SavantControlFacade> controlProvider, Provider<SavantContextFacade> contextProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new ConfirmCodeViewModel.Factory(controlProvider, contextProvider, userRepositoryProvider);
  }
}
