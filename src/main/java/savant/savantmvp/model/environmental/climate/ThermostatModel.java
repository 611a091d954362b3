/*
 * Wraps one climate entity so callers can watch its states and send it commands through the shared
 * HomeModel. Each observe method turns integer state types into state IDs with
 * entity.stateFromType, listens to HomeModel content-state changes for those IDs, and converts
 * each change into an EnvironmentalStateUpdate before reducing it to a typed value. Each set
 * method builds a request with entity.requestForEvent and sends it through
 * sendRequestAndObserveResponse, which also pushes the result onto responseBus. start registers
 * this provider with HomeModel and keeps homeAwayStatus current, and stop undoes both.
 * getHomeAwayStatus only tracks live changes between start and stop.
 */
package savant.savantmvp.model.environmental.climate;

import android.util.Log;

import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.state.StateManager;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.environmental.EnvironmentalStateUpdate;
import savant.savantmvp.model.sdk.HomeModel;

public class ThermostatModel implements StateManager.ContentStateProvider {

    HomeModel homeModel;
    SavantEntities.Entity entity;
    AsyncSchedulers schedulers;
    /**
     * Receives every result of a request sent through sendRequestAndObserveResponse. As a
     * PublishSubject it only delivers to subscribers present when the result arrives, and nothing
     * in this class subscribes to it.
     */
    PublishSubject<SavantMessages.ServiceResult> responseBus;
    /**
     * Begins as the constructor's value and is replaced by each status emitted while started.
     * After stop it keeps the last value seen.
     */
    HomeAwayStatus homeAwayStatus;
    Disposable homeAwaySub;
    boolean isStarted = false;

    ThermostatModel(HomeModel homeModel, SavantEntities.Entity entity, AsyncSchedulers schedulers,
                    HomeAwayStatus homeAwayStatus) {
        this.homeModel = homeModel;
        this.entity = entity;
        this.schedulers = schedulers;
        this.responseBus = PublishSubject.create();
        this.homeAwayStatus = homeAwayStatus;
    }

    /**
     * Guarded by isStarted, so calling it twice neither registers the provider twice nor leaks a
     * second home/away subscription.
     */
    public void start() {
        if (!isStarted()) {
            homeModel.addContentStates(this);
            homeAwaySub = observeHomeAwayStatus().subscribe(status -> homeAwayStatus = status);
            isStarted = true;
        }
    }

    public void stop() {
        if (isStarted()) {
            homeModel.removeContentStates(this);
            // The null check covers a subscribe call that threw before the field was assigned.
            if (homeAwaySub != null) homeAwaySub.dispose();
            isStarted = false;
        }
    }

    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public Set<String> getStates() {
        // Returns null rather than an empty set when there is no entity.
        return (entity != null) ? entity.getStates() : null;
    }

    /**
     * The cast throws ClassCastException if the entity is not an HVACEntity.
     */
    public SavantEntities.HVACEntity getHVACEntity() {
        return (SavantEntities.HVACEntity) entity;
    }

    /**
     * Needs a non-null entity, because stateFromType is called on it for each type. Types that map
     * to the same ID collapse in the set. For example, observeStates(13, 14, 15, 16) asks
     * HomeModel for up to four IDs in a single stream, and every change is wrapped together with
     * this entity.
     */
    public Observable<EnvironmentalStateUpdate> observeStates(final int... stateTypeList) {
        Set<String> stateIds = new HashSet<>();
        for (int stateType : stateTypeList) {
            stateIds.add(entity.stateFromType(stateType));
        }
        return homeModel.observeContentStates(stateIds).map(stateChange -> {
            return new EnvironmentalStateUpdate(stateChange, entity);
        });
    }

    public Observable<Integer> observeTemperature() {
        // The filter passes only updates whose HVAC state type is 3, and the map floors the value
        // to an int.
        return observeStates(3).filter(c -> c.getHVACStateType() == 3).map(EnvironmentalStateUpdate::getFlooredInt);
    }

    /**
     * Shared by the setpoint observers. For example, observeHeatPoint passes 2, and only type-2
     * updates pass through as floored ints.
     */
    private Observable<Integer> observeSetpoint(int hvacStateType) {
        return observeStates(hvacStateType).filter(c -> c.getHVACStateType() == hvacStateType).map(EnvironmentalStateUpdate::getFlooredInt);
    }

    public Observable<Integer> observeTemperatureSingleSetpoint() {
        return observeSetpoint(26);
    }

    public Observable<Integer> observeHeatPoint() {
        return observeSetpoint(2);
    }

    public Observable<Integer> observeCoolPoint() {
        return observeSetpoint(1);
    }

    public Observable<Integer> observeRemoteTemp() {
        return observeStates(5).filter(c -> c.getHVACStateType() == 5).map(EnvironmentalStateUpdate::getFlooredInt);
    }

    public Observable<Integer> observeHumidity() {
        return observeStates(4).filter(c -> c.getHVACStateType() == 4).map(EnvironmentalStateUpdate::getFlooredInt);
    }

    public Observable<Float> observeTemperatureTolerance() {
        // Unlike the other numeric observers, this one keeps the float value instead of flooring
        // it.
        return observeStates(43).filter(c -> c.getHVACStateType() == 43).map(EnvironmentalStateUpdate::getFloatValue);
    }

    public Observable<Integer> observeHumidityPoint() {
        return observeSetpoint(6);
    }

    public Observable<Integer> observeHumidifyPoint() {
        return observeSetpoint(7);
    }

    public Observable<Integer> observeDehumidifyPoint() {
        return observeSetpoint(8);
    }

    public Observable<TemperatureMode> observeTemperatureMode() {
        // Only updates whose boolean is true pass, so a mode turning off emits nothing and the
        // stream shows the newly active mode. For example, a type-14 update with value true emits
        // TemperatureMode.fromInt(14), while the same update with false is dropped.
        return observeStates(13, 14, 15, 16)
                .filter(c -> {
                    if (!c.getBoolValue()) return false;
                    switch (c.getHVACStateType()) {
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                            return true;
                    }
                    return false;
                })
                .map(hvacStateChange -> { return TemperatureMode.fromInt(hvacStateChange.getHVACStateType()); });
    }

    public Observable<FanMode> observeFanMode() {
        // Same pattern as the temperature mode: a true update for type 10 or 11 becomes
        // FanMode.fromInt of that type.
        return observeStates(10, 11)
                .filter(c -> {
                    if (!c.getBoolValue()) return false;
                    switch (c.getHVACStateType()) {
                        case 10:
                        case 11:
                            return true;
                    }
                    return false;
                })
                .map(hvacStateChange -> { return FanMode.fromInt(hvacStateChange.getHVACStateType()); });
    }

    public Observable<Boolean> observeGEnergized() {
        return observeStates(17).filter(c -> c.getHVACStateType() == 17).map(EnvironmentalStateUpdate::getBoolValue);
    }

    public Observable<HVACState> observeHVACState() {
        // Merges two sources. One is state 42 parsed directly as a string. The other combines five
        // boolean states: any of W1, W2 or XB gives HEATING ahead of cooling, so Y1 and W1 both
        // true yields HEATING, and all false yields IDLE. throttleLatest emits at most once per
        // second and keeps the latest value. The observeOn applies only to the combined branch.
        return Observable.merge(
                observeStates(42).map(c -> HVACState.fromString(c.getStringValue())),
                Observable.combineLatest(
                        createWireStateObservables(19),
                        createWireStateObservables(21),
                        createWireStateObservables(18),
                        createWireStateObservables(20),
                        createWireStateObservables(22),
                        (Y1, Y2, W1, W2, XB) -> {
                            if ((W1 || W2 || XB)) {
                                return HVACState.HEATING;
                            } else if ((Y1 || Y2)) {
                                return HVACState.COOLING;
                            }
                            return HVACState.IDLE;
                        })
                        .throttleLatest(1, TimeUnit.SECONDS)
                        .observeOn(schedulers.mainThread()));
    }

    private Observable<Boolean> createWireStateObservables(int stateType) {
        // startWith(false) lets combineLatest emit before all five states have reported. Without
        // it, nothing would come out until every wire had produced a value. A null update is read
        // as false.
        return observeStates(stateType)
                .map(c -> (c != null) ? c.getBoolValue() : false)
                .startWith(false);
    }

    public Observable<HomeAwayStatus> observeHomeAwayStatus() {
        // Feeds the homeAwayStatus field while the model is started.
        return observeStates(34).map(c -> HomeAwayStatus.fromString(c.getStringValue()));
    }

    public Observable<Boolean> observeEnergySaving() {
        return observeStates(32).map(EnvironmentalStateUpdate::getBoolValue);
    }

    public Observable<String> observeCurrentSchedule() {
        return observeStates(23).map(EnvironmentalStateUpdate::getStringValue);
    }

    public Observable<String> observeHoldUntil() {
        return observeStates(30).map(EnvironmentalStateUpdate::getStringValue);
    }

    public Observable<Boolean> observeIsHolding() {
        // The second map reads a null Boolean as false.
        return observeStates(29)
                .map(EnvironmentalStateUpdate::getBoolValue)
                .map(b -> (b != null && b));
    }

    public Observable<Boolean> observeLinkedStatus() {
        return observeStates(44).map(EnvironmentalStateUpdate::getBoolValue);
    }

    /**
     * Modes 1, 2 and 3 send events 18, 12 and 15 with the level as the value. Any other mode logs,
     * sends nothing and returns null, so callers must check for null.
     */
    public Flowable<SavantMessages.ServiceResult> setHumidityLevel (int humidityMode, int humidityLevel) {
        SavantMessages.ServiceRequest request;
        switch (humidityMode) {
            case 1:
                request = entity.requestForEvent( 18, humidityLevel);
                break;
            case 2:
                request = entity.requestForEvent( 12, humidityLevel);
                break;
            case 3:
                request = entity.requestForEvent( 15, humidityLevel);
                break;
            default:
                Log.v("HVACRequests", "no matching eventType for setHumidityLevel");
                return null;
        }
        return sendRequestAndObserveResponse(request);
    }

    /**
     * Modes 4, 5 and 6 send events 21, 22 and 23. Every other mode falls back to event 24. No
     * value is attached.
     */
    public Flowable<SavantMessages.ServiceResult> setClimateMode(int mode) {
        int eventType = 24;
        switch(mode) {
            case 4:
                eventType = 21;
                break;
            case 5:
                eventType = 22;
                break;
            case 6:
                eventType = 23;
                break;
        }
        return sendRequestAndObserveResponse(entity.requestForEvent( eventType, null));
    }

    public Flowable<SavantMessages.ServiceResult>  setCoolPoint(int temperature) {
        return sendRequestAndObserveResponse(entity.requestForEvent( 3, temperature));
    }

    public Flowable<SavantMessages.ServiceResult>  setHeatPoint(int temperature) {
        return sendRequestAndObserveResponse(entity.requestForEvent( 6, temperature));
    }

    public Flowable<SavantMessages.ServiceResult>  setSingleSetPoint(int temperature) {
        return sendRequestAndObserveResponse(entity.requestForEvent( 9, temperature));
    }

    /**
     * Fan event 8 sends 20 and 9 sends 19. Any other input returns null without logging or
     * sending.
     */
    public Flowable<SavantMessages.ServiceResult>  setFanMode(int fanEvent) {
        int eventType;
        switch(fanEvent) {
            case 8:
                eventType = 20;
                break;
            case 9:
                eventType = 19;
                break;
            default: return  null;
        }
        return sendRequestAndObserveResponse(entity.requestForEvent( eventType, null));
    }

    public Flowable<SavantMessages.ServiceResult>  setHomeAwayStatus(HomeAwayStatus status) {
        int eventType;
        // A switch on a null enum throws NullPointerException. AWAY sends 33, and every other
        // status sends 34.
        switch(status) {
            case AWAY:
                eventType = 33;
                break;
            default:
                eventType = 34;
                break;
        }
        return sendRequestAndObserveResponse(entity.requestForEvent( eventType, null));
    }

    /**
     * cache shares one upstream subscription and replays its results to later subscribers. The
     * internal subscribe starts the request immediately, even if the caller never subscribes.
     * Because it subscribes after cache, the caller's own subscribe does not trigger a second
     * call. Errors are only logged here, and a caller that subscribes still receives them.
     */
    private  Flowable<SavantMessages.ServiceResult> sendRequestAndObserveResponse(SavantMessages.ServiceRequest request) {
        Flowable<SavantMessages.ServiceResult> flowable = homeModel.sendServiceRequest(request)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .cache(); // prevents from making the call multiple times when there are multiple subscribers
        flowable.subscribe(serviceResult -> responseBus.onNext(serviceResult),
                throwable -> Log.w("HVACRequests", "service request failed", throwable));
        return flowable;
    }

    /**
     * updateAll true sends event 35, otherwise 36.
     */
    public Flowable<SavantMessages.ServiceResult>  updateTemperatureTolerance(boolean updateAll) {
        int eventType;
        if (updateAll) {
            eventType = 35;
        } else {
            eventType = 36;
        }
        return sendRequestAndObserveResponse(entity.requestForEvent( eventType, null));
    }

    public String getZone() {
        // Returns an empty string when there is no entity.
        return (entity != null) ? entity.zone : "";
    }

    public HomeAwayStatus getHomeAwayStatus() {
        return homeAwayStatus;
    }

    public boolean supportsHomeAwayStatus() {
        // Throws if the entity is null or is not an HVACEntity.
        return getHVACEntity().supportAwayStatus;
    }
}
