/*
 * Adapts ProductionUtilsModule.provideAppContext to Dagger's Factory interface. Each get() asks
 * the module for its stored Context and throws a NullPointerException with the given message when
 * that Context is null.
 */
package savant.savantmvp.injection.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProductionUtilsModule_ProvideAppContextFactory implements Factory<Context> {
  private final ProductionUtilsModule module;

  public ProductionUtilsModule_ProvideAppContextFactory(ProductionUtilsModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideAppContext(module);
  }

  public static ProductionUtilsModule_ProvideAppContextFactory create(ProductionUtilsModule module) {
    return new ProductionUtilsModule_ProvideAppContextFactory(module);
  }

  /**
   * Static entry point for callers that hold the module directly. It applies the same null check
   * as get(), so a module built with a null Context fails here too.
   */
  public static Context provideAppContext(ProductionUtilsModule instance) {
    return Preconditions.checkNotNull(instance.provideAppContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
