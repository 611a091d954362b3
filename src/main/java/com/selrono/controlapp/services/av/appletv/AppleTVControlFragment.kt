/*
 * Drives the Apple TV remote screen, which has Home, Menu and Play/Pause buttons and a gesture
 * pad, all reporting to the presenter. It also supplies the layout and view ids the base host uses
 * to place the volume views and the custom-command grid. The Home button shows only when the
 * current service lists a "siri" capability. showButtons hides the controls while the command grid
 * has focus or the volume view is open, and shows them again when either closes. getPresenter
 * copies currentService onto the presenter on every access, so requests and command filtering
 * follow the service this fragment shows.
 */
package com.selrono.controlapp.services.av.appletv

import android.os.Bundle
import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.nowplaying.volume.AVVolumeViewController
import com.selrono.controlapp.nowplaying.volume.BaseVolumeViewController
import com.selrono.controlapp.nowplaying.volume.VolumeViewController
import com.selrono.controlapp.services.av.AVServicesTabHost
import com.selrono.controlapp.services.requests.RequestOption
import kotlinx.android.synthetic.main.fragment_apple_tv_control.*
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(AppleTvControlFragmentPresenter::class)
class AppleTVControlFragment : AVServicesTabHost<AppleTvControlFragmentPresenter>() {

    companion object {
        private val TAG: String = AppleTVControlFragment::class.java.simpleName
    }

    /**
     * Reading presenter goes through the getPresenter override below, so the presenter's
     * currentService is synced before it builds the set.
     */
    override fun getUnusableDynamicCommands(): Set<RequestOption> = presenter.getUnusableDynamicCommands()
    /**
     * With no current service, the string template ends in "null".
     */
    override val hostName: String get() = "$TAG.${currentService?.getStateScope()}"

    /**
     * False when the service or its capabilities are null; true only when the capabilities contain
     * "siri".
     */
    private val homeButtonSupported get() = currentService?.capabilities?.contains("siri") ?: false

    /**
     * Runs on every presenter access, including listener wiring in onViewCreated.
     */
    override fun getPresenter(): AppleTvControlFragmentPresenter {
        return super.getPresenter().apply { currentService = this@AppleTVControlFragment.currentService }
    }

    override fun getVolumeViewController(eventListener: BaseVolumeViewController.EventListener): VolumeViewController {
        return AVVolumeViewController(eventListener)
    }

    override fun getLayoutResource(): Int = R.layout.fragment_apple_tv_control
    override fun getDiscreteVolumeId(): Int {
        return R.id.discreteVolume
    }


    override fun getOverflowEnabled(): Boolean {
        return true;
    }

    override fun getRelativeVolumeId(): Int {
        return com.selrono.controlapp.pro.R.id.relativeVolume
    }

    override fun getVolumeContainerId(): Int {
        return com.selrono.controlapp.pro.R.id.volumeContainer
    }

    override fun getParentContainerId(): Int {
        return R.id.l_layout
    }

    override fun getGridFragmentId(): Int {
        return com.selrono.controlapp.pro.R.id.command_grid_container
    }

    override fun getVolumeSlidingLayerId(): Int {
        return R.id.volumeSlidingLayer;
    }

    override fun getDefaultCustomButtonCommands(): List<RequestOption>? {
        return null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // GONE removes the button from layout entirely; showButtons never changes it back while
        // the capability is missing.
        if (homeButtonSupported) {
            appleTVBtnHome.visibility = View.VISIBLE
        } else {
            appleTVBtnHome.visibility = View.GONE
        }

        // All three buttons share one repeat interval and report press, hold and release to the
        // presenter, which maps each view id to a command.
        appleTVBtnHome.apply {
            repeatInterval = this@AppleTVControlFragment.repeatInterval
            sendReleaseAfterHold = true
            setEventListener(presenter)
        }

        appleTVBtnMenu.apply {
            repeatInterval = this@AppleTVControlFragment.repeatInterval
            sendReleaseAfterHold = true
            setEventListener(presenter)
        }

        appleTVBtnPlayPause.apply {
            repeatInterval = this@AppleTVControlFragment.repeatInterval
            sendReleaseAfterHold = true
            setEventListener(presenter)
        }

        appleTVGesturepadMain.apply {
            setCallbackListener(presenter)
            setLearningMode(false, false, "")
        }
    }

    private val repeatInterval: Long get() = 200

    override fun customCommandsGridReleasedFocus() {
        showButtons(true)
    }

    override fun customCommandsGridIsFocused() {
        showButtons(false)
    }

    /**
     * Only in landscape or on tablets is the volume-down button faded in, from alpha 0 to 1 over
     * 250; the controls are hidden in every case.
     */
    override fun broadcastVolumeIsShown() {
        if (isLandscape() || isTablet()) {
            setVolumeDownAlpha(0.0f)
            setVolumeDownButtonVisibility(View.VISIBLE)
            animateVolumeDownWithAlpha(1.0f, 250)
        }

        showButtons(false)
    }

    /**
     * Mirrors broadcastVolumeIsShown: the fade-out applies to the same landscape or tablet case,
     * and the controls return in every case.
     */
    override fun broadcastVolumeIsDismissed() {
        if (isLandscape() || isTablet()) {
            animateVolumeDownWithAlpha(0.0f, 250)
            setVolumeDownButtonVisibility(View.INVISIBLE)
        }

        showButtons(true)
    }

    /**
     * INVISIBLE keeps each view's layout space, so nothing shifts when the controls are toggled;
     * Home is skipped when unsupported so it stays GONE.
     */
    fun showButtons(show: Boolean) {
        appleTVGesturepadMain.visibility = if (show) View.VISIBLE else View.INVISIBLE
        command_grid_container.visibility = if (show) View.VISIBLE else View.INVISIBLE

        if (homeButtonSupported) {
            appleTVBtnHome.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }

        appleTVBtnMenu.visibility = if (show) View.VISIBLE else View.INVISIBLE
        appleTVBtnPlayPause.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }
}
