/*
 * Reads the lighting entities of one room from the home model and offers the non-scene ones as a
 * group. fetchLightingLoads queries on the io scheduler and wraps each entity, and
 * fetchIndividualLoadGroup filters them, collects them and delivers the group on the main thread.
 */
package savant.savantmvp.model.environmental.lighting;

import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import io.reactivex.Observable;
import io.reactivex.Single;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.sdk.EntityScope;
import savant.savantmvp.model.sdk.HomeModel;

/**
 * A list of LightingLoads for a given room inside the home.
 */
public final class RoomLightingModel {

    private final Room room;
    private final HomeModel homeModel;
    private final AsyncSchedulers schedulers;

    public RoomLightingModel(Room room, HomeModel homeModel, AsyncSchedulers schedulers) {
        this.room = room;
        this.homeModel = homeModel;
        this.schedulers = schedulers;
    }

    public Single<LightingGroupModel> fetchIndividualLoadGroup() {
        // Nothing is queried until the Single is subscribed, and each subscription queries again.
        // If a room has no non-scene loads, the group is built from an empty list.
        return fetchLightingLoads()
                .filter(load -> !load.isScene())
                .toList()
                .map(l -> new LightingGroupModel(homeModel, l))
                .observeOn(schedulers.mainThread());
    }

    private Observable<LightingLoad> fetchLightingLoads() {
        // The service object is built and zoned to the room when this method is called, but
        // getEntities runs later, at subscription.
        Service lightingService = Service.fromServiceID("SVC_ENV_LIGHTING");
        lightingService.zone = room.id;

        EntityScope entityScope = new EntityScope(room, null, lightingService);
        return Observable.fromCallable(() -> homeModel.getEntities(entityScope))
                .subscribeOn(schedulers.io())
                .flatMap(Observable::fromIterable)
                .map(e -> new LightingLoad((SavantEntities.LightEntity) e, homeModel));
    }

    public String getRoomName() {
        return room.name;
    }
}
