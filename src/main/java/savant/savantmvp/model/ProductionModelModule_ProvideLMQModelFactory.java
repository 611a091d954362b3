/*
 * Supplies an LMQModel from an Otto Bus and a HomeModel through
 * ProductionModelModule.provideLMQModel; unlike its neighbours, it takes no AsyncSchedulers. The
 * constructor only records the module and providers. get() resolves them, Bus first, invokes the
 * module and rejects a null result. The static provideLMQModel applies the module call and the
 * check to values the caller supplies.
 */
package savant.savantmvp.model;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.savantmvp.model.av.lmq.LMQModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class ProductionModelModule_ProvideLMQModelFactory implements Factory<LMQModel> {
  private final ProductionModelModule module;

  private final Provider<Bus> busProvider;

  private final Provider<HomeModel> homeModelProvider;

  public ProductionModelModule_ProvideLMQModelFactory(ProductionModelModule module,
      Provider<Bus> busProvider, Provider<HomeModel> homeModelProvider) {
    this.module = module;
    this.busProvider = busProvider;
    this.homeModelProvider = homeModelProvider;
  }

  @Override
  public LMQModel get() {
    // A null from provideLMQModel raises NullPointerException with the message below rather than
    // reaching the injection site.
    return Preconditions.checkNotNull(
        module.provideLMQModel(busProvider.get(), homeModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProductionModelModule_ProvideLMQModelFactory create(ProductionModelModule module,
      Provider<Bus> busProvider, Provider<HomeModel> homeModelProvider) {
    return new ProductionModelModule_ProvideLMQModelFactory(module, busProvider, homeModelProvider);
  }

  /** Proxies {@link ProductionModelModule#provideLMQModel(Bus, HomeModel)}. */
  public static LMQModel provideLMQModel(ProductionModelModule instance, Bus bus,
      HomeModel homeModel) {
    return Preconditions.checkNotNull(
        instance.provideLMQModel(bus, homeModel), "Cannot return null from a non-@Nullable @Provides method");
  }
}
