/*
 * Read-only wrapper that exposes a single keypad button definition's fields through getters.
 */
package savant.savantmvp.model.keypad

import com.selrono.control.keypad.KeyPadButtonModelDefinition
import savant.savantmvp.model.sdk.HomeModel

class KeyPadButtonModel(
    private val keyPadButtonModelDefinition: KeyPadButtonModelDefinition,
    homeModel: HomeModel
) {
    fun getButtonNumber(): Int {
        return keyPadButtonModelDefinition.buttonNumber
    }

    fun isUserEditable(): Boolean {
        return keyPadButtonModelDefinition.isUserEditable
    }

    fun getLabel(): String {
        return keyPadButtonModelDefinition.label
    }

    /**
     * Scene name and ID are nullable, so callers must handle a button with neither.
     */
    fun getSceneName(): String? {
        return keyPadButtonModelDefinition.sceneName
    }

    fun getSceneID(): String? {
        return keyPadButtonModelDefinition.sceneID
    }
}
