/*
 * Builds the OTA model through ProductionUtilsModule.provideOTAModel. On each call it pulls a Bus
 * and an AppInfo from two providers, passes them to the module and rejects a null result. The
 * module constructs a new ProductionOTAModel per call, so repeated get() calls give separate
 * models sharing whatever bus the provider returns.
 */
package savant.savantmvp.injection.utils;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.savantmvp.model.ota.OTAModel;
import savant.savantmvp.model.sdk.analytics.AppInfo;

public final class ProductionUtilsModule_ProvideOTAModelFactory implements Factory<OTAModel> {
  private final ProductionUtilsModule module;

  /**
   * Providers are stored rather than values, so the bus and app info are resolved only when get()
   * runs, not when this factory is built.
   */
  private final Provider<Bus> busProvider;

  private final Provider<AppInfo> appInfoProvider;

  public ProductionUtilsModule_ProvideOTAModelFactory(ProductionUtilsModule module,
      Provider<Bus> busProvider, Provider<AppInfo> appInfoProvider) {
    this.module = module;
    this.busProvider = busProvider;
    this.appInfoProvider = appInfoProvider;
  }

  @Override
  public OTAModel get() {
    // The bus is resolved before the app info. Each provider is asked once per call, so an
    // uncached provider produces fresh values every time.
    return provideOTAModel(module, busProvider.get(), appInfoProvider.get());
  }

  public static ProductionUtilsModule_ProvideOTAModelFactory create(ProductionUtilsModule module,
      Provider<Bus> busProvider, Provider<AppInfo> appInfoProvider) {
    return new ProductionUtilsModule_ProvideOTAModelFactory(module, busProvider, appInfoProvider);
  }

  /**
   * Static form for callers that already hold the bus and app info. Only the returned model is
   * null-checked; a null bus or app info is passed to the module unchanged.
   */
  public static OTAModel provideOTAModel(ProductionUtilsModule instance, Bus bus,
      AppInfo appInfo) {
    return Preconditions.checkNotNull(instance.provideOTAModel(bus, appInfo), "Cannot return null from a non-@Nullable @Provides method");
  }
}
