/*
 * Base for the home-control model: it turns pushed home events into RxJava streams and leaves data
 * access and messaging to subclasses. Subclasses call the package-private forward methods, which
 * push each event into its PublishSubject. The observe methods expose those subjects, several of
 * them prefixed with a snapshot taken at subscribe time from the abstract getters. State streams
 * are filtered by state name and start with cached values. Service requests are wrapped as a
 * Flowable over the callback form of the abstract sendMessage.
 */
package savant.savantmvp.model.sdk;

import com.selrono.Savant;
import com.selrono.control.events.camera.CameraUpdateEvent;
import com.selrono.control.events.states.env.RoomBrightnessEvent;
import com.selrono.control.events.states.env.RoomFanLevelEvent;
import com.selrono.control.events.states.env.RoomFanStateEvent;
import com.selrono.control.events.states.env.RoomFansOnCountEvent;
import com.selrono.control.events.states.env.RoomLightStatusEvent;
import com.selrono.control.events.states.env.RoomShadeLevelEvent;
import com.selrono.control.events.states.env.RoomShadeStatusEvent;
import com.selrono.control.events.states.env.RoomShadeSummaryEvent;
import com.selrono.control.events.states.env.SleepTimerIsActiveEvent;
import com.selrono.control.events.states.env.SleepTimerRemainingTimeEvent;
import com.selrono.control.events.states.global.CloudVideoStorageStatusEvent;
import com.selrono.control.events.states.global.KeyPadRoomUpdateEvent;
import com.selrono.control.events.states.service.ActiveServiceListStateEvent;
import com.selrono.control.events.states.service.ActiveServiceStateEvent;
import com.selrono.control.events.states.trueimage.ColorFavoritesUpdateEvent;
import com.selrono.control.events.states.trueimage.TrueImageDefinitionsUpdateEvent;
import com.selrono.control.events.systemstatus.HomeAuthChallengeEvent;
import com.selrono.control.events.systemstatus.HomeConnectionFailureEvent;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.control.events.systemstatus.TransportFailureEvent;
import com.selrono.control.events.transfer.LogUploadEvent;
import com.selrono.core.connection.SavantConnection;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.customscreens.SavantCustomScreenData;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.images.SavantImageManager;
import com.selrono.core.settings.SettingsManager;
import com.selrono.core.state.StateManager;
import com.squareup.otto.Bus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import savant.savantmvp.model.AutoStartModel;

public abstract class HomeModel implements AutoStartModel {

    /**
     * Reads straight from the global Savant.control data rather than from any subclass, so it does
     * not depend on the subclass implementation.
     */
    public int getDatabaseVersion() {
        return Savant.control.getData().getVersion();
    }

    /**
     * PublishSubjects keep no history: a subscriber sees only events forwarded after it
     * subscribes, which is why several observe methods prepend a snapshot.
     */
    private PublishSubject<SavantMessages.StateUpdate> allStatesObs = PublishSubject.create();
    private PublishSubject<SavantMessages.StateUpdate> contentStateObs = PublishSubject.create();
    private PublishSubject<HomeReadyEvent> homeReadyObs = PublishSubject.create();
    private PublishSubject<HomeConnectionFailureEvent> homeConnectionFailureObs = PublishSubject.create();
    private PublishSubject<HomeAuthChallengeEvent> homeHomeAuthChallengeObs = PublishSubject.create();
    private PublishSubject<TransportFailureEvent> transportFailureObs = PublishSubject.create();
    private PublishSubject<Integer> logRequestObs = PublishSubject.create();
    private PublishSubject<RoomBrightnessEvent> brightnessObs = PublishSubject.create();
    private PublishSubject<RoomLightStatusEvent> lightsOnObs = PublishSubject.create();
    private PublishSubject<RoomShadeLevelEvent> shadeLevelObs = PublishSubject.create();
    private PublishSubject<RoomShadeSummaryEvent> shadeSummaryObs = PublishSubject.create();
    private PublishSubject<RoomShadeStatusEvent> shadesOpenObs = PublishSubject.create();
    private PublishSubject<RoomFanLevelEvent> fanLevelObs = PublishSubject.create();
    private PublishSubject<RoomFanStateEvent> fansOnObs = PublishSubject.create();
    private PublishSubject<RoomFansOnCountEvent> fansCountObs = PublishSubject.create();
    private PublishSubject<ActiveServiceStateEvent> activeServiceObs = PublishSubject.create();
    private PublishSubject<ActiveServiceListStateEvent> activeServiceListObs = PublishSubject.create();
    private PublishSubject<SleepTimerIsActiveEvent> sleepTimerActiveObs = PublishSubject.create();
    private PublishSubject<SleepTimerRemainingTimeEvent> sleepTimerRemainingTimeObs = PublishSubject.create();
    private PublishSubject<LogUploadEvent> logUploadObs = PublishSubject.create();
    private PublishSubject<TrueImageDefinitionsUpdateEvent> trueImageDefinitionsUpdateObs = PublishSubject.create();
    private PublishSubject<ColorFavoritesUpdateEvent> colorFavoriteUpdateObs = PublishSubject.create();
    private PublishSubject<KeyPadRoomUpdateEvent> keypadRoomUpdateObs = PublishSubject.create();
    private PublishSubject<CloudVideoStorageStatusEvent> cloudVideoStorageStatusObs = PublishSubject.create();

    /**
     * Protected so subclasses can reach the bus passed in at construction.
     */
    protected Bus bus;

    public HomeModel(Bus bus) {
        this.bus = bus;
    }

    public abstract void sendMessage(SavantMessages.MessageBase request);

    public abstract void sendMessage(SavantMessages.MessageBase request, SavantConnection.ResultListener listener);

    public abstract void uploadLogs(String email, String imei);

    /**
     * Must return null when no value is cached; loadCachedStates drops those names instead of
     * emitting a null-valued update.
     */
    protected abstract Object getCachedStateValue(String state);

    /**
     * Same null contract as getCachedStateValue, applied to content states by
     * loadCachedContentStates.
     */
    protected abstract Object getCachedContentStateValue(String state);

    public abstract Room getCurrentRoom();

    public abstract String getStartRoomId();

    /**
     * Takes any number of scopes, including none.
     */
    public abstract List<SavantEntities.Entity> getEntities(EntityScope... entityScopes);

    public abstract List<Room> getRooms();

    public abstract Service getActiveService(Room room);

    public abstract List<Service> getActiveServiceList(Room room);

    public abstract List<Service> getAllActiveServices();

    public abstract StateManager.GlobalValues getGlobalValues();

    public abstract StateManager.TrueImageValues getTrueImageValues();

    public abstract SettingsManager.UserSettings getUserSettings();

    public abstract SettingsManager.GlobalSettings getGlobalSettings();

    public abstract SavantImageManager getImageManager();

    public abstract SavantCustomScreenData getCustomScreenData();

    public abstract void addContentStates(StateManager.ContentStateProvider contentStateProvider);

    public abstract void removeContentStates(StateManager.ContentStateProvider contentStateProvider);

    public abstract Flowable<CameraUpdateEvent> observeCloudCameraStreams();

    public abstract Map<String, Object> getClimateSchedulerSettings();

    public Observable<SavantMessages.StateUpdate> observeStates(Set<String> states) {
        // Cached values come first, then live updates whose name is in the set. The defer means
        // the cache is read when each subscriber subscribes, not when this method is called.
        // Example: for {"A","B"} with only A cached, a subscriber first gets A's cached update,
        // then every live A or B update.
        return allStatesObs.filter(state -> states.contains(state.state))
                .startWith(Observable.defer(() -> Observable.fromIterable(loadCachedStates(states))));
    }

    public Observable<SavantMessages.StateUpdate> observeContentStates(Set<String> states) {
        // Mirrors observeStates but draws on the content-state subject and its separate cache.
        return contentStateObs.filter(state -> states.contains(state.state))
                .startWith(Observable.defer(() -> Observable.fromIterable(loadCachedContentStates(states))));
    }

    public Observable<HomeReadyEvent> observeHomeReady() {
        // No replay: a subscriber that attaches after the ready event was forwarded will not see
        // it.
        return homeReadyObs;
    }

    public Observable<HomeConnectionFailureEvent> observeHomeConnectionFailureEvent() {
        return homeConnectionFailureObs;
    }

    public Observable<HomeAuthChallengeEvent> observeHomeAuthChallengeEvent() {
        return homeHomeAuthChallengeObs;
    }

    public Observable<TransportFailureEvent> observeTransportFailure() {
        return transportFailureObs;
    }

    public Observable<LogUploadEvent> observeLogUpload() {
        return logUploadObs;
    }

    public Observable<KeyPadRoomUpdateEvent> observeKeyPadRoomDefinitionsUpdate() {
        // The deferred snapshot is built from getGlobalValues at subscribe time, so each
        // subscriber starts from the current keypad definitions before live updates.
        return keypadRoomUpdateObs.startWith(Observable.defer(() -> Observable.just(new KeyPadRoomUpdateEvent(getGlobalValues()))));
    }

    public Observable<TrueImageDefinitionsUpdateEvent> observeTrueImageDefinitionsUpdate() {
        // Snapshot from getTrueImageValues at subscribe time, then live definition updates.
        return trueImageDefinitionsUpdateObs.startWith(Observable.defer(() -> Observable.just(new TrueImageDefinitionsUpdateEvent(getTrueImageValues()))));
    }

    public Observable<ColorFavoritesUpdateEvent> observeColorFavoriteUpdate() {
        // Uses the same getTrueImageValues snapshot as the definitions stream, but wrapped as a
        // color-favorites event.
        return colorFavoriteUpdateObs.startWith(Observable.defer(() -> Observable.just(new ColorFavoritesUpdateEvent(getTrueImageValues()))));
    }

    public Observable<ActiveServiceListStateEvent> observeActiveServiceListUpdate() {
        // Emits one snapshot event per room returned by getRooms, pairing each room with its
        // current active-service list, then passes through live list updates. An empty room list
        // gives no initial items.
        return activeServiceListObs.startWith(Observable.defer(() ->
            Observable.fromIterable(getRooms())
                    .map(room -> new ActiveServiceListStateEvent(room, getActiveServiceList(room)))
        ));
    }

    public Observable<Map<String, Object>> observeClimateSchedulerSettings() {
        // Emits a single value and completes, with no live updates; the settings are fetched when
        // this method is called, not at subscribe time. In RxJava 2, Observable.just throws at
        // once if the map is null.
        return Observable.just(getClimateSchedulerSettings());
    }

    public Observable<CloudVideoStorageStatusEvent> observeCloudVideoStorageStatus() {
        return cloudVideoStorageStatusObs.startWith(Observable.defer(() -> {
            StateManager.GlobalValues globalValues = getGlobalValues();
            // Emits no initial item when either the global values or their storage status are
            // null, so subscribers then wait for the first forwarded event.
            return globalValues != null && globalValues.getCloudVideoStorage() != null ? Observable.just(new CloudVideoStorageStatusEvent(globalValues.getCloudVideoStorage())) : Observable.empty();
        }));
    }

    public Flowable<SavantMessages.ServiceResult> sendServiceRequest(SavantMessages.ServiceRequest request) {
        // The message is sent at subscribe time, so each subscription sends its own request.
        // onResult emits the one result and completes. Only onResult is overridden, so if it is
        // never called the Flowable never terminates.
        return Flowable.create(emitter -> sendMessage(request, new SavantConnection.ResultListener<SavantMessages.ServiceResult>() {
            @Override
            public void onResult(SavantMessages.ServiceResult result) {
                emitter.onNext(result);
                emitter.onComplete();
            }
        }), BackpressureStrategy.BUFFER);
    }

    public Observable<Integer> observeLogRequests() {
        // Each item is the constant 0 from forwardLogRequest, so only the arrival of an item
        // matters.
        return logRequestObs;
    }

    // For Subclasses to call
    void forwardAllStateUpdate(SavantMessages.StateUpdate event) {
        // Package-private, so only classes in this package, such as subclasses placed here, can
        // feed the streams; observers receive the event on whatever thread calls this method.
        allStatesObs.onNext(event);
    }

    void forwardContentStateUpdate(SavantMessages.StateUpdate event) {
        // Feeds observeContentStates; the name filter is applied downstream, so every update is
        // pushed here unfiltered.
        contentStateObs.onNext(event);
    }

    void forwardHomeReady(HomeReadyEvent event) {
        homeReadyObs.onNext(event);
    }

    void forwardHomeConnectionFailureEvent(HomeConnectionFailureEvent event) {
        homeConnectionFailureObs.onNext(event);
    }

    void forwardHomeAuthChallengeEvent(HomeAuthChallengeEvent event) {
        homeHomeAuthChallengeObs.onNext(event);
    }

    void forwardTransportFailureEvent(TransportFailureEvent event) {
        transportFailureObs.onNext(event);
    }

    void forwardLogRequest() {
        // The pushed value carries no data; it only signals that logs were requested.
        logRequestObs.onNext(0);
    }

    void forwardActiveServiceUpdate(ActiveServiceStateEvent event) {
        activeServiceObs.onNext(event);
    }

    void forwardActiveServiceListUpdate(ActiveServiceListStateEvent event) {
        // Live counterpart to the per-room snapshot built in observeActiveServiceListUpdate.
        activeServiceListObs.onNext(event);
    }

    void forwardServiceSleepTimerActiveUpdate(SleepTimerIsActiveEvent event) {
        sleepTimerActiveObs.onNext(event);
    }

    void forwardServiceSleepTimerRemainingTimeUpdate(SleepTimerRemainingTimeEvent event) {
        sleepTimerRemainingTimeObs.onNext(event);
    }

    void forwardRoomBrightness(RoomBrightnessEvent event) {
        brightnessObs.onNext(event);
    }

    void forwardRoomLightsOn(RoomLightStatusEvent event) {
        lightsOnObs.onNext(event);
    }

    void forwardRoomShadeLevel(RoomShadeLevelEvent event) {
        shadeLevelObs.onNext(event);
    }

    void forwardRoomShadeSummary(RoomShadeSummaryEvent event) {
        shadeSummaryObs.onNext(event);
    }

    void forwardRoomShadeOpen(RoomShadeStatusEvent event) {
        shadesOpenObs.onNext(event);
    }

    void forwardRoomFanLevel(RoomFanLevelEvent event) {
        fanLevelObs.onNext(event);
    }

    void forwardRoomFansOn(RoomFanStateEvent event) {
        fansOnObs.onNext(event);
    }

    void forwardRoomFansOnCount(RoomFansOnCountEvent event) {
        fansCountObs.onNext(event);
    }

    void forwardLogUpload(LogUploadEvent event) {
        logUploadObs.onNext(event);
    }

    void forwardTrueImageEvent(TrueImageDefinitionsUpdateEvent event) {
        trueImageDefinitionsUpdateObs.onNext(event);
    }

    void forwardColorFavoriteEvent(ColorFavoritesUpdateEvent event) {
        colorFavoriteUpdateObs.onNext(event);
    }

    void forwardKeyPadRoomUpdate(KeyPadRoomUpdateEvent event) {
        // Live counterpart to the snapshot built in observeKeyPadRoomDefinitionsUpdate.
        keypadRoomUpdateObs.onNext(event);
    }

    void forwardCloudStorageStatus(CloudVideoStorageStatusEvent event) {
        // Live counterpart to the optional snapshot in observeCloudVideoStorageStatus.
        cloudVideoStorageStatusObs.onNext(event);
    }

    private List<SavantMessages.StateUpdate> loadCachedStates(Set<String> states) {
        // Builds one update per requested name, in the set's iteration order, and keeps only names
        // with a cached value. An empty set or an empty cache yields an empty list, so the stream
        // starts with live updates.
        List<SavantMessages.StateUpdate> stateUpdates = new ArrayList<>();
        for (String state: states) {
            SavantMessages.StateUpdate update = new SavantMessages.StateUpdate();
            update.state = state;
            update.value = getCachedStateValue(state);
            if (update.value != null) {
                stateUpdates.add(update);
            }
        }
        return stateUpdates;
    }

    private List<SavantMessages.StateUpdate> loadCachedContentStates(Set<String> states) {
        // Same construction as loadCachedStates, but reading getCachedContentStateValue.
        List<SavantMessages.StateUpdate> stateUpdates = new ArrayList<>();
        for (String state: states) {
            SavantMessages.StateUpdate update = new SavantMessages.StateUpdate();
            update.state = state;
            update.value = getCachedContentStateValue(state);
            if (update.value != null) {
                stateUpdates.add(update);
            }
        }
        return stateUpdates;
    }
}
