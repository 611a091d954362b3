/*
 * Shows a list of wireless surround services and opens the setup screen for the one tapped. The
 * view model's wisaServices list reaches the adapter through a subscription made in onCreate. The
 * RecyclerView is wired to that adapter once the view exists. The fragment itself acts as the
 * adapter's click listener, pushing a SurroundSetupFragment built from the chosen item.
 */
package com.selrono.controlapp.settings.surroundsound.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.settings.surroundsound.setup.SoundBarSelectionArgs
import com.selrono.controlapp.settings.surroundsound.setup.SurroundSetupFragment
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel

class SurroundSettingsServicesFragment : BaseFragment(), SurroundSettingsServicesAdapter.OnItemClickedListener {

    private val viewModel by viewModel<SurroundSettingsServicesViewModel>()

    /**
     * Created on first use without synchronization, so it is meant to be touched only on the main
     * thread; the fragment is both the adapter's owner and its click listener.
     */
    private val speakersAdapter by lazy(LazyThreadSafetyMode.NONE) { SurroundSettingsServicesAdapter(this, this)}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Feeds every change of wisaServices into the adapter; the adapter does not depend on the
        // view, so this can be set up in onCreate.
        selectSubscribe(viewModel, SurroundSettingsServicesViewState::wisaServices ) { speakers ->
            speakersAdapter.updateData(speakers)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = speakersAdapter
        recyclerView.addItemDecoration(
                SimpleDividerItemDecoration(
                        requireContext(),
                        R.color.color01shade06,
                        R.dimen.row00025,
                        drawAfterLast = true
                )
        )

        // The shared recycler layout includes a pinned button area that this screen does not use.
        requireView().findViewById<LinearLayout>(R.id.pinnedButtonContainer).visibility = View.GONE
    }

    private fun setupToolbar() {
        requireView().findViewById<SavantToolbar>(R.id.toolbar).apply {
            withSurTitle(R.string.wireless_setup)
            withTitle(R.string.rooms)
            withLeftIcon(R.drawable.ic_left_48, true)

            setListener { _, buttonType ->
                when(buttonType) {
                    // Only the left button navigates back; other button types are ignored.
                    SavantToolbar.ButtonType.LEFT -> { nav.goBack() }
                    else -> { }
                }
            }
        }
    }

    override fun onItemSelected(service: WisaService) {
        nav.pushScreen(
                screen(SurroundSetupFragment::class.java) {
                    // The setup screen receives both the service and the sound bar type resolved
                    // by the view model.
                    setArguments(SoundBarSelectionArgs(service.service, service.soundBarType))
                })
    }
}
