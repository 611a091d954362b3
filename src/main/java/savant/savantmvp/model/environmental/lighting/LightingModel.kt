package savant.savantmvp.model.environmental.lighting

import com.selrono.core.data.SavantEntities
import com.selrono.core.data.room.Room
import io.reactivex.Observable
import io.reactivex.Single
import savant.async.schedulers.AsyncSchedulers
import savant.savantmvp.model.sdk.HomeModel

class LightingModel(
    private val homeModel: HomeModel,
    private val schedulers: AsyncSchedulers,
    val trueImageModel: TrueImageModel,
    val colorFavoriteModel: BaseColorFavoriteModel
) {

    /**
     * blockingGet blocks the calling thread until every load is wrapped. No entities gives an
     * empty group.
     */
    fun lightingGroupFromEntities(vararg entities: SavantEntities.LightEntity): LightingGroupModel =
        Observable.fromArray(*entities)
            .map { LightingLoad(it, homeModel) }
            .toList()
            .map { LightingGroupModel(homeModel, it) }
            .blockingGet()

    /**
     * Returns a list of [RoomLightingModel] objects. Each model is responsible for retrieving
     * the lighting loads within a single room.
     */
    fun getLightingForAllRooms(): Single<List<RoomLightingModel>> {
        // defer reads homeModel.rooms at subscription time on the io scheduler instead of when
        // this is called.
        return Observable.defer { Observable.fromIterable(homeModel.rooms) }
            .map { getLightingForRoom(it) }
            .toList()
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.mainThread())
    }

    /**
     * Returns a [RoomLightingModel] which can be used to retrieve all lighting loads within the
     * given room
     */
    fun getLightingForRoom(room: Room) = RoomLightingModel(room, homeModel, schedulers)

    /**
     * Returns a single list of all lights in the data model
     */
    fun getAllLights(): Single<List<LightingLoad>> {
        // This flattens rooms into their individual load groups and then into loads. Results are
        // moved back to the main thread.
        return getLightingForAllRooms()
            .toObservable()
            .flatMap { Observable.fromIterable(it) }
            .flatMap { it.fetchIndividualLoadGroup().toObservable() }
            .flatMap { Observable.fromIterable(it.lightingLoads) }
            .toList()
            .observeOn(schedulers.mainThread())
    }
}
