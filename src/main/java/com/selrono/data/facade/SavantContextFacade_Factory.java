/*
 * Supplies new SavantContextFacade objects through a stateless factory whose single static
 * INSTANCE is what create() returns to every caller.
 */
package com.selrono.data.facade;

import dagger.internal.Factory;

public final class SavantContextFacade_Factory implements Factory<SavantContextFacade> {
  private static final SavantContextFacade_Factory INSTANCE = new SavantContextFacade_Factory();

  @Override
  public SavantContextFacade get() {
    return new SavantContextFacade();
  }

  public static SavantContextFacade_Factory create() {
    return INSTANCE;
  }
}
