/*
 * Prefetches lighting images and uploads newly captured ones. Between onStart and dispose, it
 * listens for true-image definition updates and requests small images for each definition.
 * sendImagesToHost uploads two captured JPEG files under fresh random keys. It then writes a
 * dynamic image definition built from those ids into global settings for the load's light entity.
 */
package savant.savantmvp.model.environmental.lighting

import android.graphics.Bitmap
import android.util.Log

import com.selrono.Savant
import com.selrono.control.trueimage.TrueImageDefinitionCreator
import com.selrono.core.data.SavantEntities
import com.selrono.core.images.SavantImageManager

import io.reactivex.disposables.Disposable

import java.io.File
import java.util.UUID

import savant.savantmvp.model.AutoStartModel
import savant.savantmvp.model.sdk.HomeModel

class TrueImageModel(private val homeModel: HomeModel) : AutoStartModel {
  private var definitionsDisposable: Disposable? = null

  override fun onStart() {
    Log.d("TrueImageModel", "Registering for background lighting image downloads")
    // Every definition in each event triggers two small-size requests, one for its on image key
    // and one for its off image key.
    definitionsDisposable = homeModel.observeTrueImageDefinitionsUpdate()
                                .subscribe { event ->
                                  event.trueImageDefinitions.forEach {
                                    val entityKey = it.entityKey
                                    Savant.images.requestFile(TrueImageKey(
                                        it.onImageKey)).size(
                                        SavantImageManager.ImageSize.LIGHTING_SMALL).send()
                                    Savant.images.requestFile(TrueImageKey(
                                        it.offImageKey)).size(
                                        SavantImageManager.ImageSize.LIGHTING_SMALL).send()
                                  }
                                }
  }

  override fun dispose() {
    Log.d("TrueImageModel", "Cleaning up background lighting image downloads")
    // Null-checked, so dispose before onStart does nothing.
    definitionsDisposable?.dispose()
  }


  fun sendImagesToHost(capturedOnImage: File, capturedOffImage: File, load: LightingLoad) {
    // Separate ids keep the on and off images apart; upload keys get a lighting. prefix, while the
    // definition receives the bare ids.
    val uuid = UUID.randomUUID().toString()
    val offUuid = UUID.randomUUID().toString()
    val onKey = "lighting.$uuid"
    val offKey = "lighting.$offUuid"

    // Delete any pre-existing images on the host
    if (load.hasImage) {
      // Only loads that report an image have their old on and off keys deleted.
      homeModel.imageManager.deleteImageOnHost(load.onImageKey, true)
      homeModel.imageManager.deleteImageOnHost(load.offImageKey, true)
    }

    homeModel.imageManager.uploadImageToHost(TrueImageKey(onKey), Bitmap.CompressFormat.JPEG,
        capturedOnImage)
    homeModel.imageManager.uploadImageToHost(TrueImageKey(offKey), Bitmap.CompressFormat.JPEG,
        capturedOffImage)
    sendImageKeysUpdate(uuid, offUuid, load)
  }

  private fun sendImageKeysUpdate(uuid: String, offUuid: String, load: LightingLoad) {
    val type = TrueImageDefinitionCreator.TrueImageDefinitionType.DynamicImage(uuid, offUuid)
    val creator = TrueImageDefinitionCreator(type)
    // The cast throws ClassCastException if the load's entity is not a light entity.
    homeModel.getGlobalSettings().put(
        (load.entity as SavantEntities.LightEntity).lightDefinition, creator.generateImageDefinition())
  }
}
