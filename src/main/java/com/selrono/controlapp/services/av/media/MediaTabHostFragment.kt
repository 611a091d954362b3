package com.selrono.controlapp.services.av.media

import android.os.Bundle
import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.nowplaying.volume.AVVolumeViewController
import com.selrono.controlapp.nowplaying.volume.BaseVolumeViewController
import com.selrono.controlapp.nowplaying.volume.VolumeViewController
import com.selrono.controlapp.services.av.AVServicesTabHost
import com.selrono.controlapp.services.requests.RequestOption
import com.selrono.elements.fragments.SavantServiceFragment
import nucleus5.factory.RequiresPresenter

/**
 * Tab host shared by the video sources (TV, cable, satellite, DVD, VCR, surveillance, external
 * media). Subclasses only choose the tabs; phones get one tab per control set, tablets show the
 * navigation pad beside the tabs.
 */
@RequiresPresenter(MediaTabHostFragmentPresenter::class)
open class MediaTabHostFragment : AVServicesTabHost<MediaTabHostFragmentPresenter>() {

    override var viewHostFragment: SavantServiceFragment? = MediaNavigationFragment()

    override val hostName: String
        get() = "$TAG.${currentService?.stateScope}"

    /**
     * Each access copies this fragment's current service into the presenter, so its command lists
     * are built for the service shown here.
     */
    override fun getPresenter(): MediaTabHostFragmentPresenter {
        return super.getPresenter().apply {
            currentService = this@MediaTabHostFragment.currentService
        }
    }

    override fun getLayoutResource(): Int = R.layout.fragment_av_tv_cable_tabhost

    override fun getVolumeContainerId(): Int = com.selrono.controlapp.pro.R.id.volumeContainer

    override fun getVolumeSlidingLayerId(): Int = R.id.volumeSlidingLayer

    override fun getDiscreteVolumeId(): Int = R.id.discreteVolume

    override fun getRelativeVolumeId(): Int = com.selrono.controlapp.pro.R.id.relativeVolume

    override fun getGridFragmentId(): Int = com.selrono.controlapp.pro.R.id.command_grid_container

    override fun getParentContainerId(): Int = R.id.parentContainer

    override fun getOverflowEnabled(): Boolean = true

    override fun getDefaultCustomButtonCommands(): List<RequestOption>? = presenter.defaultCustomButtonCommands

    override fun getUnusableDynamicCommands(): Set<RequestOption>? = presenter.unusableDynamicCommands

    override fun getVolumeViewController(eventListener: BaseVolumeViewController.EventListener): VolumeViewController {
        return AVVolumeViewController(eventListener)
    }

    override fun setUpTabs(savedInstanceState: Bundle?) {
        if (isTablet()) {
            setUpTabletTabs(savedInstanceState)
            setUpContent(savedInstanceState)
        } else {
            setUpPhoneTabs(savedInstanceState)
        }
    }

    open fun setUpTabletTabs(savedInstanceState: Bundle?) {}

    open fun setUpPhoneTabs(savedInstanceState: Bundle?) {}

    protected fun createNavigationTab(): View = createTabIndicator(-1, R.drawable.ic_av_tab_navigation_48)

    protected fun createButtonsTab(): View = createTabIndicator(-1, R.drawable.ic_av_tab_keypad_48)

    protected fun createTransportsTab(): View = createTabIndicator(-1, R.drawable.ic_transports)

    /**
     * The controls fade out while the room volumes cover them.
     */
    override fun broadcastVolumeIsShown() {
        animateContent(0f, 250)
    }

    override fun broadcastVolumeIsDismissed() {
        animateContent(1f, 250)
    }

    /**
     * The controls also fade while the command grid is being edited.
     */
    override fun customCommandsGridIsFocused() {
        animateContent(0f, 250)
    }

    override fun customCommandsGridReleasedFocus() {
        animateContent(1f, 250)
    }

    companion object {
        private val TAG = MediaTabHostFragment::class.java.simpleName
    }
}
