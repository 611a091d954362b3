/*
 * Runs the confirm step of image capture for one light: onCreate reads the light entity from the
 * arguments, takes its first lighting load, decides whether a true on image applies and whether a
 * submit screen follows, then decodes the stored on and off images into bitmaps for the view. The
 * Next button stays disabled until decoding finishes. The view calls cropOnImage and then
 * onSubmit, which writes both bitmaps back to the same image files. It then either forwards to
 * TrueImageSubmitActivity or sends the files to the host. fragmentOnDestroy releases the bitmaps.
 */
package com.selrono.controlapp.services.lighting.trueimagecapture

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View

import com.selrono.Savant
import com.selrono.controlapp.home.HomeImageHelper
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantEntities
import com.selrono.elements.presenters.BaseActivityPresenter
import com.selrono.trueimage.TrueImageDecoder

import io.reactivex.Observable

import savant.savantmvp.model.environmental.lighting.LightingLoad

class TrueImageConfirmPresenter : BaseActivityPresenter<TrueImageConfirmActivity>() {
    /**
     * Allocated once per presenter; it registers the toolbar cache and is started at the end of
     * onCreate.
     */
    private val contentId = getNextID()
    private val homeModel = models.homeModel
    private val lightingModel = models.lightingModel
    private val trueImageModel = lightingModel.trueImageModel
    private lateinit var load: LightingLoad
    internal lateinit var entity: SavantEntities.LightEntity
    /**
     * Overwritten in onCreate; only UNLOCKED lets a third-party light count as true image.
     */
    private var trueImageUnlockDeviceState = SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNCONFIGURED
    private lateinit var imageHelper: HomeImageHelper

    /**
     * Kept so fragmentOnDestroy can recycle them.
     */
    private var offBitmap: Bitmap? = null
    private var onBitmap: Bitmap? = null

    private val decoder = TrueImageDecoder()


    //Only show the submission screen for smart bulbs and DMX loads that aren't tunable-white only
    internal var showSubmitFragment = false


    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)

        // Without a light entity in the arguments, onCreate returns here, so no image is decoded
        // and start(contentId) never runs.
        entity = arguments.getParcelable("light_entity") as SavantEntities.LightEntity? ?: return

        // Only the group's first load drives every later decision.
        load = lightingModel.lightingGroupFromEntities(entity).lightingLoads.first()
        imageHelper = HomeImageHelper()

        trueImageUnlockDeviceState = Savant.control.trueImageUnlockDeviceStatus
        // Example: a third-party light with status UNCONFIGURED gives false, as does a native load
        // without true-image support.
        val trueImage = (load.isSavantLoad && load.hasTrueImageSupport) || (load.isThirdPartyLight && trueImageUnlockDeviceState == SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNLOCKED)

        // Smart bulbs always get the submit screen; a DMX load that is tunable-white only does
        // not.
        showSubmitFragment = if (load.isSmartBulb) {
            true
        } else {
            load.isDMX && !load.isDMXTunableWhitesOnly
        }

        // Without true image, the on slot reads the off file, so both previews start from the same
        // picture.
        val imageOnPath = if (trueImage) "true_image_on_image" else "true_image_off_image"
        val imageOffPath = "true_image_off_image"

        val imageOn = homeModel.imageManager.getLightingImageFile(imageOnPath)
        val imageOff = homeModel.imageManager.getLightingImageFile(imageOffPath)

        executeOnView {
            imageHelper.setImageTarget(it.confirmImageBackground)
            it.setNextButtonEnabled(false)
            // Next is re-enabled only in this callback, once both bitmaps are stored and shown.
            decoder.decode(imageOn, imageOff, true) { on, off ->
                onBitmap = on
                offBitmap = off
                it.setOnImage(onBitmap)
                it.setOffImage(offBitmap)
                it.setNextButtonEnabled(true)
            }
        }

        // A single emitted value is enough to set the toolbar title from the entity label whenever
        // a view is attached.
        restartableLatestCache(contentId, { Observable.just(Any()) }) { activity: TrueImageConfirmActivity, _: Any ->
            activity.setToolbarContent(entity.label)
        }


        start(contentId)
    }

    /**
     * Height is always three quarters of the width, whatever the view's real height: a view 800 px
     * wide gives an 800×600 bitmap.
     */
    fun cropOnImage(image: View): Bitmap {
        val width = image.width
        val height = (width * 0.75f).toInt()
        val imageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(imageBitmap)
        image.draw(canvas)
        return imageBitmap
    }

    fun onSubmit(onImage: Bitmap, offImage: Bitmap) {
        // Overwrites the files onCreate read, so later screens and the host send pick up the
        // captured images by path.
        saveBitmapToFile(onImage, homeModel.imageManager.getLightingImageFile("true_image_on_image"))
        saveBitmapToFile(offImage, homeModel.imageManager.getLightingImageFile("true_image_off_image"))

        if (showSubmitFragment) {
            // Changes the arguments bundle in place, adding the flag before forwarding it.
            val data = arguments
            data.putBoolean("use_capture_image", true)
            executeOnView { activity ->
                val intent = Intent(activity, TrueImageSubmitActivity::class.java)
                intent.putExtras(data)
                activity?.startActivityForResult(intent, 123)
                activity?.finish()
            }
        } else {
            // If the on file lookup gives null, nothing is sent and no navigation happens.
            homeModel.imageManager.getLightingImageFile("true_image_on_image")?.let {
                val imageOff = homeModel.imageManager.getLightingImageFile("true_image_off_image")
                trueImageModel?.sendImagesToHost(it, imageOff, load)
                executeOnView {
                    activity -> activity.navigateToLightingScreen()
                }
            }
        }
    }

    fun fragmentOnDestroy() {
        onBitmap?.recycle()
        offBitmap?.recycle()
        // Clearing after recycle keeps a second call from touching recycled bitmaps.
        onBitmap = null
        offBitmap = null
    }
}
