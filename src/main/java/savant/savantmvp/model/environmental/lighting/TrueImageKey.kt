/*
 * Wraps a raw key string so the image manager treats it as a global lighting image, with the key
 * passed through unchanged.
 */
package savant.savantmvp.model.environmental.lighting

import com.selrono.core.images.ImageKeyProvider
import com.selrono.core.images.SavantImageManager

class TrueImageKey(private val key: String) : ImageKeyProvider {
    override fun getImageKey(): String {
        return key
    }

    override fun getImageType(): SavantImageManager.ImageType {
        return SavantImageManager.ImageType.LIGHTING
    }

    override fun isGlobalImage(): Boolean {
        return true
    }
}
