/*
 * Drives the capture screen for one light. It reads a light entity from the arguments, takes the
 * first load of its group, decides how many images to capture, and sends on, off or full-white
 * commands to that load. onCreate must set the load before toggleLight or
 * goToTrueImageConfirmFragment run, because both read the lateinit field directly; only resetColor
 * checks it first.
 */
package com.selrono.controlapp.services.lighting.trueimagecapture

import android.content.Intent
import android.os.Bundle

import com.selrono.controlapp.view.CameraTextureView
import com.selrono.core.data.SavantEntities
import com.selrono.elements.presenters.BaseActivityPresenter

import savant.savantmvp.model.environmental.lighting.LightingGroupModel
import savant.savantmvp.model.environmental.lighting.LightingLoad
import savant.savantmvp.model.environmental.lighting.LightingModel
import savant.savantmvp.model.sdk.HomeModel

class TrueImageCapturePresenter : BaseActivityPresenter<TrueImageCaptureActivity>() {

    companion object {

        const val R = 255
        const val G = 255
        const val B = 255
        const val W = 255
        const val MAX_BRIGHTNESS = 1f
    }

    private val homeModel: HomeModel = models.homeModel
    /**
     * Set only in onCreate, when the entity resolves to a group with a non-null first load;
     * otherwise it stays uninitialized.
     */
    private lateinit var lightingLoad: LightingLoad
    internal var entity: SavantEntities.LightEntity? = null
    internal var isThirdPartyLight = false
    private var lightingGroup: LightingGroupModel? = null
    /**
     * Starts at 2 and is lowered to 1 in onCreate unless the load is a Savant load with TrueImage
     * support.
     */
    var maxImagesToCapture = 2

    private val lightingModel: LightingModel
        get() = models.lightingModel

    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)

        if (arguments != null) {
            val parcelable: SavantEntities.LightEntity? = arguments!!.getParcelable("light_entity")

            if (parcelable != null) {
                entity = parcelable
                lightingGroup = lightingModel.lightingGroupFromEntities(parcelable)
                if (lightingGroup != null) {
                    val globalLightGroup = lightingGroup!!.lightingLoads
                    if (globalLightGroup != null) {
                        // first() takes the first load of the group; on an empty list it throws
                        // rather than returning null.
                        val globalLighting = globalLightGroup.first()

                        if (globalLighting != null) {
                            lightingLoad = globalLighting
                            maxImagesToCapture = if (lightingLoad.isSavantLoad) {
                                if (lightingLoad.hasTrueImageSupport) {
                                    2
                                } else {
                                    1
                                }
                            } else {
                                1
                            }
                            isThirdPartyLight = lightingLoad.isThirdPartyLight
                        }
                    }
                }
            }
        }
    }

    override fun onTakeView(view: TrueImageCaptureActivity) {
        super.onTakeView(view)
        // Each time a view attaches, the light is driven to full white, or plainly on for
        // switches, so capture starts from a known state.
        resetColor()
    }

    fun saveImage(cameraView: CameraTextureView, name: String) {
        // The path comes from the image manager by name; the camera view is only told where to
        // write, and the capture itself happens in that view.
        val file = homeModel.imageManager.getLightingImagePath(name)
        cameraView.setFile(file)
    }

    fun toggleLight(status: Boolean) {
        // MAX_BRIGHTNESS means on and 0 means off; switches get a plain on/off command instead of
        // a brightness.
        val brightness = if (status) MAX_BRIGHTNESS else 0f
        if (lightingLoad.isSwitch) {
            lightingLoad.sendLightOn(status)
        } else {
            // DMX and dual 0–10 loads get the same Kelvin command, with brightness as its sixth
            // argument; other dimmers get sendBrightness.
            if (lightingLoad.isDMX) {
                lightingLoad.sendKelvinTemp(
                    1,
                    0,
                    0,
                    0,
                    255,
                    brightness,
                    0f,
                    true
                )
            } else if (lightingLoad.is0to10Dual) {
                lightingLoad.sendKelvinTemp(
                    1,
                    0,
                    0,
                    0,
                    255,
                    brightness,
                    0f,
                    true
                )
            } else {
                lightingLoad.sendBrightness(brightness, 0f, true, true)
            }
        }
    }

    fun goToTrueImageConfirmFragment() {
        val bundle = Bundle()
        bundle.putParcelable("light_entity", this.lightingLoad.entity)

        // Runs only when a view is attached; the capture activity is finished so the confirm
        // screen replaces it.
        executeOnView { view ->
            val intent = Intent(view, TrueImageConfirmActivity::class.java)
            intent.putExtras(bundle)
            view.startActivity(intent)
            view.finish()
        }
    }

    private fun resetColor() {
        if (!::lightingLoad.isInitialized) return
        if (lightingLoad.isSwitch) {
            lightingLoad.sendLightOn(true)
        } else {
            lightingLoad.sendColor(
                R,
                G,
                B,
                W,
                MAX_BRIGHTNESS
            )
        }
    }
}
