/*
 * Wraps one door lock entity. State type 0 gives its status state ID and type 1 its error state
 * ID. sendLock and sendUnlock build a request with event 0 or 1 and no value, then send it through
 * HomeModel.sendMessage without waiting for a result.
 */
package savant.savantmvp.model.environmental.doorlock;

import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;

import savant.savantmvp.model.environmental.EnvironmentalLoad;
import savant.savantmvp.model.sdk.HomeModel;

public class DoorLockLoad extends EnvironmentalLoad<SavantEntities.DoorLockEntity> {

    // Action Constants
    private static final int LOCK = 0;
    private static final int UNLOCK = 1;

    // State Constants
    private static final int STATUS_STATE = 0;
    private static final int ERROR_STATE = 1;

    public DoorLockLoad(SavantEntities.DoorLockEntity entity, final HomeModel homeModel) {
        super(entity, homeModel);
    }

    public String getDoorLockStatusStates() {
        return entity.stateFromType(STATUS_STATE);
    }

    public String getDoorLockErrorStates() {
        return entity.stateFromType(ERROR_STATE);
    }

    /**
     * When requestForEvent returns null, nothing is sent and no error is reported. sendUnlock
     * behaves the same way.
     */
    public void sendLock() {
        SavantMessages.ServiceRequest request = entity.requestForEvent(LOCK, null);
        if (request != null) {
            homeModel.sendMessage(request);
        }
    }

    public void sendUnlock() {
        SavantMessages.ServiceRequest request = entity.requestForEvent(UNLOCK, null);
        if (request != null) {
            homeModel.sendMessage(request);
        }
    }
}
