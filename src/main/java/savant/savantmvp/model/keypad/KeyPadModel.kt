/*
 * Wraps one keypad definition together with the name of the room it was listed under. Its buttons
 * are built once and sorted by label. HomeKeyPadModel matches keypads by getKeyPadUID when it
 * filters updates.
 */
package savant.savantmvp.model.keypad

import com.selrono.control.keypad.KeyPadButtonModelDefinition
import com.selrono.control.keypad.KeyPadModelDefinition
import savant.async.schedulers.AsyncSchedulers
import savant.savantmvp.model.sdk.HomeModel

class KeyPadModel(
    private val keyPadModelDefinition: KeyPadModelDefinition,
    private val roomName: String,
    private val homeModel: HomeModel,
    private val schedulers: AsyncSchedulers
) {
    /**
     * Built on first access and cached, so later changes to the definition are not reflected in
     * this instance.
     */
    val buttonsOnKeyPad: List<KeyPadButtonModel> by lazy { fetchButtonsOnKeyPad() }

    private fun getKeyPadButtonModel(it: KeyPadButtonModelDefinition): KeyPadButtonModel {
        return KeyPadButtonModel(
            it,
            homeModel
        )
    }

    private fun fetchButtonsOnKeyPad(): List<KeyPadButtonModel> {
        // Sorting is by label string, so "10" sorts before "2"; buttons with equal labels keep
        // their definition order.
        return keyPadModelDefinition.keyPadButtonModelDefinition.sortedBy { it.label }
            .map { getKeyPadButtonModel(it) }
    }

    fun getKeyPadName(): String {
        return keyPadModelDefinition.name
    }

    fun getKeyPadAddress(): String {
        return keyPadModelDefinition.address
    }

    fun getKeyPadController(): String {
        return keyPadModelDefinition.controller
    }

    fun getKeyPadDeviceImage(): String {
        return keyPadModelDefinition.deviceImage
    }

    fun getKeyPadUID(): String {
        return keyPadModelDefinition.uid
    }

    fun getKeyPadCurrentRoomName(): String {
        return roomName
    }
}
