/*
 * Pairs a state update with the lighting load it concerns and passes that load's entity to the
 * base update.
 */
package savant.savantmvp.model.environmental.lighting;

import com.selrono.core.connection.SavantMessages;

import savant.savantmvp.model.environmental.EnvironmentalStateUpdate;

public class LightingLoadStateUpdate extends EnvironmentalStateUpdate {
    private final LightingLoad lightingLoad;

    public LightingLoadStateUpdate(SavantMessages.StateUpdate stateUpdate, LightingLoad lightingLoad) {
        // lightingLoad must not be null, because its entity is read before the field is set.
        super(stateUpdate, lightingLoad.getEntity());
        this.lightingLoad = lightingLoad;
    }

    public LightingLoad getLightingLoad() {
        return lightingLoad;
    }
}
