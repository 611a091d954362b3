/*
 * Turns the home's keypad room definitions from HomeModel into RoomKeyPadModel trees, either as a
 * one-off list or as a stream of single keypads that is refreshed on every definition update. It
 * also sends scene-to-button assignments and exposes the scene list. Results are delivered on the
 * main thread. No subscribeOn is set, so the mapping runs on the subscriber's thread.
 */
package savant.savantmvp.model.keypad

import com.selrono.Savant
import com.selrono.control.keypad.KeyPadRoomDefinition
import com.selrono.control.messaging.SavantScene
import com.selrono.core.connection.SavantMessages
import io.reactivex.Observable
import io.reactivex.Single
import savant.async.schedulers.AsyncSchedulers
import savant.savantmvp.model.sdk.HomeModel

class HomeKeyPadModel(
    private val homeModel: HomeModel,
    private val schedulers: AsyncSchedulers
) {

    fun fetchRoomKeyPadsInHome(): Single<List<RoomKeyPadModel>> {
        // defer reads keyPadRoomDefinitions when the Single is subscribed, not when this method is
        // called, so each subscription sees the current definitions.
        return Observable.defer { Observable.fromIterable(homeModel.globalValues.keyPadRoomDefinitions) }
            .map { getRoomKeyPadModel(it) }
            .toList()
            .observeOn(schedulers.mainThread())
    }

    /**
     * Each update rebuilds every room and keypad and then keeps only those whose UID matches. An
     * update without that UID emits nothing, and a UID found in two rooms emits twice.
     */
    fun observeKeyPadUpdates(keyPadUID: String): Observable<KeyPadModel> {
        return homeModel.observeKeyPadRoomDefinitionsUpdate()
            .map { keyPadRoomData -> keyPadRoomData.keyPadRoomDefinitions }
            .flatMap { Observable.fromIterable(it) }
            .map { getRoomKeyPadModel(it) }
            .map { roomKeyPadModel -> roomKeyPadModel.keyPadsInRooms }
            .flatMap { Observable.fromIterable(it) }
            .filter { it.getKeyPadUID() == keyPadUID }
            .observeOn(schedulers.mainThread())

    }

    /**
     * The map is passed through unchanged as the request arguments, and this call does not wait
     * for a reply.
     */
    fun assignSceneToAButton(map: HashMap<Any, Any>){
        val request = SavantMessages.DISRequest().apply {
            app = "dashboard"
            request = "AssignSceneToButton"
            requestArguments = map
        }
        Savant.control.sendMessage(request)
    }

    fun getAllScenes(): MutableList<SavantScene.SceneItem> {
        return Savant.scenes.scenesList
    }

    private fun getRoomKeyPadModel(it: KeyPadRoomDefinition) = RoomKeyPadModel(
        it,
        homeModel,
        schedulers
    )
}
