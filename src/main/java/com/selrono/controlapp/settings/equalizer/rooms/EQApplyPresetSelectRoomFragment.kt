/*
 * Lists the rooms for one equalizer preset and opens service selection for the tapped room. The
 * view model's roomPresets state drives the list: a subscription made in onCreate pushes each
 * Success value into the adapter and toggles the progress bar, and onViewCreated fills the adapter
 * at once from the state already held. The preset id and name come from the screen arguments; the
 * name titles the toolbar, and both are forwarded with the chosen room.
 */
package com.selrono.controlapp.settings.equalizer.rooms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.settings.equalizer.model.EqualizerRoomToPresets
import com.selrono.controlapp.settings.equalizer.services.EQApplyPresetSelectServiceFragment
import com.selrono.controlapp.settings.equalizer.services.EQRoomServiceArgs
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.Success
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState

class EQApplyPresetSelectRoomFragment : BaseFragment(), EQApplyPresetRoomsListener {

    private val viewModel: EQRoomPresetViewModel by viewModel()
    private val presetArgs: EQRoomPresetArg by args()

    /**
     * This fragment is both the adapter's owner and its listener, so row taps arrive in
     * roomItemClicked.
     */
    private val adapter = EQApplyPresetRoomsAdapter(this, this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only Success values replace the list; loading or failed values leave the rows as they
        // were.
        viewModel.selectSubscribe(EQRoomPresetViewState::roomPresets) { roomPresets ->
            if (roomPresets is Success) {
                adapter.updateData(roomPresets())
            }

            // The spinner stays visible until roomPresets reports complete, and shows again if a
            // later value is not complete.
            if (roomPresets.complete) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
            } else {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SimpleDividerItemDecoration(requireContext(), R.color.color01shade06, R.dimen.row00025))

        // Reads the state held now, so a recreated view shows rooms already loaded, using the
        // immediate update rather than updateData.
        viewModel.withState { state ->
            val roomPresets = state.roomPresets
            if (roomPresets is Success) {
                adapter.updateDataImmediate(roomPresets())
            }
        }
    }

    private fun setupToolbar() {
        requireView().findViewById<SavantToolbar>(R.id.toolbar).apply {
            withTitle(R.string.rooms)
            withSurTitle(presetArgs.presetName)
            withLeftIcon(R.drawable.ic_left_48, true)
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType) {
                    // Every toolbar button, whatever its type, navigates back.
                    nav.goBack()
                }
            })
        }
    }

    override fun roomItemClicked(item: EqualizerRoomToPresets) {
        val presetId = presetArgs.presetId
        val presetName = presetArgs.presetName

        // The room comes from the tapped row, while the preset id and name are carried over from
        // this screen's own arguments.
        nav.pushScreen(screen(EQApplyPresetSelectServiceFragment::class.java) {
            arguments = EQRoomServiceArgs(
                roomName = item.roomName,
                presetId = presetId,
                presetName = presetName
            )
        })
    }


}
