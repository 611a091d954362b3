/*
 * Wraps ProductionUtilsModule.provideAsync as a Dagger Factory and rejects a null result with a
 * NullPointerException. The module builds a new Async on each call, so this factory on its own
 * hands out a different instance from every get().
 */
package savant.savantmvp.injection.utils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import savant.async.Async;

public final class ProductionUtilsModule_ProvideAsyncFactory implements Factory<Async> {
  private final ProductionUtilsModule module;

  public ProductionUtilsModule_ProvideAsyncFactory(ProductionUtilsModule module) {
    this.module = module;
  }

  @Override
  public Async get() {
    return provideAsync(module);
  }

  public static ProductionUtilsModule_ProvideAsyncFactory create(ProductionUtilsModule module) {
    return new ProductionUtilsModule_ProvideAsyncFactory(module);
  }

  /**
   * Static form of get() for callers that already hold the module, with the same null check.
   */
  public static Async provideAsync(ProductionUtilsModule instance) {
    return Preconditions.checkNotNull(instance.provideAsync(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
