/*
 * Supplies a HomeModel by taking an Otto Bus and AsyncSchedulers from their providers and passing
 * them to DemoModelModule.provideHomeModel. HomeModel is an input to most other factories in this
 * document, so this result feeds the garage, lighting, shade and similar factories.
 */
package savant.savantmvp.model;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.sdk.HomeModel;

public final class DemoModelModule_ProvideHomeModelFactory implements Factory<HomeModel> {
  private final DemoModelModule module;

  private final Provider<Bus> busProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  public DemoModelModule_ProvideHomeModelFactory(
      DemoModelModule module,
      Provider<Bus> busProvider,
      Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.busProvider = busProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public HomeModel get() {
    // The Bus provider is queried before the schedulers provider. Nothing is kept, so a second
    // get() calls the module method again.
    return provideHomeModel(module, busProvider.get(), schedulersProvider.get());
  }

  public static DemoModelModule_ProvideHomeModelFactory create(
      DemoModelModule module,
      Provider<Bus> busProvider,
      Provider<AsyncSchedulers> schedulersProvider) {
    return new DemoModelModule_ProvideHomeModelFactory(module, busProvider, schedulersProvider);
  }

  public static HomeModel provideHomeModel(
      DemoModelModule instance, Bus bus, AsyncSchedulers schedulers) {
    // The module's result must be non-null; a null return becomes a NullPointerException carrying
    // the message below.
    return Preconditions.checkNotNull(
        instance.provideHomeModel(bus, schedulers),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
