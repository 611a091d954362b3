/*
 * Supplies State from SessionModule. Both get and the static provideState call the module and pass
 * the result through Preconditions.checkNotNull, which throws with the shown message if the module
 * returns null.
 */
package com.selrono.platform.ota.Session;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SessionModule_ProvideStateFactory implements Factory<State> {
  private final SessionModule module;

  public SessionModule_ProvideStateFactory(SessionModule module) {
    this.module = module;
  }

  @Override
  public State get() {
    return provideState(module);
  }

  public static SessionModule_ProvideStateFactory create(SessionModule module) {
    return new SessionModule_ProvideStateFactory(module);
  }

  public static State provideState(SessionModule instance) {
    return Preconditions.checkNotNull(instance.provideState(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
