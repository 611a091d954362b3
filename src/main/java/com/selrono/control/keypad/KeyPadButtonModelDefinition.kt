/*
 * Builds one keypad button's model from its JSON object, reading five known keys and ignoring any
 * others. A known key that is absent leaves its field as an empty string, or false for
 * editability. After parsing, editability is turned off when the button names a scene that
 * Savant.scenes does not report as accessible to the user.
 */
package com.selrono.control.keypad

import com.selrono.Savant

import org.json.JSONException
import org.json.JSONObject

data class KeyPadButtonModelDefinition(
    val buttonNumber: Int,
    private val configuredLabel: String,
    val isUserEditable: Boolean,
    val label: String,
    val sceneName: String,
    val sceneID: String
) {
    companion object {
        @Throws(JSONException::class)
        fun parseKeyPadButtonModelDefinition(buttonJson: JSONObject, buttonNumber: Int): KeyPadButtonModelDefinition {
            var sceneName = ""
            var sceneID = ""
            var configuredLabel = ""
            var label = ""
            var isUserEditable = false

            val jsonKeys: Iterator<*> = buttonJson.keys()

            while (jsonKeys.hasNext()) {
                val jsonKey = jsonKeys.next().toString()
                when (jsonKey) {
                    "Scene Name" -> sceneName = buttonJson.getString("Scene Name")
                    "SceneID" -> sceneID = buttonJson.getString("SceneID")
                    "ConfiguredLabel" -> configuredLabel = buttonJson.getString("ConfiguredLabel")
                    "Label" -> label = buttonJson.getString("Label")
                    "IsUserEditable" -> {
                        // The value is turned into a string first, so a numeric 1, a boolean true
                        // and the string "true" all count as editable. Anything else, such as "0",
                        // "yes" or "TRUE", means not editable.
                        val userEditable = buttonJson.get("IsUserEditable").toString()
                        isUserEditable = when(userEditable) {
                            "1" -> true
                            "true" -> true
                            else -> false
                        }
                    }
                }
            }

            //Filter scene-specific buttons for users that don't have access to the scene
            if (sceneID.isNotEmpty() && !Savant.scenes.isUserAccessibleScene(sceneID)) {
                // Only a non-empty sceneID is checked, so a button with no scene keeps whatever
                // editability it parsed.
                isUserEditable = false
            }

            return KeyPadButtonModelDefinition (
                buttonNumber,
                configuredLabel,
                isUserEditable,
                label,
                sceneName,
                sceneID
            )
        }
    }
}
