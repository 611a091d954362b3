/*
 * Builds a DoorLockGroupModel from door lock entities by wrapping each entity in a DoorLockLoad in
 * array order.
 */
package savant.savantmvp.model.environmental.doorlock;

import com.selrono.core.data.SavantEntities;

import io.reactivex.Observable;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.sdk.HomeModel;

public class DoorLockModel {

    final HomeModel homeModel;
    final AsyncSchedulers schedulers;

    public DoorLockModel(final HomeModel homeModel, final AsyncSchedulers schedulers) {
        this.homeModel = homeModel;
        this.schedulers = schedulers;
    }

    /**
     * Because fromArray is synchronous, blockingGet returns on the calling thread. An empty array
     * yields a group with no loads and no states.
     */
    public final DoorLockGroupModel doorLockGroupModelFromEntities(SavantEntities.DoorLockEntity... entities) {
        return Observable.fromArray(entities)
                .map((entity) -> new DoorLockLoad(entity, homeModel))
                .toList()
                .map((loads) -> new DoorLockGroupModel(homeModel, schedulers, loads))
                .blockingGet();
    }
}
