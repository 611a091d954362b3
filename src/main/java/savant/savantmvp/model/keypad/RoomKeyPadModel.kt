/*
 * Wraps one room's keypad definitions and lazily builds a KeyPadModel for each one, passing down
 * this room's name.
 */
package savant.savantmvp.model.keypad

import com.selrono.control.keypad.KeyPadModelDefinition
import com.selrono.control.keypad.KeyPadRoomDefinition
import savant.async.schedulers.AsyncSchedulers
import savant.savantmvp.model.sdk.HomeModel

class RoomKeyPadModel(
    private val keyPadRoomDefinition: KeyPadRoomDefinition,
    private val homeModel: HomeModel,
    private val schedulers: AsyncSchedulers
) {
    val roomName: String by lazy { keyPadRoomDefinition.roomName }

    /**
     * Cached after the first read. HomeKeyPadModel creates a fresh RoomKeyPadModel on every fetch
     * and update, so a cached list never outlives its definition.
     */
    val keyPadsInRooms: List<KeyPadModel> by lazy {
        fetchKeyPadsInRoom()
    }

    private fun getKeyPadModel(keyPadModelDefinition: KeyPadModelDefinition): KeyPadModel {
        return KeyPadModel(
            keyPadModelDefinition,
            roomName,
            homeModel,
            schedulers
        )
    }

    private fun fetchKeyPadsInRoom(): List<KeyPadModel> {
        return keyPadRoomDefinition.keyPadModelDefinitions
            .map { getKeyPadModel(it) }
    }

}
