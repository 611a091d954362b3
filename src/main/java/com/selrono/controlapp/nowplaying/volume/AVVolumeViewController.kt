/*
 * Builds the AV volume sheet by inflating a container layout and wiring its RecyclerView to the
 * inherited adapter, using a wrap-content linear layout manager. As rows are recycled, their items
 * are unbound, and any scroll is reported to the listener as a volume interaction. Each bus event
 * handler here only forwards to the superclass, re-declaring it with Otto's @Subscribe annotation.
 */
package com.selrono.controlapp.nowplaying.volume

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.selrono.control.events.devices.SavantDeviceUpdateEvent
import com.selrono.control.events.states.global.SonosGroupUpdateEvent
import com.selrono.control.events.states.service.ActiveServiceListStateEvent
import com.selrono.control.events.states.volume.MuteStateEvent
import com.selrono.control.events.states.volume.VolumeValueStateEvent
import com.selrono.controlapp.R
import com.selrono.layoutmanagers.WrapLinearLayoutManager
import com.squareup.otto.Subscribe

class AVVolumeViewController(eventListener: BaseVolumeViewController.EventListener) : VolumeViewController(eventListener) {

    override fun setupWithSlidingLayer(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.av_bottom_sheet_dialog_container, parent, false).also {
            val mRecyclerView = it.findViewById<RecyclerView>(R.id.recycler_view)
            mRecyclerView.adapter = adapter

            // When a row is recycled its adapter position can be NO_POSITION (-1), so the item
            // that was shown there is unbound only when the position is valid.
            mRecyclerView.setRecyclerListener { holder ->
                val position = holder.adapterPosition
                if (position >= 0) {
                    adapter.getItem(position)?.unbind()
                }
            }

            mRecyclerView.layoutManager = WrapLinearLayoutManager(parent.context)
            val itemAnimator = mRecyclerView.itemAnimator
            // Disabling change animations makes rows that are rebound in place after a volume or
            // mute update redraw without the default cross-fade.
            if (itemAnimator is SimpleItemAnimator) {
                itemAnimator.supportsChangeAnimations = false
            }

            // A scroll in either direction notifies the listener of a volume interaction, and
            // nothing is sent while the listener is null.
            mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    listener?.onVolumeInteraction()
                }
            })
        }
    }

    @Subscribe
    override fun onActiveDeviceUpdate(event: SavantDeviceUpdateEvent) {
        super.onActiveDeviceUpdate(event)
    }

    @Subscribe
    override fun onActiveServiceListUpdate(event: ActiveServiceListStateEvent) {
        super.onActiveServiceListUpdate(event)
    }

    @Subscribe
    override fun onSonosGroupUpdate(event: SonosGroupUpdateEvent) {
        super.onSonosGroupUpdate(event)
    }

    @Subscribe
    override fun onVolumeValueUpdate(event: VolumeValueStateEvent) {
        super.onVolumeValueUpdate(event)
    }

    @Subscribe
    override fun onMuteUpdate(event: MuteStateEvent) {
        super.onMuteUpdate(event)
    }
}
