/*
 * Exposes the static Savant.bus through a Dagger Factory. Every get() reads that field through the
 * module and throws a NullPointerException with the given message when the field is null.
 */
package savant.savantmvp.injection.utils;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProductionUtilsModule_ProvideBusFactory implements Factory<Bus> {
  private final ProductionUtilsModule module;

  public ProductionUtilsModule_ProvideBusFactory(ProductionUtilsModule module) {
    this.module = module;
  }

  @Override
  public Bus get() {
    return provideBus(module);
  }

  public static ProductionUtilsModule_ProvideBusFactory create(ProductionUtilsModule module) {
    return new ProductionUtilsModule_ProvideBusFactory(module);
  }

  /**
   * Returns whatever Savant.bus holds at call time, so two calls give the same bus unless that
   * static field is reassigned between them.
   */
  public static Bus provideBus(ProductionUtilsModule instance) {
    return Preconditions.checkNotNull(instance.provideBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
