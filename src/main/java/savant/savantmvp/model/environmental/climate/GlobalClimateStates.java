/*
 * Tracks the home or away value of each HVAC entity that supports away status, and registers the
 * schedule and away-status state names as content states. The constructor maps each entity's
 * away-status state name to its identifier. start subscribes to those states and writes each
 * update into entityIdToHomeStateValue, stop undoes both, and homeStatusForEntity reads the map.
 * The started flag makes repeated start or stop calls do nothing.
 */
package savant.savantmvp.model.environmental.climate;

import com.selrono.core.data.SavantEntities;
import com.selrono.core.state.StateManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import savant.savantmvp.model.sdk.HomeModel;

class GlobalClimateStates implements StateManager.ContentStateProvider {

    Set<String> states;
    HomeModel homeModel;
    List<SavantEntities.Entity> entities;

    Map<String, Integer> homeStateToEntityId;
    Map<Integer, String> entityIdToHomeStateValue;

    Disposable homeDisposable;

    boolean started;

    public GlobalClimateStates(List<SavantEntities.Entity> entities,
                               HomeModel homeModel) {
        this.entities = entities;
        this.homeModel = homeModel;

        states = new HashSet<>();
        states.add("dis.hvacSchedule.Schedules");
        homeStateToEntityId = new HashMap<>();
        entityIdToHomeStateValue = new HashMap<>();

        for (SavantEntities.Entity entity : entities) {
            SavantEntities.HVACEntity e = null;
            if (entity instanceof SavantEntities.HVACEntity) {
                e = (SavantEntities.HVACEntity) entity;
            }
            // Entities that are not HVAC, do not support away status, or return no state name for
            // type 34 get no entry and always read as HOME.
            if (e != null && e.supportAwayStatus) {
                String state = e.stateFromType(34);
                if (state != null) {
                    states.add(state);
                    // The state name routes incoming updates back to an entity id; until its first
                    // update the entity reads as home.
                    homeStateToEntityId.put(state, e.identifier);
                    entityIdToHomeStateValue.put(e.identifier, HomeAwayStatus.HOME.name());
                }
            }
        }
    }

    @Override
    public Set<String> getStates() {
        return states;
    }

    public void start(){
        if (!started) {
            // With no away-status states there is nothing to observe, but the schedule state is
            // still registered below.
            if (homeStateToEntityId.size() > 0) {
                homeDisposable = homeModel.observeContentStates(homeStateToEntityId.keySet())
                        .subscribe(update -> {
                            String state = update.state;
                            if (homeStateToEntityId.containsKey(state)) {
                                int entityID = homeStateToEntityId.get(state);
                                entityIdToHomeStateValue.put(entityID, update.getStringValue());
                            }
                        });
            }
            homeModel.addContentStates(this);
            started = true;
        }
    }

    public void stop(){
        if (started) {
            homeModel.removeContentStates(this);
            if (homeDisposable != null) {
                homeDisposable.dispose();
            }
            // Clearing the values makes every entity read as HOME after stop until new updates
            // arrive.
            entityIdToHomeStateValue.clear();
            started = false;
        }
    }

    public HomeAwayStatus homeStatusForEntity(SavantEntities.Entity entity){
        // A missing entry or a stored null reads as HOME, while stored text other than home or
        // away reads as AWAY through fromString.
        String val = entityIdToHomeStateValue.get(entity.identifier);
        return val != null ? HomeAwayStatus.fromString(val) : HomeAwayStatus.HOME;
    }

    public static Observable<Map<String, Map<Object, Object>>> observeSchedules(HomeModel model){
        Set<String> states = new HashSet<>();
        states.add("dis.hvacSchedule.Schedules");

        // A value that is not a Map throws inside map; onErrorReturn turns that into an empty map,
        // which also ends the stream.
        return model.observeContentStates(states)
                .map(update -> {
                    return (Map<String, Map<Object, Object>>) update.value;
                })
                .onErrorReturn(e -> Collections.emptyMap());
    }
}
