/*
 * Supplies DaySelectionViewModel.Factory objects, which take no dependencies. One shared instance
 * of this factory is held in INSTANCE and returned by create. get still builds a new ViewModel
 * factory on every call.
 */
package com.selrono.controlapp.dev.daylight.days;

import dagger.internal.Factory;

public final class DaySelectionViewModel_Factory_Factory implements Factory<DaySelectionViewModel.Factory> {
  private static final DaySelectionViewModel_Factory_Factory INSTANCE = new DaySelectionViewModel_Factory_Factory();

  @Override
  public DaySelectionViewModel.Factory get() {
    return newInstance();
  }

  public static DaySelectionViewModel_Factory_Factory create() {
    return INSTANCE;
  }

  public static DaySelectionViewModel.Factory newInstance() {
    return new DaySelectionViewModel.Factory();
  }
}
