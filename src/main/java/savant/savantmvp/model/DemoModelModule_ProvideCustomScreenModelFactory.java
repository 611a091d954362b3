/*
 * Produces the CustomScreenDataModel. It resolves a HomeModel and AsyncSchedulers from providers
 * and hands both to DemoModelModule.provideCustomScreenModel. It throws a NullPointerException
 * with the given message when the module returns null. Its wiring matches the climate, door lock
 * and fan factories; only the module method and result type differ.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.customscreens.CustomScreenDataModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class DemoModelModule_ProvideCustomScreenModelFactory implements Factory<CustomScreenDataModel> {
  private final DemoModelModule module;

  private final Provider<HomeModel> modelProvider;

  /**
   * Stored as a provider, like the home model, so neither value is requested until get() runs.
   */
  private final Provider<AsyncSchedulers> schedulersProvider;

  public DemoModelModule_ProvideCustomScreenModelFactory(DemoModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public CustomScreenDataModel get() {
    // The home model is resolved before the schedulers on every call. If either provider throws,
    // the module method is never reached.
    return provideCustomScreenModel(module, modelProvider.get(), schedulersProvider.get());
  }

  public static DemoModelModule_ProvideCustomScreenModelFactory create(DemoModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    return new DemoModelModule_ProvideCustomScreenModelFactory(module, modelProvider, schedulersProvider);
  }

  /**
   * Arguments go straight to the module without null checks; only the returned data model is
   * checked.
   */
  public static CustomScreenDataModel provideCustomScreenModel(DemoModelModule instance,
      HomeModel model, AsyncSchedulers schedulers) {
    return Preconditions.checkNotNull(instance.provideCustomScreenModel(model, schedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}
