/*
 * Supplies an AnalyticsModel straight from ProductionModelModule.provideAnalyticsModel. It takes
 * no other dependencies, and each get() calls the module again.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import savant.savantmvp.model.sdk.analytics.AnalyticsModel;

public final class ProductionModelModule_ProvideAnalyticsModelFactory
    implements Factory<AnalyticsModel> {
  private final ProductionModelModule module;

  public ProductionModelModule_ProvideAnalyticsModelFactory(ProductionModelModule module) {
    this.module = module;
  }

  @Override
  public AnalyticsModel get() {
    return provideAnalyticsModel(module);
  }

  public static ProductionModelModule_ProvideAnalyticsModelFactory create(
      ProductionModelModule module) {
    return new ProductionModelModule_ProvideAnalyticsModelFactory(module);
  }

  public static AnalyticsModel provideAnalyticsModel(ProductionModelModule instance) {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideAnalyticsModel(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
