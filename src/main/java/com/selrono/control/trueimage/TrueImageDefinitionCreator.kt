/*
 * Builds a map describing a dynamic image. It holds the alias, the "lighting" domain and an images
 * map taken from the image type passed to the constructor.
 */
package com.selrono.control.trueimage

class TrueImageDefinitionCreator(private val imageType: TrueImageDefinitionType) {

    private fun getTrueImageKeysData(): Map<String, String> {
        val images = HashMap<String, String>()
        // Only DynamicImage fills the map. Any other type leaves "images" as an empty map.
        if (imageType is TrueImageDefinitionType.DynamicImage) {
            images["type"] = "dynamic"
            images["onImageKey"] = imageType.onImageKey
            images["offImageKey"] = imageType.offImageKey
        }
        return images
    }

    fun generateImageDefinition(): Map<Any, Any> = HashMap<Any, Any>().apply {
        put("alias", "Dynamic Image")
        put("domain", "lighting")
        put("images", getTrueImageKeysData())
    }

    sealed class TrueImageDefinitionType {
        class DynamicImage(val onImageKey: String, val offImageKey: String) : TrueImageDefinitionType()
    }
}
