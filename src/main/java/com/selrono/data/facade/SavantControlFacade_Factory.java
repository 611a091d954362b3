/*
 * Supplies new SavantControlFacade objects; because the factory holds no fields, create() always
 * returns the one static INSTANCE.
 */
package com.selrono.data.facade;

import dagger.internal.Factory;

public final class SavantControlFacade_Factory implements Factory<SavantControlFacade> {
  private static final SavantControlFacade_Factory INSTANCE = new SavantControlFacade_Factory();

  @Override
  public SavantControlFacade get() {
    return new SavantControlFacade();
  }

  public static SavantControlFacade_Factory create() {
    return INSTANCE;
  }
}
