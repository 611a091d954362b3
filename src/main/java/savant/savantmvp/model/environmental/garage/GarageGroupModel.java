/*
 * Indexes a list of garage loads by the state names each load reports, so that the set of names is
 * available through getStates while the loads themselves stay available as the original list. The
 * index is built once, in the constructor, and nothing here changes it afterwards.
 */
package savant.savantmvp.model.environmental.garage;

import com.selrono.core.state.StateManager;

import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.sdk.HomeModel;

/**
 * A collection of GarageLoad Objects.
 */
public class GarageGroupModel implements StateManager.ContentStateProvider {

    private final AsyncSchedulers schedulers;
    private final List<GarageLoad> loads;
    /**
     * Keys are the status and error state names. A load with both appears under two keys, and when
     * two loads report the same name, the later load in the list wins.
     */
    Map<String, GarageLoad> loadsByState;

    public GarageGroupModel(HomeModel homeModel, AsyncSchedulers schedulers, List<GarageLoad> loads) {
        this.schedulers = schedulers;
        this.loads = loads;

        BehaviorSubject.create();
        loadsByState = new HashMap<>(loads.size());
        for (GarageLoad load : loads) {
            // Get both the status and error state of each load to map to the correct load
            String status_state = load.getGarageStatusState();
            // Null or empty names are skipped, so a load that reports neither state is absent from
            // the map but still present in loads.
            if (status_state != null && !status_state.isEmpty()) {
                loadsByState.put(status_state, load);
            }

            String error_state = load.getGarageErrorState();
            if (error_state != null && !error_state.isEmpty()) {
                loadsByState.put(error_state, load);
            }

        }
    }

    @Override
    public Set<String> getStates() {
        // This is the HashMap's key view, not a copy.
        return loadsByState.keySet();
    }

    public List<GarageLoad> getGarageLoads() {
        return loads;
    }
}
