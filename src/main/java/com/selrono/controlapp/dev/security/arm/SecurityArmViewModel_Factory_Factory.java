/*
 * Builds SecurityArmViewModel.Factory objects around one SecurityRepository provider. create wraps
 * the provider in this class, and get forwards it through newInstance to the target constructor
 * without asking it for a value.
 */
package com.selrono.controlapp.dev.security.arm;

import com.selrono.controlapp.dev.security.repository.SecurityRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecurityArmViewModel_Factory_Factory implements Factory<SecurityArmViewModel.Factory> {
  private final Provider<SecurityRepository> securityRepositoryProvider;

  public SecurityArmViewModel_Factory_Factory(
      Provider<SecurityRepository> securityRepositoryProvider) {
    this.securityRepositoryProvider = securityRepositoryProvider;
  }

  @Override
  public SecurityArmViewModel.Factory get() {
    return newInstance(securityRepositoryProvider);
  }

  public static SecurityArmViewModel_Factory_Factory create(
      Provider<SecurityRepository> securityRepositoryProvider) {
    return new SecurityArmViewModel_Factory_Factory(securityRepositoryProvider);
  }

  /**
   * Lets a caller that already has the provider build the target factory directly, without
   * creating a wrapper instance first.
   */
  public static SecurityArmViewModel.Factory newInstance(
      Provider<SecurityRepository> securityRepositoryProvider) {
    return new SecurityArmViewModel.Factory(securityRepositoryProvider);
  }
}
