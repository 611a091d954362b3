/*
 * Supplies a HomeKeyPadModel by resolving a HomeModel and AsyncSchedulers from their providers and
 * handing them to ProductionModelModule.provideHomeKeyPadModel. The constructor stores the module
 * and providers without calling them, so creating the factory triggers nothing on the providers.
 * get() performs the lookup and the module call together each time. The static proxy performs only
 * the module call and the null check.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.keypad.HomeKeyPadModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class ProductionModelModule_ProvideHomeKeyPadModelFactory implements Factory<HomeKeyPadModel> {
  private final ProductionModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  public ProductionModelModule_ProvideHomeKeyPadModelFactory(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public HomeKeyPadModel get() {
    // HomeModel is fetched before schedulers, matching the module method's parameter order; a null
    // return is turned into a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideHomeKeyPadModel(modelProvider.get(), schedulersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProductionModelModule_ProvideHomeKeyPadModelFactory create(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    return new ProductionModelModule_ProvideHomeKeyPadModelFactory(module, modelProvider, schedulersProvider);
  }

  /** Proxies {@link ProductionModelModule#provideHomeKeyPadModel(HomeModel, AsyncSchedulers)}. */
  public static HomeKeyPadModel provideHomeKeyPadModel(ProductionModelModule instance,
      HomeModel model, AsyncSchedulers schedulers) {
    return Preconditions.checkNotNull(
        instance.provideHomeKeyPadModel(model, schedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}
