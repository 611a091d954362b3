/*
 * Supplies a ShadeModel, from the environmental.Shade package, by passing a HomeModel and
 * AsyncSchedulers to ProductionModelModule.provideShadeModel. The module and both providers are
 * captured at construction. get() resolves the providers on each call, invokes the module, and
 * throws NullPointerException if it returns null. The static provideShadeModel applies the same
 * call and check to values the caller passes in.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.environmental.Shade.ShadeModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class ProductionModelModule_ProvideShadeModelFactory implements Factory<ShadeModel> {
  private final ProductionModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  public ProductionModelModule_ProvideShadeModelFactory(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public ShadeModel get() {
    // HomeModel is requested before schedulers, and a null return becomes a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideShadeModel(modelProvider.get(), schedulersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to the constructor: it stores the same three references and performs no checks.
   */
  public static ProductionModelModule_ProvideShadeModelFactory create(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    return new ProductionModelModule_ProvideShadeModelFactory(module, modelProvider, schedulersProvider);
  }

  /** Proxies {@link ProductionModelModule#provideShadeModel(HomeModel, AsyncSchedulers)}. */
  public static ShadeModel provideShadeModel(ProductionModelModule instance, HomeModel model,
      AsyncSchedulers schedulers) {
    return Preconditions.checkNotNull(
        instance.provideShadeModel(model, schedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}
