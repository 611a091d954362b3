/*
 * Shows the energy modes as a card list driven by an MVI view model, with the loading flag and the
 * item list each pushed to the views through separate state subscriptions. Tapping a mode opens a
 * yes/cancel confirmation dialog whose extras carry the chosen mode. Only when that dialog reports
 * its positive button does the fragment ask the view model to switch mode. Editing a mode's
 * behavior pushes a separate screen, and the toolbar navigates back.
 */
package com.selrono.controlapp.dev.energy.mode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.mode.behavior.EnergyModeBehaviorFragment
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.MviArgs
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_energy_mode.*

class EnergyModeSelectionFragment : BaseFragment(), OnEnergyModeItemClickListener {
  private val viewModel: EnergyModeSelectionViewModel by viewModel()

  private val adapter = EnergyModeSelectionAdapter(this, this)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Runs when the loading field of the state changes and toggles the progress bar to match.
    viewModel.selectSubscribe(EnergyModeSelectionViewState::loading) {
      progressBar.isLoading = it
    }

    viewModel.selectSubscribe(EnergyModeSelectionViewState::items) {
      // On the first load show the list at once and scroll to the active mode.
      if (adapter.itemCount == 0) {
        adapter.updateDataImmediate(it)
        // Position of the first item flagged active, e.g. 2 when the third mode in the list is the
        // active one.
        val index = it.indexOfFirst { item -> item.isActive }
        cardRecyclerView.scrollToPosition(index)
      } else {
        // Later lists keep the user's current scroll position, since no scroll is requested here.
        adapter.updateData(it)
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_energy_mode, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupToolbar()
    slider.setDragEnabled(false)
    background.disableHomeImage()
    background.imageView.setImageResource(R.drawable.energy_background)

    // Fills the adapter from the current state before it is attached, so a recreated view shows
    // the known items straight away.
    withState(viewModel) {
      adapter.updateDataImmediate(it.items)
    }

    cardRecyclerView.adapter = adapter
  }

  override fun onModeClicked(item: EnergyModeListItem) {
    val args = SimpleMessageDialogArgs(
        title = getString(R.string.change_energy_mode),
        message = getString(R.string.change_energy_mode_confirmation),
        positiveButtonText = getString(R.string.yes),
        negativeButtonText = getString(R.string.cancel),
        extras = EnergyModeChangeConfirmArgs(item.energyMode)
    )
    // The class's simple name is the tag used both to show the dialog and to look it up in the
    // duplicate check below.
    val tag = SimpleMessageDialogFragment::class.java.simpleName
    // Only show the confirmation if it isn't already showing.
    if (childFragmentManager.findFragmentByTag(tag) == null) {
      val dialog = Class.forName(SimpleMessageDialogFragment::class.java.name).newInstance() as SimpleMessageDialogFragment
      // The dialog args, including the chosen mode in extras, travel in the fragment arguments so
      // they survive the dialog being recreated.
      dialog.arguments = Bundle().apply { putParcelable("mvi:arg", args) }
      // showNow commits at once, so the tag is already findable if the user taps another mode
      // immediately.
      dialog.showNow(childFragmentManager, tag)
    }
  }

  override fun onEditBehaviorClicked(item: EnergyModeListItem) {
    withState(viewModel) {
      nav.pushScreen(screen(EnergyModeBehaviorFragment::class.java) {
        activity = BaseFragmentSlidingActivity::class.java
      })
    }
  }

  // Supplies the listener for dialogs shown by this fragment; extras of any other type, and the
  // cancel button, leave the mode unchanged.
  override fun getDialogListener(dialog: BaseDialogFragment<*>) = object : SimpleMessageDialogFragment.Listener {
    override fun dialogPositiveClicked(extras: MviArgs?) {
      if(extras is EnergyModeChangeConfirmArgs){
        viewModel.setEnergyMode(extras.energyMode)
      }
    }
  }

  private fun setupToolbar() {
    toolbar.apply {
      withLeftIcon(R.drawable.ic_left_48, true)
      withTitle(R.string.modes)
      withSurTitle(R.string.energy)
      setListener(object: SavantToolbar.OnToolbarItemClickedListener {
        override fun onToolbarItemClicked(viewId: View, type: SavantToolbar.ButtonType) {
          // The button type is not checked, so any toolbar item navigates back.
          nav.goBack()
        }
      })
    }
  }
}
