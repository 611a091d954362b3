/*
 * Supplies a ShadeModel by getting a HomeModel and AsyncSchedulers from their providers and
 * passing them to DemoModelModule.provideShadeModel. The factory keeps only the module and the two
 * providers, so every get() call invokes the module method again.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.environmental.Shade.ShadeModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class DemoModelModule_ProvideShadeModelFactory implements Factory<ShadeModel> {
  private final DemoModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  public DemoModelModule_ProvideShadeModelFactory(
      DemoModelModule module,
      Provider<HomeModel> modelProvider,
      Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public ShadeModel get() {
    // The HomeModel provider is queried first, then the schedulers provider, at call time rather
    // than when the factory is built.
    return provideShadeModel(module, modelProvider.get(), schedulersProvider.get());
  }

  public static DemoModelModule_ProvideShadeModelFactory create(
      DemoModelModule module,
      Provider<HomeModel> modelProvider,
      Provider<AsyncSchedulers> schedulersProvider) {
    return new DemoModelModule_ProvideShadeModelFactory(module, modelProvider, schedulersProvider);
  }

  public static ShadeModel provideShadeModel(
      DemoModelModule instance, HomeModel model, AsyncSchedulers schedulers) {
    // A null return from the module throws NullPointerException with this message rather than
    // reaching the caller.
    return Preconditions.checkNotNull(
        instance.provideShadeModel(model, schedulers),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
