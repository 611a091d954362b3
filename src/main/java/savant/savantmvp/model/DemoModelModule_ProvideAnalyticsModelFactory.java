/*
 * Adapts DemoModelModule.provideAnalyticsModel to Dagger's Factory interface. Each get() calls the
 * module method with no inputs and throws a NullPointerException with the given message when it
 * returns null.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import savant.savantmvp.model.sdk.analytics.AnalyticsModel;

public final class DemoModelModule_ProvideAnalyticsModelFactory implements Factory<AnalyticsModel> {
  private final DemoModelModule module;

  public DemoModelModule_ProvideAnalyticsModelFactory(DemoModelModule module) {
    this.module = module;
  }

  @Override
  public AnalyticsModel get() {
    return provideAnalyticsModel(module);
  }

  /**
   * The constructor and create do the same thing, and neither checks the module. A null module
   * therefore fails on the first get(), not at creation.
   */
  public static DemoModelModule_ProvideAnalyticsModelFactory create(DemoModelModule module) {
    return new DemoModelModule_ProvideAnalyticsModelFactory(module);
  }

  public static AnalyticsModel provideAnalyticsModel(DemoModelModule instance) {
    return Preconditions.checkNotNull(instance.provideAnalyticsModel(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
