/*
 * Shows a vertical list of music streamer devices and turns taps on its rows into view-model calls
 * or navigation. The view model's items list is subscribed in onCreate and fed into the adapter,
 * which also gets this fragment as its click listener. The menu icon on an active streamer opens
 * volume distribution for that device. Tapping a row, or the menu icon on an inactive streamer,
 * runs openDevice: it asks the view model to power the device on, pushes the music tab host in a
 * sliding activity, then finishes this screen. The toolbar's left icon and the cancel button both
 * go back.
 */
package com.selrono.controlapp.dev.music.streamers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.control.utility.AliasUtils
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.MusicServiceArgs
import com.selrono.controlapp.dev.music.MusicTabHostFragment
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.volume.DeviceVolumeControlFragment
import com.selrono.controlapp.volume.VolumeDistributionArgs
import com.selrono.itemDecoration.SpacesItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.extensions.withLayoutAnimation
import kotlinx.android.synthetic.main.fragment_recycler.view.*
import kotlin.LazyThreadSafetyMode

class MusicStreamersFragment : BaseFragment(), OnStreamerClickListener {

    private val viewModel: MusicStreamersViewModel by viewModel()
    /**
     * Built on first access, which is the subscription in onCreate, so the same adapter is later
     * attached in onViewCreated; NONE skips locking, so it should only be touched from one thread.
     */
    private val streamersAdapter by lazy(LazyThreadSafetyMode.NONE) {
        MusicStreamersAdapter(this, viewModel, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the adapter's data with the state's items list whenever that list changes.
        viewModel.selectSubscribe(MusicStreamersViewState::items, streamersAdapter::updateData)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().recyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = streamersAdapter
            // Puts the row04 dimension, in pixels, as spacing between the rows.
            addItemDecoration(SpacesItemDecoration(resources.getDimensionPixelSize(R.dimen.row04)))
            withLayoutAnimation(R.anim.layout_animation_cascade)
        }
        requireView().toolbar.apply {
            withTitle(R.string.savant_music)
            withSurTitle(R.string.streams)
            withLeftIcon(R.drawable.ic_action_bar_down_48, true)
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View?, type: SavantToolbar.ButtonType?) {
                    if (type == SavantToolbar.ButtonType.LEFT) {
                        nav.goBack()
                    }
                }
            })
            // Gives the toolbar to slider as its drag view.
            slider.setDragView(this)
        }

        // Set up our cancel button
        requireView().pinnedButtonContainer.visibility = View.VISIBLE
        // Only the negative button is shown, and it acts as the cancel button.
        requireView().positiveButton.visibility = View.GONE
        requireView().negativeButton.apply {
            text = getString(R.string.cancel)
            setOnClickListener {
                nav.goBack()
            }
        }
    }

    override fun onMenuIconClicked(item: MusicStreamerItem) {
        // An active streamer opens volume distribution for its device identifier; an inactive one
        // takes the same path as a row tap.
        if (item.isActive) {
            nav.pushScreen(screen(DeviceVolumeControlFragment::class.java) {
                arguments = VolumeDistributionArgs(item.completeDevice.identifier)
                enterAnimation = R.anim.scale_in
                exitAnimation = R.anim.scale_out
                popEnterAnimation = R.anim.scale_in_pop
                popExitAnimation = R.anim.scale_out_pop
            })
        } else {
            openDevice(item)
        }
    }

    override fun onPlayPauseClicked(item: MusicStreamerItem) {
        viewModel.playPauseButtonPressed(item)
    }

    override fun onStreamerClicked(item: MusicStreamerItem) {
        openDevice(item)
    }

    private fun openDevice(item: MusicStreamerItem) {
        // Read the active flag before powering on; distribution is needed only if the device
        // was inactive and was not powered on here
        val isActive = item.isActive
        // powerOnDevice is the left operand, so it runs for every item. If it returns true,
        // needsDistribution is false; if it returns false, needsDistribution is true only when the
        // item was inactive.
        val needsDistribution = !viewModel.powerOnDevice(item) && !isActive
        nav.pushScreen(screen(MusicTabHostFragment::class.java) {
            arguments = MusicServiceArgs(item.completeDevice.identifier, needsDistribution,
                    component = item.completeDevice.firstService.component,
                    logicalComponent = item.completeDevice.firstService.logicalComponent,
                    zone = item.completeDevice.firstService.zone,
                    groupAlias = item.completeDevice.alias,
                    serviceAlias = AliasUtils.getServiceAlias(item.completeDevice.firstService) ?: item.completeDevice.alias)
            activity = BaseFragmentSlidingActivity::class.java
        })
        // Called only after the push, so this screen closes once the tab host has been requested.
        nav.finish()
    }
}
