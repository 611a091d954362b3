/*
 * Turns a JSON object of named keypads into a list of keypad models, one per top-level key, in the
 * order that keys() returns them. Within each keypad, any key that parses as an integer becomes a
 * button, built by KeyPadButtonModelDefinition's parser and numbered by that integer. Four named
 * keys fill the device fields, and every other key is ignored.
 */
package com.selrono.control.keypad

import org.json.JSONException
import org.json.JSONObject

data class KeyPadModelDefinition(
    val address: String,
    val controller: String,
    val deviceImage: String,
    val uid: String,
    val name: String,
    val keyPadButtonModelDefinition: List<KeyPadButtonModelDefinition>
) {
    companion object {
        @Throws(JSONException::class)
        fun parseKeyPadModelDefinition(keyPads: JSONObject): List<KeyPadModelDefinition> {
            val keyPadModelDefinitions = ArrayList<KeyPadModelDefinition>()

            for (keypadName in keyPads.keys()) {
                val keyPadKey = keypadName.toString()
                // Each keypad value must be a JSONObject, and any other type makes this cast throw
                // ClassCastException.
                val keyPadJson = keyPads.get(keyPadKey) as JSONObject

                val keyPadJsonKeys: Iterator<*> = keyPadJson.keys()
                val buttonModelDefinitions = ArrayList<KeyPadButtonModelDefinition>()
                var address = ""
                var controller = ""
                var deviceImage = ""
                var uid = ""
                while (keyPadJsonKeys.hasNext()) {
                    val keyPadJsonKey = keyPadJsonKeys.next().toString()
                    // For example, the key "3" gives button number 3, while "Address" gives null
                    // and goes to the named-field branch. A key of "-1" parses to -1, so it is
                    // also treated as a button.
                    val buttonNumber = keyPadJsonKey.toIntOrNull()

                    when {
                        buttonNumber != null -> {
                            val buttonJson =
                                keyPadJson.get(keyPadJsonKey) as JSONObject
                            buttonModelDefinitions.add(
                                KeyPadButtonModelDefinition.parseKeyPadButtonModelDefinition(
                                    buttonJson,
                                    buttonNumber
                                )
                            )
                        }
                        else -> when (keyPadJsonKey) {
                            "Controller" -> controller = keyPadJson.getString("Controller")
                            "UID" -> uid = keyPadJson.getString("UID")
                            "DeviceImage" -> deviceImage = keyPadJson.getString("DeviceImage")
                            "Address" -> address = keyPadJson.getString("Address")
                        }
                    }
                }

                // The keypad's name is its top-level key. Its buttons keep the key order of the
                // keypad JSON, not numeric order, and a named field that is absent stays an empty
                // string.
                keyPadModelDefinitions.add(
                    KeyPadModelDefinition(
                        address,
                        controller,
                        deviceImage,
                        uid,
                        keyPadKey,
                        buttonModelDefinitions
                    )
                )
            }
            return keyPadModelDefinitions
        }
    }
}
