/*
 * Supplies new StateManagerFacade objects from a field-free factory, shared as the static INSTANCE
 * returned by every create() call.
 */
package com.selrono.data.facade;

import dagger.internal.Factory;

public final class StateManagerFacade_Factory implements Factory<StateManagerFacade> {
  private static final StateManagerFacade_Factory INSTANCE = new StateManagerFacade_Factory();

  @Override
  public StateManagerFacade get() {
    return new StateManagerFacade();
  }

  public static StateManagerFacade_Factory create() {
    return INSTANCE;
  }
}
