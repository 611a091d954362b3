/*
 * Wraps one garage entity. State lookups and event requests go to the inherited entity, and any
 * request that is built is sent through the inherited home model.
 */
package savant.savantmvp.model.environmental.garage;

import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;

import savant.savantmvp.model.environmental.EnvironmentalLoad;
import savant.savantmvp.model.sdk.HomeModel;

/**
 * Individual Garage Loads.
 */
public class GarageLoad extends EnvironmentalLoad<SavantEntities.GarageEntity> {

    public GarageLoad(SavantEntities.GarageEntity garageEntity, HomeModel homeModel) {
        super(garageEntity, homeModel);
    }

    /**
     * Returns whatever the entity gives for state type 0. The result may be null or empty, and
     * GarageGroupModel skips such values.
     */
    public String getGarageStatusState() {
        return entity.stateFromType(0);
    }

    public String getGarageErrorState() {
        return entity.stateFromType(1);
    }

    public void sendOpen() {
        // Each send method passes its own event code: 0 here, 2 for close and 3 for toggle. When
        // the entity builds no request, the call sends nothing and reports nothing.
        SavantMessages.ServiceRequest request = entity.requestForEvent(0, null);
        if (request != null) {
            homeModel.sendMessage(request);
        }
    }

    public void sendClose() {
        SavantMessages.ServiceRequest request = entity.requestForEvent(2, null);
        if (request != null) {
            homeModel.sendMessage(request);
        }
    }

    public void sendToggle() {
        SavantMessages.ServiceRequest request = entity.requestForEvent(3, null);
        if (request != null) {
            homeModel.sendMessage(request);
        }
    }
}
