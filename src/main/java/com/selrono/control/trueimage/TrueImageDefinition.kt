/*
 * Builds one TrueImageDefinition for each top-level key of a JSON object. Each key is used as the
 * entity key, and its nested object supplies the on and off image keys, both prefixed with
 * "lighting.".
 */
package com.selrono.control.trueimage

import org.json.JSONException
import org.json.JSONObject

data class TrueImageDefinition(val entityKey: String, val onImageKey: String, val offImageKey: String) {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun parseTrueImageDefinitions(json: JSONObject): List<TrueImageDefinition> {
            val list = ArrayList<TrueImageDefinition>()
            val keys: MutableIterator<String> = json.keys()
            while (keys.hasNext()) {
                val key = keys.next().toString()
                // Each value must be a JSONObject with both image keys, or the cast fails or get
                // throws JSONException. An empty object yields an empty list, and the list order
                // follows the order of keys().
                val imagePaths = json[key] as JSONObject
                val trueImage = TrueImageDefinition(key,
                        "lighting.${imagePaths.get("onImageKey")}",
                        "lighting.${imagePaths.get("offImageKey")}")
                list.add(trueImage)
            }
            return list
        }
    }
}
