/*
 * Shows a filterable list of security sensors driven by SecurityStatusViewModel state, and sends
 * the user's filter choices back to the view model. Subscriptions set up in onCreate keep the room
 * label, the system label and the adapter in step with the selected room, the selected system and
 * the item list. onViewCreated sets up the list, fills it once from the current state and attaches
 * the click handlers. Room and system choices come from bottom sheets whose first entry stands for
 * "all" and maps to a null filter. A positive click on a message dialog that carries
 * SecurityStatusArgs applies a bypass change through the view model.
 */
package com.selrono.controlapp.dev.security.status

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.dev.security.model.SensorSummary
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.bottomsheet.TypedSimpleListBottomSheetDialog
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.MviArgs
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState

class SecurityStatusFragment : BaseFragment(), OnSecurityStatusClickListener {

    private val viewModel: SecurityStatusViewModel by viewModel()

    /**
     * Created with the fragment rather than with its view, so the same adapter is reattached each
     * time the view is recreated; the fragment acts as both its host and its click listener.
     */
    private val adapter = SecurityStatusAdapter(fragment = this, listener = this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback dereferences view!!, so it must only run while the view exists; a null room
        // means no room filter and shows the "all" label.
        viewModel.selectSubscribe(SecurityStatusViewState::selectedRoom) {
            view!!.findViewById<TextView>(R.id.roomFilterTextView).text = it?.name ?: getString(R.string.all)
        }

        viewModel.selectSubscribe(SecurityStatusViewState::selectedSystem) {
            view!!.findViewById<TextView>(R.id.systemFilterTextView).text = it?.alias ?: getString(R.string.all)
        }

        // Each new items list is handed straight to the adapter through updateData.
        viewModel.selectSubscribe(SecurityStatusViewState::items, adapter::updateData)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_security_status2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@SecurityStatusFragment.context, RecyclerView.VERTICAL, false)
            adapter = this@SecurityStatusFragment.adapter
            addItemDecoration(SimpleDividerItemDecoration(requireContext(), R.color.color01shade06, R.dimen.row00025))
        }

        // Reads the current state synchronously and loads it with updateDataImmediate, so a
        // recreated list shows the existing items straight away.
        withState(viewModel) {
            adapter.updateDataImmediate(it.items)
        }

        this.view!!.findViewById<TextView>(R.id.systemFilterTextView).setOnClickListener {
            showSystemsMenu()
        }

        this.view!!.findViewById<TextView>(R.id.roomFilterTextView).setOnClickListener {
            showRoomsMenu()
        }

        // Tapping the container clears the summary filter (null means every summary); each label
        // below applies one SensorSummary value.
        this.view!!.findViewById<ConstraintLayout>(R.id.allFilterContainer).setOnClickListener {
            viewModel.setSummaryFilter(null)
        }

        this.view!!.findViewById<TextView>(R.id.readyTextView).setOnClickListener {
            viewModel.setSummaryFilter(SensorSummary.READY)
        }

        this.view!!.findViewById<TextView>(R.id.troubleTextView).setOnClickListener {
            viewModel.setSummaryFilter(SensorSummary.TROUBLE)
        }

        this.view!!.findViewById<TextView>(R.id.criticalTextView).setOnClickListener {
            viewModel.setSummaryFilter(SensorSummary.CRITICAL)
        }

        this.view!!.findViewById<TextView>(R.id.unknownTextView).setOnClickListener {
            viewModel.setSummaryFilter(SensorSummary.UNKNOWN)
        }
    }

    override fun onSecurityStatusClicked(item: SecuritySensorListItem) {

    }

    private fun setupToolbar() {
        view!!.findViewById<SavantToolbar>(R.id.toolbar).apply {
            withSurTitle(R.string.security)
            withTitle(R.string.status)
            withLeftIcon(R.drawable.ic_action_bar_down_48, true)
            setListener { _, type ->
                when (type) {
                    // Tab-level navigation gets the first chance to go back; nav.goBack() runs
                    // only when tabNav.goBack() returns false. Other buttons are ignored.
                    SavantToolbar.ButtonType.LEFT -> { if (!tabNav.goBack()) nav.goBack() }
                    else -> {}
                }
            }
        }
        // The toolbar is hidden in landscape and shown otherwise.
        view!!.findViewById<SavantToolbar>(R.id.toolbar).visibility = if (Control.isLandscape()) View.GONE else View.VISIBLE
    }

    private fun showSystemsMenu() {
        // The choices are a snapshot of state taken when the sheet opens: index 0 is a Service
        // whose alias is the "all" string, followed by state.systems. With systems [A, B] the
        // sheet lists All, A, B; index 0 clears the filter and index 2 filters on B.
        TypedSimpleListBottomSheetDialog(
                requireContext(),
                withState(viewModel) { state ->
                    listOf( Service().apply { alias = getString(R.string.all) }) +
                            state.systems
                },
                { it.alias },
                { index, system ->
                    viewModel.setSystemFilter( if (index == 0) null else system )
                }
        ).show()
    }

    private fun showRoomsMenu() {
        // Same layout as the systems sheet: index 0 is a Room named with the "all" string and
        // selecting it clears the room filter.
        TypedSimpleListBottomSheetDialog(
                requireContext(),
                withState(viewModel) { state ->
                    listOf( Room(getString(R.string.all)) ) + state.rooms
                },
                { it.name },
                { index, room ->
                    viewModel.setRoomFilter( if (index == 0) null else room )
                }
        ).show()
    }

    override fun onTabSelected() {
        // While this tab is selected, the toolbar serves as the slider's drag handle.
        slider.setDragView( view!!.findViewById<SavantToolbar>(R.id.toolbar) )
        slider.setDragEnabled(true)
    }

    override fun onTabReselected() {
        view!!.findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
    }

    /**
     * Travels as dialog extras so the chosen entity and bypass flag reach the positive-click
     * handler.
     */
    data class SecurityStatusArgs(val securityEntity: SavantEntities.SecurityEntity, val bypassOn: Boolean): MviArgs, Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The entity is written first and the flag second, as 1 or 0; createFromParcel reads
            // them in this same order.
            parcel.writeParcelable(securityEntity, flags)
            parcel.writeInt(if(bypassOn) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SecurityStatusArgs>  {
            override fun createFromParcel(parcel: Parcel): SecurityStatusArgs {
                val securityEntity: SavantEntities.SecurityEntity? = parcel.readParcelable(SecurityStatusArgs::class.java.classLoader)
                // Any nonzero int reads as true; a null entity read from the parcel makes the !!
                // below throw.
                val bypassed = parcel.readInt() != 0
                return SecurityStatusArgs(securityEntity!!, bypassOn = bypassed)
            }

            override fun newArray(size: Int): Array<SecurityStatusArgs?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Every dialog gets a fresh listener; the negative click keeps the default behaviour, and the
     * positive click acts only when its extras are SecurityStatusArgs.
     */
    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? {
        return object: SimpleMessageDialogFragment.Listener {
            override fun dialogNegativeClicked(args: MviArgs?) {
                super.dialogNegativeClicked(args)
            }

            override fun dialogPositiveClicked(extras: MviArgs?) {
                if (extras is SecurityStatusArgs) {
                    viewModel.setBypassState(extras.securityEntity, extras.bypassOn)
                }
            }
        }
    }
}
