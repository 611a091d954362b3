/*
 * Exposes the Timers held by an Async. Each get() resolves an Async through its provider and
 * passes it to ProductionUtilsModule.provideTimers, which returns that Async's timers field. A
 * null field throws a NullPointerException with the given message.
 */
package savant.savantmvp.injection.utils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.Async;
import savant.async.timers.Timers;

public final class ProductionUtilsModule_ProvideTimersFactory implements Factory<Timers> {
  private final ProductionUtilsModule module;

  private final Provider<Async> asyncProvider;

  public ProductionUtilsModule_ProvideTimersFactory(ProductionUtilsModule module,
      Provider<Async> asyncProvider) {
    this.module = module;
    this.asyncProvider = asyncProvider;
  }

  @Override
  public Timers get() {
    // Timers from two calls are the same object only if asyncProvider returns the same Async each
    // time. With an uncached provider, each call reads a different Async.
    return provideTimers(module, asyncProvider.get());
  }

  public static ProductionUtilsModule_ProvideTimersFactory create(ProductionUtilsModule module,
      Provider<Async> asyncProvider) {
    return new ProductionUtilsModule_ProvideTimersFactory(module, asyncProvider);
  }

  /**
   * The argument Async is not checked for null; only the timers it yields are.
   */
  public static Timers provideTimers(ProductionUtilsModule instance, Async async) {
    return Preconditions.checkNotNull(instance.provideTimers(async), "Cannot return null from a non-@Nullable @Provides method");
  }
}
