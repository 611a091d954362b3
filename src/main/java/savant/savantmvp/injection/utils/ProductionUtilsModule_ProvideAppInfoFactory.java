/*
 * Adapts ProductionUtilsModule.provideAppInfo to Dagger's Factory interface. Each get() returns
 * the AppInfo stored by the module's constructor and throws a NullPointerException with the given
 * message when it is null.
 */
package savant.savantmvp.injection.utils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import savant.savantmvp.model.sdk.analytics.AppInfo;

public final class ProductionUtilsModule_ProvideAppInfoFactory implements Factory<AppInfo> {
  private final ProductionUtilsModule module;

  public ProductionUtilsModule_ProvideAppInfoFactory(ProductionUtilsModule module) {
    this.module = module;
  }

  @Override
  public AppInfo get() {
    return provideAppInfo(module);
  }

  public static ProductionUtilsModule_ProvideAppInfoFactory create(ProductionUtilsModule module) {
    return new ProductionUtilsModule_ProvideAppInfoFactory(module);
  }

  /**
   * The null check runs on every call rather than once, because the module's field is read fresh
   * each time.
   */
  public static AppInfo provideAppInfo(ProductionUtilsModule instance) {
    return Preconditions.checkNotNull(instance.provideAppInfo(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
