/*
 * Exposes the AsyncSchedulers held by an Async. Each get() resolves an Async through its provider
 * and passes it to ProductionUtilsModule.provideSchedulers, which returns that Async's schedulers
 * field. A null field throws a NullPointerException with the given message.
 */
package savant.savantmvp.injection.utils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.Async;
import savant.async.schedulers.AsyncSchedulers;

public final class ProductionUtilsModule_ProvideSchedulersFactory implements Factory<AsyncSchedulers> {
  private final ProductionUtilsModule module;

  /**
   * The Async comes from a provider rather than from the module itself. That lets the graph decide
   * whether schedulers and timers read from one shared Async.
   */
  private final Provider<Async> asyncProvider;

  public ProductionUtilsModule_ProvideSchedulersFactory(ProductionUtilsModule module,
      Provider<Async> asyncProvider) {
    this.module = module;
    this.asyncProvider = asyncProvider;
  }

  @Override
  public AsyncSchedulers get() {
    // Schedulers from two calls are the same object only if asyncProvider returns the same Async
    // both times.
    return provideSchedulers(module, asyncProvider.get());
  }

  public static ProductionUtilsModule_ProvideSchedulersFactory create(ProductionUtilsModule module,
      Provider<Async> asyncProvider) {
    return new ProductionUtilsModule_ProvideSchedulersFactory(module, asyncProvider);
  }

  /**
   * A null schedulers field on the Async surfaces here as a NullPointerException with the message
   * below, rather than later where the schedulers are used.
   */
  public static AsyncSchedulers provideSchedulers(ProductionUtilsModule instance, Async async) {
    return Preconditions.checkNotNull(instance.provideSchedulers(async), "Cannot return null from a non-@Nullable @Provides method");
  }
}
