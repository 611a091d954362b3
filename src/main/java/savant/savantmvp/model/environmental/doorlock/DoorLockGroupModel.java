/*
 * Groups door lock loads and indexes each one under its status and error state IDs. getStates then
 * gives HomeModel the combined set of IDs to track. Loads are kept in their given order for
 * getDoorLockLoads.
 */
package savant.savantmvp.model.environmental.doorlock;

import com.selrono.core.state.StateManager;

import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.sdk.HomeModel;

public class DoorLockGroupModel implements StateManager.ContentStateProvider {

    private final AsyncSchedulers schedulers;
    private final List<DoorLockLoad> loads;
    /**
     * One load can appear under two keys. If two loads share a state ID, the later one in the list
     * replaces the earlier. Null or empty IDs are skipped.
     */
    Map<String, DoorLockLoad> loadsByState;

    public DoorLockGroupModel(final HomeModel homeModel, final AsyncSchedulers schedulers, final List<DoorLockLoad> loads) {
        this.schedulers = schedulers;
        this.loads = loads;
        BehaviorSubject.create();
        loadsByState = new HashMap<>(loads.size());
        for (DoorLockLoad load : loads) {
            String stateId = load.getDoorLockStatusStates();
            if (stateId != null && !stateId.isEmpty()) {
                loadsByState.put(stateId, load);
            }
            String errorState = load.getDoorLockErrorStates();
            if (errorState != null && !errorState.isEmpty()) {
                loadsByState.put(errorState, load);
            }
        }
    }

    @Override
    public Set<String> getStates() {
        // Returns the map's live key view, not a copy.
        return loadsByState.keySet();
    }

    public List<DoorLockLoad> getDoorLockLoads() {
        return this.loads;
    }
}
