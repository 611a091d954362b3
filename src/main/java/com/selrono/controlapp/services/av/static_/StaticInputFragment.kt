/*
 * Shows a placeholder message and a tinted icon for an AV service, next to the volume panel
 * provided by the tab-host base. The base class reads the layout and view IDs through the getter
 * overrides. onViewCreated then fills in the message text and picks an icon, first by brand and
 * then by service ID. The broadcast hooks hide the placeholder while volume is shown and bring it
 * back when volume is dismissed.
 */
package com.selrono.controlapp.services.av.static_

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.selrono.controlapp.R
import com.selrono.controlapp.nowplaying.volume.AVVolumeViewController
import com.selrono.controlapp.nowplaying.volume.BaseVolumeViewController
import com.selrono.controlapp.nowplaying.volume.VolumeViewController
import com.selrono.controlapp.services.av.AVServicesTabHost
import com.selrono.controlapp.services.requests.RequestOption
import com.selrono.controlapp.setup.remote.devices.DeviceType
import com.selrono.controlapp.utilities.SavantUtils
import com.selrono.style.text.SavantFontTextView

class StaticInputFragment : AVServicesTabHost<StaticInputPresenter>() {

    override fun getLayoutResource(): Int {
        return R.layout.fragment_static_input
    }

    override fun getVolumeContainerId(): Int {
        // The volume container and relative volume IDs come from the pro module's R class, unlike
        // the other view IDs.
        return com.selrono.controlapp.pro.R.id.volumeContainer
    }

    override fun getVolumeSlidingLayerId(): Int {
        return R.id.volumeSlidingLayer
    }

    override fun getRelativeVolumeId(): Int {
        return com.selrono.controlapp.pro.R.id.relativeVolume
    }

    override fun getDiscreteVolumeId(): Int {
        return R.id.discreteVolume
    }

    override fun getGridFragmentId(): Int {
        return 0
    }

    override fun getParentContainerId(): Int {
        return R.id.parentContainer
    }

    override fun getDefaultCustomButtonCommands(): List<RequestOption>? {
        return null
    }

    override fun getUnusableDynamicCommands(): Set<RequestOption>? {
        return null
    }

    override fun getOverflowEnabled(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Chromecast-branded services get their own message; any other DeviceType result gets the
        // generic no-controls text.
        if(DeviceType.fromValue(currentService?.brand) == DeviceType.AVD_CHROMECAST_LABEL) {
            view.findViewById<SavantFontTextView>(R.id.genericTextView).text = getString(R.string.no_service_chromecast)
        }
        else {
            view.findViewById<SavantFontTextView>(R.id.genericTextView).text = getString(R.string.no_service_controls)
        }
        view.findViewById<ImageView>(R.id.serviceImage).setImageDrawable(resources.getDrawable(getStaticAVIcon()))
        // MULTIPLY combines the theme colour with the drawable, so the icon takes that tint while
        // its darker shading stays.
        view.findViewById<ImageView>(R.id.serviceImage)
            .setColorFilter(resources.getColor(R.color.color01shade01), PorterDuff.Mode.MULTIPLY)
    }

    override fun getVolumeViewController(eventListener: BaseVolumeViewController.EventListener): VolumeViewController {
        return AVVolumeViewController(this)
    }

    override fun broadcastVolumeIsShown() {
        // INVISIBLE rather than GONE keeps the placeholder's layout space, so surrounding views do
        // not shift while volume is shown.
        requireView().findViewById<SavantFontTextView>(R.id.genericTextView).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.serviceImage).visibility = View.INVISIBLE
    }

    override fun broadcastVolumeIsDismissed() {
        requireView().findViewById<SavantFontTextView>(R.id.genericTextView).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.serviceImage).visibility = View.VISIBLE
    }

    /**
     * Joins the class name with the service's state scope, for example
     * StaticInputFragment.<scope>. With a null service the template yields the suffix null.
     */
    override val hostName: String get() {
        return "$TAG.${currentService?.stateScope}"
    }

    private fun getStaticAVIcon(): Int {
        // A nonzero brand icon is used as is; 0 is treated as no brand icon, so the service ID
        // picks a generic drawable. For example, SVC_AV_HDMI maps to the HDMI drawable, and
        // unknown or null IDs fall back to the other-input drawable.
        SavantUtils.getIconResourceForBrand(currentService?.brand).let {
            if (it != 0) {
                return it
            }
        }

        return when (currentService?.serviceID) {
            GENERAL_AUDIO, WEBACTIVE_AUDIOSERVER -> R.drawable.ic_scene_service_generic_audio_184
            GENERAL_VIDEO, WEBACTIVE_VIDEOSERVER -> R.drawable.ic_scene_service_other_input_184
            GAME, GAME_AUDIO -> R.drawable.ic_scene_service_other_game_184
            HDMI -> R.drawable.ic_scene_service_hdmi_184
            DVI -> R.drawable.ic_scene_service_dvi_184
            VGA -> R.drawable.ic_scene_service_vga_184
            else -> R.drawable.ic_scene_service_other_input_184
        }
    }

    /**
     * Service ID strings matched in getStaticAVIcon, plus the tag used to build hostName.
     */
    companion object {
        private const val GAME = "SVC_AV_GAME"
        private const val GAME_AUDIO = "SVC_AV_GAMEAUDIO"
        private const val VGA = "SVC_AV_VGA"
        private const val DVI = "SVC_AV_DVI"
        private const val HDMI = "SVC_AV_HDMI"
        private const val GENERAL_AUDIO = "SVC_AV_GENERALAUDIO"
        private const val GENERAL_VIDEO = "SVC_AV_GENERALVIDEO"
        private const val WEBACTIVE_AUDIOSERVER = "SVC_AV_WEBACTIVEAUDIOSERVER"
        private const val WEBACTIVE_VIDEOSERVER = "SVC_AV_WEBACTIVEVIDEOSERVER"

        private val TAG = StaticInputFragment::class.java.simpleName
    }
}
