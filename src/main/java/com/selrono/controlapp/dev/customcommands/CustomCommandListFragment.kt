/*
 * Lists the custom commands for one room and sends the one the user taps. In onCreate it
 * subscribes to the view model's command map, takes the entry for the room in its arguments and
 * passes it to the adapter as items. A tap on an item comes back through onCommandClicked, which
 * forwards the request to sendCommand. The toolbar and recycler view are set up once the view
 * exists.
 */
package com.selrono.controlapp.dev.customcommands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.core.connection.SavantMessages
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.activityViewModel
import com.evrino.mvi.extensions.args
import kotlinx.android.synthetic.main.fragment_recycler.*

class CustomCommandListFragment : BaseFragment(), OnCommandClickListener {

    private val customCommandViewModel: CustomCommandViewModel by activityViewModel()

    private val commandArgs: CustomCommandArgs by args()

    // Created lazily once, so the subscription and the recycler view share the same adapter
    // instance.
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { CustomCommandAdapter(this, this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null room is looked up as a key as it stands. When the map has no entry for the room,
        // the adapter keeps its previous data instead of being cleared.
        selectSubscribe(customCommandViewModel, CustomCommandViewState::commandMap) { map ->
            map[commandArgs.room]?.let { commands ->
                adapter.updateData(commands.map { CustomCommandItem(it) })
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_recycler, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupRecyclerView()
    }

    override fun onCommandClicked(request: SavantMessages.ServiceRequest) {
        customCommandViewModel.sendCommand(request)
    }

    private fun setupToolbar() {
        // Shows a back arrow when the arguments ask for one, otherwise a down arrow; either way
        // the left button navigates back.
        val buttonRes = if (commandArgs.hasBackArrow) R.drawable.ic_left_48 else R.drawable.ic_action_bar_down_48

        toolbar.apply {
            withTitle(commandArgs.room ?: "")
            withSurTitle(R.string.custom_commands)
            withLeftIcon(buttonRes, true)
            setListener { _, type ->
                when(type) {
                    SavantToolbar.ButtonType.LEFT -> this@CustomCommandListFragment.nav.goBack()
                    else -> {}
                }
            }
        }

        // Makes the toolbar the drag handle for slider.
        slider.setDragView(toolbar)
    }

    private fun setupRecyclerView() {
        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        with(recyclerView) {
            this.layoutManager = manager
            this.adapter = this@CustomCommandListFragment.adapter
        }
    }
}
