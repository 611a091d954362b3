/*
 * Creates AutoFinishStream objects that need no inputs. create() hands out one shared factory,
 * while get() and newInstance() each build a new stream.
 */
package com.selrono.controlapp.framework.autofinish;

import dagger.internal.Factory;

public final class AutoFinishStream_Factory implements Factory<AutoFinishStream> {
  private static final AutoFinishStream_Factory INSTANCE = new AutoFinishStream_Factory();

  @Override
  public AutoFinishStream get() {
    return new AutoFinishStream();
  }

  public static AutoFinishStream_Factory create() {
    return INSTANCE;
  }

  public static AutoFinishStream newInstance() {
    return new AutoFinishStream();
  }
}
