/*
 * Produces the FanModel. It resolves a HomeModel and AsyncSchedulers from providers, passes both
 * to DemoModelModule.provideFanModel, and throws a NullPointerException with the given message
 * when the module returns null. Every get() resolves both inputs again and calls the module again.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.environmental.fan.FanModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class DemoModelModule_ProvideFanModelFactory implements Factory<FanModel> {
  private final DemoModelModule module;

  /**
   * Holds the HomeModel source. Neither provider is called when this factory is built; both wait
   * until get() runs.
   */
  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  public DemoModelModule_ProvideFanModelFactory(DemoModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public FanModel get() {
    // The home model is requested before the schedulers. If the home provider throws, the
    // schedulers are never requested.
    return provideFanModel(module, modelProvider.get(), schedulersProvider.get());
  }

  public static DemoModelModule_ProvideFanModelFactory create(DemoModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    return new DemoModelModule_ProvideFanModelFactory(module, modelProvider, schedulersProvider);
  }

  /**
   * Static form for callers already holding both inputs. The arguments are not checked; only the
   * returned FanModel is.
   */
  public static FanModel provideFanModel(DemoModelModule instance, HomeModel model,
      AsyncSchedulers schedulers) {
    return Preconditions.checkNotNull(instance.provideFanModel(model, schedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}
