/*
 * Fills the five public fields of a UtilsModel from providers given at construction. On each call,
 * injectMembers reads every provider once and stores the result through a public static setter,
 * and each setter can also be used alone.
 */
package savant.savantmvp.model.injectables;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.async.timers.Timers;
import savant.savantmvp.model.ota.OTAModel;

public final class UtilsModel_MembersInjector implements MembersInjector<UtilsModel> {
  private final Provider<Context> contextProvider;
  private final Provider<Timers> timersProvider;
  private final Provider<AsyncSchedulers> schedulersProvider;
  private final Provider<Bus> busProvider;
  private final Provider<OTAModel> otaModelProvider;

  /**
   * Each argument has a distinct Provider type, so passing them in the wrong order fails to
   * compile.
   */
  public UtilsModel_MembersInjector(Provider<Context> contextProvider,
      Provider<Timers> timersProvider,
      Provider<AsyncSchedulers> schedulersProvider,
      Provider<Bus> busProvider,
      Provider<OTAModel> otaModelProvider) {
    this.contextProvider = contextProvider;
    this.timersProvider = timersProvider;
    this.schedulersProvider = schedulersProvider;
    this.busProvider = busProvider;
    this.otaModelProvider = otaModelProvider;
  }

  @Override
  public void injectMembers(UtilsModel instance) {
    // Context is set first and otaModel last. If a get throws partway, the earlier fields stay set
    // and the later ones keep their previous values.
    injectContext(instance, contextProvider.get());
    injectTimers(instance, timersProvider.get());
    injectSchedulers(instance, schedulersProvider.get());
    injectBus(instance, busProvider.get());
    injectOtaModel(instance, otaModelProvider.get());
  }

  /**
   * There is no null check, so passing null clears the field.
   */
  public static void injectContext(UtilsModel instance, Context context) {
    instance.context = context;
  }

  public static void injectTimers(UtilsModel instance, Timers timers) {
    instance.timers = timers;
  }

  public static void injectSchedulers(UtilsModel instance, AsyncSchedulers schedulers) {
    instance.schedulers = schedulers;
  }

  public static void injectBus(UtilsModel instance, Bus bus) {
    instance.bus = bus;
  }

  public static void injectOtaModel(UtilsModel instance, OTAModel otaModel) {
    instance.otaModel = otaModel;
  }
}
