/*
 * Supplies an LMQModel on request by getting an Otto Bus and a HomeModel from their providers and
 * passing them to DemoModelModule.provideLMQModel. Unlike most neighbours here it needs no
 * AsyncSchedulers.
 */
package savant.savantmvp.model;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.savantmvp.model.av.lmq.LMQModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class DemoModelModule_ProvideLMQModelFactory implements Factory<LMQModel> {
  private final DemoModelModule module;

  private final Provider<Bus> busProvider;

  private final Provider<HomeModel> homeModelProvider;

  public DemoModelModule_ProvideLMQModelFactory(
      DemoModelModule module, Provider<Bus> busProvider, Provider<HomeModel> homeModelProvider) {
    this.module = module;
    this.busProvider = busProvider;
    this.homeModelProvider = homeModelProvider;
  }

  @Override
  public LMQModel get() {
    // The bus provider is queried before the HomeModel provider, and both are queried on every
    // call because no result is cached.
    return provideLMQModel(module, busProvider.get(), homeModelProvider.get());
  }

  public static DemoModelModule_ProvideLMQModelFactory create(
      DemoModelModule module, Provider<Bus> busProvider, Provider<HomeModel> homeModelProvider) {
    return new DemoModelModule_ProvideLMQModelFactory(module, busProvider, homeModelProvider);
  }

  public static LMQModel provideLMQModel(DemoModelModule instance, Bus bus, HomeModel model) {
    // A null from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideLMQModel(bus, model),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
