/*
 * Keeps the home's climate state in step with its HVAC entities. After onStart, each home-ready
 * event loads entities of both HVAC service types and records which vendors they use. It then
 * builds a GlobalClimateStates, which replaces and stops the previous one on the main thread;
 * dispose undoes this. thermostatModelForEntity reads the current global states to seed each
 * ThermostatModel's home or away status.
 */
package savant.savantmvp.model.environmental.climate;

import com.selrono.Savant;
import com.selrono.control.events.states.env.RoomTemperatureStateEvent;
import com.selrono.core.data.SavantEntities;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.AutoStartModel;
import savant.savantmvp.model.sdk.EntityScope;
import savant.savantmvp.model.sdk.HomeModel;

public class ClimateModel implements AutoStartModel {
    final HomeModel homeModel;
    final AsyncSchedulers schedulers;

    private Disposable disposable;

    GlobalClimateStates globalStates;

    PublishSubject<RoomTemperature> roomTemperatureSubject;

    private Set<ClimateVendor> climateVendors = new HashSet<>();

    public enum ClimateVendor {
        HONEYWELL,
        OTHER
    }

    public ClimateModel(HomeModel model, AsyncSchedulers schedulers) {
        this.homeModel = model;
        this.schedulers = schedulers;
        roomTemperatureSubject = PublishSubject.create();
    }

    @Override
    public void onStart() {
        // switchMap drops an entity load still pending when a newer home-ready event arrives, so
        // only the latest home's entities build a GlobalClimateStates.
        disposable = homeModel.observeHomeReady()
                .observeOn(schedulers.io())
                .switchMap(homeReadyEvent -> getAllEntities())
                .doOnNext(this::updateVendors)
                .map(entities -> new GlobalClimateStates(entities, homeModel))
                .observeOn(schedulers.mainThread())
                .subscribe(newGlobalStates -> {
                    // Stopping the old instance first removes its content-state registration and
                    // subscription before the new instance registers its own, so the two never
                    // listen at once here.
                    if (globalStates != null) {
                        globalStates.stop();
                    }
                    globalStates = newGlobalStates;
                    newGlobalStates.start();
                });
    }

    @Override
    public void dispose() {
        // Both references are null if onStart never ran; clearing them lets a later onStart begin
        // from scratch.
        if (disposable != null) {
            disposable.dispose();
        }
        if (globalStates != null) {
            globalStates.stop();
        }
        globalStates = null;
        disposable = null;
    }

    /**
     * Each subscription runs homeModel.getEntities on the io scheduler and emits the single
     * resulting list on the main thread.
     */
    public Observable<List<SavantEntities.Entity>> getEntities(final EntityScope... scopes){
        return Observable.fromCallable(() -> loadEntities(scopes))
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread());
    }

    List<SavantEntities.Entity> loadEntities(EntityScope... scopes){
        return homeModel.getEntities(scopes);
    }

    public Observable<List<SavantEntities.Entity>> getAllEntities(){
        return getEntities(
                EntityScope.allForServiceType("SVC_ENV_HVAC"),
                EntityScope.allForServiceType("SVC_ENV_SINGLE_SETPOINT_HVAC")
        );
    }

    public ThermostatModel thermostatModelForEntity(SavantEntities.Entity entity){
        // Until the first global states exist, every thermostat starts as HOME.
        HomeAwayStatus status = globalStates != null ? globalStates.homeStatusForEntity(entity) : HomeAwayStatus.HOME;
        return new ThermostatModel(homeModel, entity, schedulers, status);
    }

    public Observable<Map<String, Map<Object, Object>>> observeSchedules(){
        return GlobalClimateStates.observeSchedules(homeModel);
    }

    public Observable<Map<String, Object>> observeSchedulerSettings() {
        return homeModel.observeClimateSchedulerSettings();
    }

    /**
     * Otto calls this for each posted RoomTemperatureStateEvent once the model is registered on a
     * bus, and the wrapped event is pushed to roomTemperatureSubject.
     */
    @Subscribe
    public void onRoomClimateUpdate(RoomTemperatureStateEvent event) {
        RoomTemperature roomTemperature = new RoomTemperature(event.room, event.temperature);
        roomTemperatureSubject.onNext(roomTemperature);
    }

    public Map<String,Object> getSchedulerSettings(){
        return Savant.states.getGlobalValues().getClimateSchedulerSettings();
    }

    /**
     * An HVAC entity with OAuth2 authentication counts as HONEYWELL and any other HVAC entity as
     * OTHER. Non-HVAC entities add nothing, and each load replaces the set rather than merging
     * into it.
     */
    private void updateVendors(List<SavantEntities.Entity> entitiesList) {
        Set<ClimateVendor> vendors = new HashSet<>();
        for (SavantEntities.Entity entity : entitiesList) {
            if (entity instanceof SavantEntities.HVACEntity) {
                SavantEntities.HVACEntity hvacEntity = (SavantEntities.HVACEntity) entity;
                if (!"OAuth2".equals(hvacEntity.authentication)) {
                    vendors.add(ClimateVendor.OTHER);
                } else {
                    vendors.add(ClimateVendor.HONEYWELL);
                }
            }
        }
        climateVendors = vendors;
    }
}
