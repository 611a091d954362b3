/*
 * Turns raw home state updates for a group of entry loads into typed EntryStateUpdate events. The
 * constructor indexes each load by its state names. start registers those names with HomeModel and
 * converts each incoming update on the computation scheduler. On the main-thread scheduler it then
 * writes the value into the matching EntryLoad and emits it on a BehaviorSubject. stop unregisters
 * the names and disposes the subscription.
 */
package savant.savantmvp.model.environmental.entry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.state.StateManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.sdk.HomeModel;

public final class EntryGroupModel implements StateManager.ContentStateProvider {

    private static final Gson GSON;
    private static final Integer DEFAULT_GSON_INT = 0;

    static {
        // Integer adapter: a JSON number becomes its int value (e.g. 3.7 becomes 3 through
        // intValue). Arrays, objects and primitives whose conversion throws become 0 instead of
        // failing the parse.
        JsonDeserializer deserializer = (JsonDeserializer<Integer>) (json, typeOfT, context) -> {
            if (json.isJsonPrimitive()) {
                try {
                    Number num = json.getAsNumber();
                    return (num instanceof Integer)
                            ? (int) (Integer) num : num.intValue();
                }
                catch (Exception exc) {
                    // do nothing
                }
            }

            return DEFAULT_GSON_INT;
        };

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Both registrations are needed because Gson looks up int fields and Integer fields by
        // separate types.
        gsonBuilder.registerTypeAdapter(Integer.TYPE, deserializer); // For primitive type
        gsonBuilder.registerTypeAdapter(Integer.class, deserializer); // For object type
        GSON = gsonBuilder.create();
    }

    private final HomeModel homeModel;
    private final AsyncSchedulers schedulers;
    private final List<EntryLoad> loads;

    /**
     * Replays the latest update to each new subscriber; it is never completed, so observers keep
     * receiving across stop and start.
     */
    private BehaviorSubject<EntryStateUpdate> loadUpdateObs;
    private Map<String, EntryLoad> loadsByState;
    private Disposable stateSub;

    EntryGroupModel(HomeModel homeModel, AsyncSchedulers schedulers, List<EntryLoad> loads) {
        this.homeModel = homeModel;
        this.schedulers = schedulers;
        this.loads = loads;

        loadUpdateObs = BehaviorSubject.create();

        // If two loads report the same state name, the later load in the list wins, so each state
        // maps to exactly one load.
        loadsByState = new HashMap<>(loads.size());
        for (EntryLoad load : loads) {

            for (String state : load.getStates()) {
                loadsByState.put(state, load);
            }
        }
    }

    public Observable<EntryStateUpdate> observeEntryUpdates() {
        return loadUpdateObs;
    }

    public void start() {
        homeModel.addContentStates(this);

        // Parsing runs on the computation scheduler, while storing and emitting run on the
        // main-thread scheduler. Storing comes before onNext, so subscribers that read the load
        // already see the new value.
        stateSub = homeModel.observeContentStates(getStates())
                .observeOn(schedulers.computation())
                .map(this::createEntryStateUpdate)
                .observeOn(schedulers.mainThread())
                .map(this::storeEntryStateUpdate)
                .subscribe(update -> loadUpdateObs.onNext(update));
    }

    /**
     * The state's type code picks how the raw value is read: e.g. a type 1 state carrying 42
     * yields Long data 42, later stored as the ring timestamp. Codes without a case, such as 7,
     * produce null data.
     */
    EntryStateUpdate createEntryStateUpdate(SavantMessages.StateUpdate stateUpdate) {
        EntryLoad load = loadsByState.get(stateUpdate.state);

        switch (load.entity.typeFromState(stateUpdate.state)) {
            case 0: // call config
                return new EntryStateUpdate(stateUpdate, load, parseConfig(stateUpdate.getStringValue()));

            case 1: // ringing
                return new EntryStateUpdate(stateUpdate, load, stateUpdate.getLongValue());

            case 2: // key pressed
                return new EntryStateUpdate(stateUpdate, load, stateUpdate.getLongValue());

            case 3: // motion
                return new EntryStateUpdate(stateUpdate, load, stateUpdate.getLongValue());

            case 4: // noise
                return new EntryStateUpdate(stateUpdate, load, stateUpdate.getLongValue());

            case 5: // tampering
                return new EntryStateUpdate(stateUpdate, load, stateUpdate.getLongValue());

            case 6: // on-call device id
                return new EntryStateUpdate(stateUpdate, load, stateUpdate.getStringValue());

            case 8: // device link status
                return new EntryStateUpdate(stateUpdate, load, stateUpdate.getBoolValue());

            default:
                return new EntryStateUpdate(stateUpdate, load, null);
        }
    }

    /**
     * Each setter unboxes or casts getData to its parameter type, which matches what
     * createEntryStateUpdate built for that code. Codes without a case leave the load unchanged.
     */
    private EntryStateUpdate storeEntryStateUpdate(EntryStateUpdate update) {
        EntryLoad load = update.getEntryLoad();

        switch (load.entity.typeFromState(update.getState())) {
            case 0:
                load.setCallConfig(update.getData());
                break;

            case 1:
                load.setRingTimeStamp(update.getData());
                break;

            case 2:
                load.setKeyPressTimeStamp(update.getData());
                break;

            case 3:
                load.setMotionTimeStamp(update.getData());
                break;

            case 4:
                load.setNoiseTimeStamp(update.getData());
                break;

            case 5:
                load.setTamperingTimeStamp(update.getData());
                break;

            case 6:
                load.setOnCallDeviceId(update.getData());
                break;

            case 8:
                load.setDeviceLinkedStatus(update.getData());
                break;
        }

        return update;
    }

    /**
     * Malformed JSON yields null, which storeEntryStateUpdate then stores as the load's config,
     * replacing any previous one.
     */
    private synchronized EntryCallConfig parseConfig(String config) {
        try {
            return GSON.fromJson(config, EntryCallConfig.class);
        }
        catch (JsonParseException jpe) {
            return null;
        }
    }

    /**
     * Also works when start never ran, since stateSub is null-checked.
     */
    public void stop() {
        homeModel.removeContentStates(this);

        if (stateSub != null) {
            stateSub.dispose();
            stateSub = null;
        }
    }

    @Override
    public Set<String> getStates() {
        // Live key set of the state index, not a copy; start registers and observes exactly these
        // names.
        return loadsByState.keySet();
    }

    public List<EntryLoad> getEntryLoads() {
        return loads;
    }
}
