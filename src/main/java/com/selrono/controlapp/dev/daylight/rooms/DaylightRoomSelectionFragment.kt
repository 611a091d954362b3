/*
 * Shows the daylight rooms held in the view model's state as a selectable list and forwards each
 * row toggle back to the view model. The rooms subscription set up in onCreate keeps the adapter
 * current, while onViewCreated fills it once straight away. The toolbar and the Done button go
 * back, and the toolbar's right button opens the first set point screen. The underlined learn-more
 * text opens an info dialog, whose link and preview actions are handled by the listener returned
 * from getDialogListener.
 */
package com.selrono.controlapp.dev.daylight.rooms

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.selrono.controlapp.R
import com.selrono.controlapp.application.AppUtils
import com.selrono.controlapp.dev.daylight.DaylightEditCurveViewModel
import com.selrono.controlapp.dev.daylight.SetPointTypeArgs
import com.selrono.controlapp.dev.daylight.info.DaylightCurveInfoDialogFragment
import com.selrono.controlapp.dev.daylight.model.DayLightRoom
import com.selrono.controlapp.dev.daylight.preview.DaylightPreviewFragment
import com.selrono.controlapp.dev.daylight.setpoints.DaylightSetPointFragment
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_daylight_room_selection.view.*

class DaylightRoomSelectionFragment : BaseFragment(), DaylightRoomSelectionAdapter.OnRoomSelectionListener {
    val viewModel: DaylightRoomSelectionViewModel by viewModel()
    // The adapter receives this fragment twice, once as its owner and once as its row listener,
    // and is built on first use because the onCreate subscription may reach it before any view
    // exists.
    private val roomsAdapter by lazy(LazyThreadSafetyMode.NONE) { DaylightRoomSelectionAdapter(this, this) }

    companion object {
        private const val EXTERNAL_USAI_LINK = "https://circadianrhythmlighting.com/"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the edit-curve finish key with autoFinish, so this screen follows the same
        // finish signal as the daylight edit flow.
        autoFinish.registerKey(DaylightEditCurveViewModel.DAYLIGHT_FINISH_KEY)

        // Fires only when the rooms property changes, so other state updates do not rebind the
        // list.
        viewModel.selectSubscribe(DayLightRoomSelectionViewState::rooms) {
            roomsAdapter.updateData(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_daylight_room_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A back stack of 0 or 1 entries counts as presented, which enables drag-to-dismiss and a
        // down icon. With 2 or more entries the screen counts as pushed, drag is off and a back
        // arrow is shown.
        val isPresented = requireActivity().supportFragmentManager.backStackEntryCount <= 1
        slider.setDragView(requireView().toolbar)
        slider.setDragEnabled(isPresented)

        requireView().toolbar.withLeftIcon(when (isPresented) {
            true -> R.drawable.ic_action_bar_down_48 // Presented
            else -> R.drawable.ic_left_48 // Pushed
        }, true)

        requireView().toolbar.setListener { _, type ->
            when(type) {
                SavantToolbar.ButtonType.LEFT -> nav.goBack()
                SavantToolbar.ButtonType.RIGHT -> nav.pushScreen(screen(DaylightSetPointFragment::class.java) {
                    // The set point flow always starts at the first entry of SET_POINT_ORDER.
                    setArguments(SetPointTypeArgs(DaylightEditCurveViewModel.SET_POINT_ORDER.first()))
                    setActivity(BaseFragmentSlidingActivity::class.java)
                })
                else -> {}
            }
        }

        requireView().pinnedButtonContainer.visibility = View.VISIBLE

        requireView().learnMoreText.paintFlags = requireView().learnMoreText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        requireView().learnMoreText.setOnClickListener {
            // Show the info dialog only if it is not already showing
            val tag = DaylightCurveInfoDialogFragment::class.java.simpleName
            // The dialog is looked up by its class's simple name, so repeated taps while it is
            // open do not stack copies.
            if (childFragmentManager.findFragmentByTag(tag) == null) {
                val dialog = Class.forName(DaylightCurveInfoDialogFragment::class.java.name).newInstance() as DaylightCurveInfoDialogFragment
                dialog.arguments = Bundle().apply { putParcelable("mvi:arg", null) }
                dialog.showNow(childFragmentManager, tag)
            }
        }

        requireView().positiveButton.text = getString(R.string.done)
        // Done behaves exactly like the toolbar's left button, and with the negative button hidden
        // it is the only pinned action.
        requireView().positiveButton.setOnClickListener { nav.goBack() }

        requireView().negativeButton.visibility = View.GONE

        requireView().roomsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = roomsAdapter
            // No divider is drawn after the last row.
            addItemDecoration(SimpleDividerItemDecoration(requireContext(), R.color.color01shade06, R.dimen.row00025, drawAfterLast = false))
        }

        // Set initial data
        roomsAdapter.updateDataImmediate(withState(viewModel) { it.rooms })
    }

    override fun toggleRoomSelection(room: DayLightRoom) {
        // The view model updates its state, and the rooms subscription then refreshes the adapter.
        viewModel.toggleRoom(room)
    }

    // Returns the same info-dialog listener whatever dialog is passed in.
    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any = object : DaylightCurveInfoDialogFragment.Listener {
        override fun dialogExternalLinkClicked() {
            AppUtils.openBrowser(context, EXTERNAL_USAI_LINK)
        }

        override fun dialogRunPreviewClicked() {
            nav.pushScreen(screen(DaylightPreviewFragment::class.java) {
                setActivity(BaseFragmentSlidingActivity::class.java)
            })
        }
    }
}
