/*
 * Shows the mode settings screen: a vertical list of ModeSettingsItem rows under a toolbar with a
 * back button, where tapping a row opens that mode's screen. Items reach the adapter in two ways:
 * the subscription made in onCreate passes each later items list, and onViewCreated applies the
 * current items at once when the view is built. The fragment is its own row-click listener.
 */
package com.selrono.controlapp.settings.modesettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.daylight.rooms.DaylightRoomSelectionFragment
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_recycler.view.*

class ModeSettingsFragment : BaseFragment(),
    OnModeClickListener {

    private val viewModel: ModeSettingsViewModel by viewModel()
    // Created once per fragment instance and attached to the RecyclerView again in each
    // onViewCreated.
    private val adapter: ModeSettingsAdapter = ModeSettingsAdapter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectSubscribe(viewModel, ModeSettingsViewState::items) { adapter.updateData(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_recycler, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().toolbar.withTitle(getString(R.string.mode_settings))
        requireView().toolbar.withLeftIcon(R.drawable.ic_left_48, true)
        // Only the left button is handled, and it navigates back; every other button type,
        // including null, is ignored.
        requireView().toolbar.setListener(object : SavantToolbar.OnToolbarItemClickedListener {
            override fun onToolbarItemClicked(view: View?, type: SavantToolbar.ButtonType?) {
                when (type) {
                    SavantToolbar.ButtonType.LEFT -> nav.goBack()
                    else -> Unit
                }
            }
        })

        requireView().recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().recyclerView.adapter = adapter
        // drawAfterLast also puts a divider below the final row.
        requireView().recyclerView.addItemDecoration(
            SimpleDividerItemDecoration(
                requireContext(),
                R.color.color01shade06,
                R.dimen.row00025,
                drawAfterLast = true
            )
        )
        // Applies the items present now through updateDataImmediate, without waiting for the next
        // value from the subscription.
        withState(viewModel) {
            adapter.updateDataImmediate(it.items)
        }
    }

    // DAY_LIGHT pushes the daylight room selection screen onto the navigation stack.
    override fun onModeClicked(item: ModeSettingsItem) {
        when (item) {
            ModeSettingsItem.DAY_LIGHT -> {
                nav.pushScreen(screen<DaylightRoomSelectionFragment>())
            }
        }
    }
}
