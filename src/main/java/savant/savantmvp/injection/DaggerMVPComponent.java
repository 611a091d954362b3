/*
 * Builds the app's object graph in two tiers. A root component, built from a
 * ProductionUtilsModule, holds cached providers for shared utilities: context, async, timers,
 * schedulers, bus, app info and the OTA model. Each call to getModelsComponent creates a child
 * component whose cached providers build the home, device, analytics and sync models on top of
 * those utilities. The child classes are inner rather than static, so their factories read the
 * root's provider fields directly: every child shares one bus, one scheduler set and one app info,
 * while each child keeps its own model instances. Objects are created lazily on the first get(),
 * reached through the inject methods that fill fields of UtilsModel or Models, or through
 * getAutoStartModels.
 */
package savant.savantmvp.injection;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;

import java.util.Set;

import javax.inject.Provider;

import savant.async.Async;
import savant.async.schedulers.AsyncSchedulers;
import savant.async.timers.Timers;
import savant.savantmvp.injection.models.DemoModelsComponent;
import savant.savantmvp.injection.models.ProductionModelsComponent;
import savant.savantmvp.injection.utils.ProductionUtilsModule;
import savant.savantmvp.injection.utils.ProductionUtilsModule_ProvideAppContextFactory;
import savant.savantmvp.injection.utils.ProductionUtilsModule_ProvideAppInfoFactory;
import savant.savantmvp.injection.utils.ProductionUtilsModule_ProvideAsyncFactory;
import savant.savantmvp.injection.utils.ProductionUtilsModule_ProvideBusFactory;
import savant.savantmvp.injection.utils.ProductionUtilsModule_ProvideOTAModelFactory;
import savant.savantmvp.injection.utils.ProductionUtilsModule_ProvideSchedulersFactory;
import savant.savantmvp.injection.utils.ProductionUtilsModule_ProvideTimersFactory;
import savant.savantmvp.model.AutoStartModel;
import savant.savantmvp.model.DemoModelModule;
import savant.savantmvp.model.DemoModelModule_ProvideAnalyticsModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideAutoStartModelsFactory;
import savant.savantmvp.model.DemoModelModule_ProvideClimateModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideColorFavoriteModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideCustomScreenModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideDoorLockModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideEntryModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideFanModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideGarageModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideHomeKeyPadModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideHomeModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideLMQModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideLightingModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideLogSenderModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideServiceSyncModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideShadeModelFactory;
import savant.savantmvp.model.DemoModelModule_ProvideTrueImageModelFactory;
import savant.savantmvp.model.ProductionModelModule;
import savant.savantmvp.model.ProductionModelModule_ProvideAnalyticsModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideAutoStartModelsFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideClimateModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideColorFavoriteModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideCustomScreenModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideDoorLockModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideEntryModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideFanModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideGarageModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideHomeKeyPadModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideHomeModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideLMQModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideLightingModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideLogSenderModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideServiceSyncModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideShadeModelFactory;
import savant.savantmvp.model.ProductionModelModule_ProvideTrueImageModelFactory;
import savant.savantmvp.model.av.lmq.LMQModel;
import savant.savantmvp.model.customscreens.CustomScreenDataModel;
import savant.savantmvp.model.environmental.Shade.ShadeModel;
import savant.savantmvp.model.environmental.climate.ClimateModel;
import savant.savantmvp.model.environmental.doorlock.DoorLockModel;
import savant.savantmvp.model.environmental.entry.EntryModel;
import savant.savantmvp.model.environmental.fan.FanModel;
import savant.savantmvp.model.environmental.garage.GarageModel;
import savant.savantmvp.model.environmental.lighting.BaseColorFavoriteModel;
import savant.savantmvp.model.environmental.lighting.LightingModel;
import savant.savantmvp.model.environmental.lighting.TrueImageModel;
import savant.savantmvp.model.injectables.Models;
import savant.savantmvp.model.injectables.Models_MembersInjector;
import savant.savantmvp.model.injectables.UtilsModel;
import savant.savantmvp.model.injectables.UtilsModel_MembersInjector;
import savant.savantmvp.model.keypad.HomeKeyPadModel;
import savant.savantmvp.model.ota.OTAModel;
import savant.savantmvp.model.sdk.HomeModel;
import savant.savantmvp.model.sdk.analytics.AnalyticsModel;
import savant.savantmvp.model.sdk.analytics.AppInfo;
import savant.savantmvp.model.sdk.analytics.LogSenderModel;
import savant.savantmvp.model.servicesync.ServiceSyncModel;

/**
 * Root implementation of MVPComponent; the only way to get one is
 * builder().productionUtilsModule(module).build().
 */
public final class DaggerMVPComponent implements MVPComponent {

  /**
   * Every provider field here is assigned once in initialize and wrapped by DoubleCheck, so the
   * first get() builds the value and every later get() on this component returns that same
   * instance, including calls made from inside the child components.
   */
  private Provider<Context> provideAppContextProvider;

  /**
   * Passed only to the timers and schedulers factories; nothing in this class asks it for a value
   * directly.
   */
  private Provider<Async> provideAsyncProvider;

  private Provider<Timers> provideTimersProvider;

  private Provider<AsyncSchedulers> provideSchedulersProvider;

  /**
   * The same bus instance goes to the OTA model, to UtilsModel, and to the home and LMQ models of
   * every child component created from this root.
   */
  private Provider<Bus> provideBusProvider;

  /**
   * App info feeds the OTA model here and the entry, service sync and log sender models in each
   * child component.
   */
  private Provider<AppInfo> provideAppInfoProvider;

  /**
   * Built from the bus and app info providers, so requesting it first also builds those two if
   * they do not exist yet.
   */
  private Provider<OTAModel> provideOTAModelProvider;

  /**
   * Private so that instances come only from Builder.build, which has already rejected a missing
   * module.
   */
  private DaggerMVPComponent(ProductionUtilsModule productionUtilsModuleParam) {

    initialize(productionUtilsModuleParam);
  }

  /**
   * Each builder is independent; building twice yields two roots with separate utility singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because each factory captures the provider objects it is given at create time,
   * not later. A provider passed in before its field was assigned would be captured as null, so
   * async precedes timers and schedulers, and bus and app info precede the OTA model.
   */
  private void initialize(final ProductionUtilsModule productionUtilsModuleParam) {
    this.provideAppContextProvider =
        DoubleCheck.provider(
            ProductionUtilsModule_ProvideAppContextFactory.create(productionUtilsModuleParam));
    this.provideAsyncProvider =
        DoubleCheck.provider(
            ProductionUtilsModule_ProvideAsyncFactory.create(productionUtilsModuleParam));
    // Timers and schedulers receive the async provider itself, not a built value, so the async
    // object is created only when one of them is first requested.
    this.provideTimersProvider =
        DoubleCheck.provider(
            ProductionUtilsModule_ProvideTimersFactory.create(
                productionUtilsModuleParam, provideAsyncProvider));
    // Both timers and schedulers share the single cached async instance, because they are handed
    // the same DoubleCheck provider.
    this.provideSchedulersProvider =
        DoubleCheck.provider(
            ProductionUtilsModule_ProvideSchedulersFactory.create(
                productionUtilsModuleParam, provideAsyncProvider));
    this.provideBusProvider =
        DoubleCheck.provider(
            ProductionUtilsModule_ProvideBusFactory.create(productionUtilsModuleParam));
    this.provideAppInfoProvider =
        DoubleCheck.provider(
            ProductionUtilsModule_ProvideAppInfoFactory.create(productionUtilsModuleParam));
    // Assigned last in this method because it is the only root provider here that depends on two
    // others.
    this.provideOTAModelProvider =
        DoubleCheck.provider(
            ProductionUtilsModule_ProvideOTAModelFactory.create(
                productionUtilsModuleParam, provideBusProvider, provideAppInfoProvider));
  }

  /**
   * Fills the fields of an existing UtilsModel; the object's construction is left to the caller.
   */
  @Override
  public void inject(UtilsModel utilsModel) {
    // The returned instance is ignored because the caller already holds it.
    injectUtilsModel(utilsModel);
  }

  /**
   * Each call returns a new child component, so two calls with the same module get separate home
   * and device model instances while still sharing this root's utility singletons. A null module
   * throws NullPointerException before anything is created.
   */
  @Override
  public ProductionModelsComponent getModelsComponent(ProductionModelModule productionModuleParam) {
    Preconditions.checkNotNull(productionModuleParam);
    return new ProductionModelsComponentImpl(productionModuleParam);
  }

  /**
   * Overload picked by the argument's static type; it builds the same graph as the production
   * child but takes every model from DemoModelModule.
   */
  @Override
  public DemoModelsComponent getModelsComponent(DemoModelModule demoModelModuleParam) {
    Preconditions.checkNotNull(demoModelModuleParam);
    return new DemoModelsComponentImpl(demoModelModuleParam);
  }

  /**
   * Each get() builds its value on first use, so this is where context, timers, schedulers, bus
   * and the OTA model may first be created. Async and app info are not injected here; they are
   * created only as dependencies of timers, schedulers or the OTA model.
   */
  private UtilsModel injectUtilsModel(UtilsModel instance) {
    UtilsModel_MembersInjector.injectContext(instance, provideAppContextProvider.get());
    UtilsModel_MembersInjector.injectTimers(instance, provideTimersProvider.get());
    UtilsModel_MembersInjector.injectSchedulers(instance, provideSchedulersProvider.get());
    UtilsModel_MembersInjector.injectBus(instance, provideBusProvider.get());
    UtilsModel_MembersInjector.injectOtaModel(instance, provideOTAModelProvider.get());
    return instance;
  }

  /**
   * Collects the one required module before the root component can exist.
   */
  public static final class Builder {
    private ProductionUtilsModule productionUtilsModule;

    private Builder() {}

    /**
     * Rejects null at once with NullPointerException; calling it again replaces the earlier
     * module.
     */
    public Builder productionUtilsModule(ProductionUtilsModule productionUtilsModule1) {
      Preconditions.checkNotNull(productionUtilsModule1);
      this.productionUtilsModule = productionUtilsModule1;
      return this;
    }

    /**
     * Throws IllegalStateException if productionUtilsModule was never set, rather than failing
     * later inside a factory.
     */
    public MVPComponent build() {
      Preconditions.checkBuilderRequirement(productionUtilsModule, ProductionUtilsModule.class);
      return new DaggerMVPComponent(productionUtilsModule);
    }
  }

  /**
   * Child component backed by DemoModelModule; its providers are cached per instance of this
   * class, so model singletons last only as long as the component object.
   */
  private final class DemoModelsComponentImpl implements DemoModelsComponent {

    /**
     * Nearly every other model in this class is built from the home model, so it must be the first
     * provider assigned in initialize.
     */
    private Provider<HomeModel> provideHomeModelProvider;

    private Provider<AnalyticsModel> provideAnalyticsModelProvider;

    private Provider<DoorLockModel> provideDoorLockModelProvider;

    private Provider<EntryModel> provideEntryModelProvider;

    /**
     * Reached only as a dependency of the lighting model; Models does not receive it directly.
     */
    private Provider<BaseColorFavoriteModel> provideColorFavoriteModelProvider;

    private Provider<GarageModel> provideGarageModelProvider;

    private Provider<ServiceSyncModel> provideServiceSyncModelProvider;

    private Provider<ClimateModel> provideClimateModelProvider;

    private Provider<FanModel> provideFanModelProvider;

    private Provider<LMQModel> provideLMQModelProvider;

    private Provider<LightingModel> provideLightingModelProvider;

    private Provider<LogSenderModel> provideLogSenderModelProvider;

    private Provider<ShadeModel> provideShadeModelProvider;

    /**
     * Reached only through the lighting model and the auto-start set, not injected into Models.
     */
    private Provider<TrueImageModel> provideTrueImageModelProvider;

    /**
     * The whole set is cached as one value, so every call to getAutoStartModels draws on the same
     * member instances.
     */
    private Provider<Set<AutoStartModel>> provideAutoStartModelsProvider;

    private Provider<HomeKeyPadModel> provideHomeKeyPadModelProvider;

    private Provider<CustomScreenDataModel> provideCustomScreenModelProvider;

    /**
     * Runs initialize at once, but nothing is built until a provider's get() is first called.
     */
    private DemoModelsComponentImpl(DemoModelModule demoModelModuleParam) {

      initialize(demoModelModuleParam);
    }

    /**
     * Assignment follows dependency order for the same reason as in the root: the factory captures
     * each provider when it is created. Home comes first; true image and color favorite come
     * before lighting; log sender and service sync come before the auto-start set. Bus,
     * schedulers, context and app info come from the enclosing root's fields, which were all
     * assigned when the root was built.
     */
    private void initialize(final DemoModelModule demoModelModuleParam) {
      this.provideHomeModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideHomeModelFactory.create(
                  demoModelModuleParam, provideBusProvider, provideSchedulersProvider));
      this.provideTrueImageModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideTrueImageModelFactory.create(
                  demoModelModuleParam, provideHomeModelProvider));
      this.provideColorFavoriteModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideColorFavoriteModelFactory.create(
                  demoModelModuleParam, provideHomeModelProvider));
      // Lighting combines four providers. Getting it builds, if needed, the home model,
      // schedulers, true image model and color favorite model, each cached after its first build.
      this.provideLightingModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideLightingModelFactory.create(
                  demoModelModuleParam,
                  provideHomeModelProvider,
                  provideSchedulersProvider,
                  provideTrueImageModelProvider,
                  provideColorFavoriteModelProvider));
      this.provideClimateModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideClimateModelFactory.create(
                  demoModelModuleParam, provideHomeModelProvider, provideSchedulersProvider));
      this.provideFanModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideFanModelFactory.create(
                  demoModelModuleParam, provideHomeModelProvider, provideSchedulersProvider));
      this.provideDoorLockModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideDoorLockModelFactory.create(
                  demoModelModuleParam, provideHomeModelProvider, provideSchedulersProvider));
      this.provideGarageModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideGarageModelFactory.create(
                  demoModelModuleParam, provideHomeModelProvider, provideSchedulersProvider));
      // Entry is the only device model here that also takes app info, which is why it depends on a
      // root field beyond bus and schedulers.
      this.provideEntryModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideEntryModelFactory.create(
                  demoModelModuleParam,
                  provideHomeModelProvider,
                  provideSchedulersProvider,
                  provideAppInfoProvider));
      this.provideHomeKeyPadModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideHomeKeyPadModelFactory.create(
                  demoModelModuleParam, provideHomeModelProvider, provideSchedulersProvider));
      this.provideCustomScreenModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideCustomScreenModelFactory.create(
                  demoModelModuleParam, provideHomeModelProvider, provideSchedulersProvider));
      this.provideShadeModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideShadeModelFactory.create(
                  demoModelModuleParam, provideHomeModelProvider, provideSchedulersProvider));
      // LMQ takes the shared bus from the root rather than schedulers, unlike the device models
      // above it.
      this.provideLMQModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideLMQModelFactory.create(
                  demoModelModuleParam, provideBusProvider, provideHomeModelProvider));
      // Needs nothing but the module, so its position in this sequence does not matter.
      this.provideAnalyticsModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideAnalyticsModelFactory.create(demoModelModuleParam));
      // Uses three root providers (context, app info, schedulers) together with this child's home
      // model.
      this.provideServiceSyncModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideServiceSyncModelFactory.create(
                  demoModelModuleParam,
                  provideAppContextProvider,
                  provideAppInfoProvider,
                  provideHomeModelProvider,
                  provideSchedulersProvider));
      // Must be assigned before the auto-start set below, which captures this provider.
      this.provideLogSenderModelProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideLogSenderModelFactory.create(
                  demoModelModuleParam,
                  provideHomeModelProvider,
                  provideAppContextProvider,
                  provideAppInfoProvider));
      // Assigned last because it depends on six providers defined above; getting the set builds
      // any of those six that do not exist yet.
      this.provideAutoStartModelsProvider =
          DoubleCheck.provider(
              DemoModelModule_ProvideAutoStartModelsFactory.create(
                  demoModelModuleParam,
                  provideHomeModelProvider,
                  provideTrueImageModelProvider,
                  provideClimateModelProvider,
                  provideLogSenderModelProvider,
                  provideServiceSyncModelProvider,
                  provideEntryModelProvider));
    }

    /**
     * Fills the fields of an existing Models object with this child's cached instances.
     */
    @Override
    public void inject(Models models) {
      injectModels(models);
    }

    /**
     * Builds the returned set from the elements of the cached auto-start set; the argument 1 is
     * only a size hint, and the result holds however many models the module supplied.
     */
    @Override
    public Set<AutoStartModel> getAutoStartModels() {
      return SetBuilder.<AutoStartModel>newSetBuilder(1)
          .addAll(provideAutoStartModelsProvider.get())
          .build();
    }

    /**
     * The first get() calls here decide when each model is built. Because lighting is fetched
     * first, the home model, schedulers, true image and color favorite are already built before
     * climate is requested. Log sender, true image and color favorite are not injected into
     * Models; they exist only as dependencies of other models.
     */
    private Models injectModels(Models instance) {
      Models_MembersInjector.injectLightingModel(instance, provideLightingModelProvider.get());
      Models_MembersInjector.injectClimateModel(instance, provideClimateModelProvider.get());
      Models_MembersInjector.injectFanModel(instance, provideFanModelProvider.get());
      Models_MembersInjector.injectDoorLockModel(instance, provideDoorLockModelProvider.get());
      Models_MembersInjector.injectGarageModel(instance, provideGarageModelProvider.get());
      Models_MembersInjector.injectEntryModel(instance, provideEntryModelProvider.get());
      Models_MembersInjector.injectHomeKeyPadModel(instance, provideHomeKeyPadModelProvider.get());
      Models_MembersInjector.injectCustomScreensModel(
          instance, provideCustomScreenModelProvider.get());
      Models_MembersInjector.injectHomeModel(instance, provideHomeModelProvider.get());
      Models_MembersInjector.injectShadeModel(instance, provideShadeModelProvider.get());
      Models_MembersInjector.injectLmqModel(instance, provideLMQModelProvider.get());
      Models_MembersInjector.injectAnalyticsModel(instance, provideAnalyticsModelProvider.get());
      Models_MembersInjector.injectSyncModel(instance, provideServiceSyncModelProvider.get());
      return instance;
    }
  }

  /**
   * Child component backed by ProductionModelModule. Its providers, dependency order and
   * injections mirror DemoModelsComponentImpl one for one; only the factory classes differ.
   */
  private final class ProductionModelsComponentImpl implements ProductionModelsComponent {

    private Provider<HomeModel> provideHomeModelProvider;

    private Provider<AnalyticsModel> provideAnalyticsModelProvider;

    private Provider<DoorLockModel> provideDoorLockModelProvider;

    private Provider<EntryModel> provideEntryModelProvider;

    private Provider<BaseColorFavoriteModel> provideColorFavoriteModelProvider;

    private Provider<GarageModel> provideGarageModelProvider;

    private Provider<ServiceSyncModel> provideServiceSyncModelProvider;

    private Provider<ClimateModel> provideClimateModelProvider;

    private Provider<FanModel> provideFanModelProvider;

    private Provider<LMQModel> provideLMQModelProvider;

    private Provider<LightingModel> provideLightingModelProvider;

    private Provider<LogSenderModel> provideLogSenderModelProvider;

    private Provider<ShadeModel> provideShadeModelProvider;

    private Provider<TrueImageModel> provideTrueImageModelProvider;

    private Provider<Set<AutoStartModel>> provideAutoStartModelsProvider;

    private Provider<HomeKeyPadModel> provideHomeKeyPadModelProvider;

    private Provider<CustomScreenDataModel> provideCustomScreenModelProvider;

    /**
     * Each instance keeps its own cached models, so getModelsComponent called twice yields two
     * independent production model graphs.
     */
    private ProductionModelsComponentImpl(ProductionModelModule productionModuleParam) {

      initialize(productionModuleParam);
    }

    /**
     * Same ordering rule as the demo child: home first, lighting after its two sub-models, and the
     * auto-start set last.
     */
    private void initialize(final ProductionModelModule productionModuleParam) {
      this.provideHomeModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideHomeModelFactory.create(
                  productionModuleParam, provideBusProvider, provideSchedulersProvider));
      this.provideTrueImageModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideTrueImageModelFactory.create(
                  productionModuleParam, provideHomeModelProvider));
      this.provideColorFavoriteModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideColorFavoriteModelFactory.create(
                  productionModuleParam, provideHomeModelProvider));
      // Getting lighting builds home, schedulers, true image and color favorite first if they do
      // not yet exist in this child.
      this.provideLightingModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideLightingModelFactory.create(
                  productionModuleParam,
                  provideHomeModelProvider,
                  provideSchedulersProvider,
                  provideTrueImageModelProvider,
                  provideColorFavoriteModelProvider));
      this.provideClimateModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideClimateModelFactory.create(
                  productionModuleParam, provideHomeModelProvider, provideSchedulersProvider));
      this.provideFanModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideFanModelFactory.create(
                  productionModuleParam, provideHomeModelProvider, provideSchedulersProvider));
      this.provideDoorLockModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideDoorLockModelFactory.create(
                  productionModuleParam, provideHomeModelProvider, provideSchedulersProvider));
      this.provideGarageModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideGarageModelFactory.create(
                  productionModuleParam, provideHomeModelProvider, provideSchedulersProvider));
      this.provideEntryModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideEntryModelFactory.create(
                  productionModuleParam,
                  provideHomeModelProvider,
                  provideSchedulersProvider,
                  provideAppInfoProvider));
      this.provideHomeKeyPadModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideHomeKeyPadModelFactory.create(
                  productionModuleParam, provideHomeModelProvider, provideSchedulersProvider));
      this.provideCustomScreenModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideCustomScreenModelFactory.create(
                  productionModuleParam, provideHomeModelProvider, provideSchedulersProvider));
      this.provideShadeModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideShadeModelFactory.create(
                  productionModuleParam, provideHomeModelProvider, provideSchedulersProvider));
      this.provideLMQModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideLMQModelFactory.create(
                  productionModuleParam, provideBusProvider, provideHomeModelProvider));
      // Takes only the module, with no shared root dependency.
      this.provideAnalyticsModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideAnalyticsModelFactory.create(productionModuleParam));
      this.provideServiceSyncModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideServiceSyncModelFactory.create(
                  productionModuleParam,
                  provideAppContextProvider,
                  provideAppInfoProvider,
                  provideHomeModelProvider,
                  provideSchedulersProvider));
      this.provideLogSenderModelProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideLogSenderModelFactory.create(
                  productionModuleParam,
                  provideHomeModelProvider,
                  provideAppContextProvider,
                  provideAppInfoProvider));
      // Captures six providers, all already assigned above; moving this earlier would pass nulls
      // into the factory.
      this.provideAutoStartModelsProvider =
          DoubleCheck.provider(
              ProductionModelModule_ProvideAutoStartModelsFactory.create(
                  productionModuleParam,
                  provideHomeModelProvider,
                  provideTrueImageModelProvider,
                  provideClimateModelProvider,
                  provideLogSenderModelProvider,
                  provideServiceSyncModelProvider,
                  provideEntryModelProvider));
    }

    @Override
    public void inject(Models models) {
      injectModels(models);
    }

    /**
     * The same auto-start members are returned on every call because the underlying set is cached
     * by DoubleCheck.
     */
    @Override
    public Set<AutoStartModel> getAutoStartModels() {
      return SetBuilder.<AutoStartModel>newSetBuilder(1)
          .addAll(provideAutoStartModelsProvider.get())
          .build();
    }

    /**
     * Injects the same thirteen models in the same order as the demo child. The first get() of
     * each may trigger construction of its dependencies, so the first call to inject does most of
     * the building.
     */
    private Models injectModels(Models instance) {
      Models_MembersInjector.injectLightingModel(instance, provideLightingModelProvider.get());
      Models_MembersInjector.injectClimateModel(instance, provideClimateModelProvider.get());
      Models_MembersInjector.injectFanModel(instance, provideFanModelProvider.get());
      Models_MembersInjector.injectDoorLockModel(instance, provideDoorLockModelProvider.get());
      Models_MembersInjector.injectGarageModel(instance, provideGarageModelProvider.get());
      Models_MembersInjector.injectEntryModel(instance, provideEntryModelProvider.get());
      Models_MembersInjector.injectHomeKeyPadModel(instance, provideHomeKeyPadModelProvider.get());
      Models_MembersInjector.injectCustomScreensModel(
          instance, provideCustomScreenModelProvider.get());
      Models_MembersInjector.injectHomeModel(instance, provideHomeModelProvider.get());
      Models_MembersInjector.injectShadeModel(instance, provideShadeModelProvider.get());
      Models_MembersInjector.injectLmqModel(instance, provideLMQModelProvider.get());
      Models_MembersInjector.injectAnalyticsModel(instance, provideAnalyticsModelProvider.get());
      Models_MembersInjector.injectSyncModel(instance, provideServiceSyncModelProvider.get());
      return instance;
    }
  }
}
