/*
 * Shows the touch-panel settings as a list and routes each tapped row to its screen or action.
 * Items from the view model are pushed into the adapter, and row taps come back through
 * onSettingsItemClicked, which dispatches on the item type. A row may launch an activity, push a
 * screen, rotate the panel or ask for confirmation. Factory reset and reboot dialogs are shown in
 * the child fragment manager under fixed tags, and getDialogListener maps those same tags back to
 * listeners, so a positive click runs the matching PanelConfiguration call.
 */
package com.selrono.controlapp.settings.devicesettings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentActivity
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.home.settings.HomeSettingsAdapter
import com.selrono.controlapp.home.settings.HomeSettingsItemType
import com.selrono.controlapp.home.settings.HomeSettingsSimpleListItem
import com.selrono.controlapp.home.settings.OnHomeSettingsListItemClicked
import com.selrono.controlapp.settings.devicesettings.proximity.ProximitySensorFragment
import com.selrono.controlapp.settings.entrysettings.EntrySettingsFragment
import com.selrono.controlapp.settings.interfacelock.InterfaceLockSettingsFragment
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.MviArgs
import com.evrino.mvi.extensions.viewModel
import kotlinx.android.synthetic.main.fragment_panel_settings.view.*

class PanelSettingsFragment : BaseFragment(), OnHomeSettingsListItemClicked {

    // These tags link each dialog to its action: the show functions use them when adding the
    // dialog, and getDialogListener matches on them to pick its listener.
    companion object {
        private const val FACTORY_RESET_DIALOG_TAG  = "factory_reset_dialog"
        private const val REBOOT_DIALOG_TAG         = "reboot_dialog"
    }

    private val viewModel: PanelSettingsViewModel by viewModel()

    // The adapter is built with the fragment itself, so it exists before onCreate subscribes to
    // it, even though the RecyclerView only appears later.
    private val adapter = HomeSettingsAdapter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribing in onCreate rather than onViewCreated means the adapter keeps receiving item
        // updates even while no view exists; any items that arrive early are shown once the
        // adapter is attached.
        selectSubscribe(viewModel, PanelSettingsViewState::items, adapter::updateData)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_panel_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        // The adapter is attached only now because the RecyclerView exists only once the layout is
        // inflated.
        requireView().touchPanelSettingsRecyclerView.adapter = adapter
        // With drawAfterLast set to false, no divider is drawn below the final row.
        requireView().touchPanelSettingsRecyclerView.addItemDecoration(
            SimpleDividerItemDecoration(requireContext(), R.color.color01shade06, R.dimen.row00025, drawAfterLast = false)
        )
    }

    override fun onSettingsItemClicked(item: HomeSettingsSimpleListItem) {

        // Any item type not listed here falls to the else branch, and tapping it does nothing.
        when(item.type) {

            HomeSettingsItemType.WAKEUP_SCREEN -> showWakeupScreenSettings()
            HomeSettingsItemType.BRIGHTNESS -> showBrightnessSettings()
            HomeSettingsItemType.SLEEP -> showSleepSettings()
            HomeSettingsItemType.PROXIMITY -> showProximitySettings()
            HomeSettingsItemType.ENTRY -> showEntrySettings()
            HomeSettingsItemType.INTERFACE_LOCK -> showInterfacelock()
            HomeSettingsItemType.ORIENTATION -> changeOrientation()
            HomeSettingsItemType.FACTORY_RESET -> showFactoryResetDialog()
            HomeSettingsItemType.REBOOT -> showRebootDialog()
            else -> {}
        }
    }

    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? {
        // A dialog whose tag matches neither constant gets null, meaning no listener.
        return when(dialog.tag) {
            FACTORY_RESET_DIALOG_TAG -> object : SimpleMessageDialogFragment.Listener {
                override fun dialogPositiveClicked(extras: MviArgs?) {
                    // The application context is passed because it is not tied to this fragment,
                    // which may go away as the reset runs.
                    PanelConfiguration.factoryReset(requireContext().applicationContext)
                }
            }
            REBOOT_DIALOG_TAG -> object : SimpleMessageDialogFragment.Listener {
                override fun dialogPositiveClicked(extras: MviArgs?) {
                    PanelConfiguration.reboot()
                }
            }
            else -> null
        }
    }

    // private functions

    private fun showWakeupScreenSettings(){

        val intent = Intent(requireContext(), DeviceSettingsActivity::class.java)
        // Wakeup, brightness and sleep all open the same activity; only the settings_id extra
        // differs.
        intent.putExtra("settings_id", HomeSettingsItemType.WAKEUP_SCREEN)
        startActivity(intent)

    }

    private fun showFactoryResetDialog() {
        val extras = SimpleMessageDialogArgs(
            title = getString(R.string.factory_reset),
            message = getString(R.string.panel_factory_reset_msg),
            positiveButtonText = getString(R.string.reset_panel_button),
            negativeButtonText = getString(R.string.cancel))
        // Only show the dialog if it is not already on screen
        val existing = childFragmentManager.findFragmentByTag(FACTORY_RESET_DIALOG_TAG) as SimpleMessageDialogFragment?
        if (existing == null) {
            // The dialog is created reflectively through its no-argument constructor, and its
            // settings go in through the arguments bundle.
            val dialog = Class.forName(SimpleMessageDialogFragment::class.java.name).newInstance() as SimpleMessageDialogFragment
            dialog.arguments = Bundle().apply { putParcelable("mvi:arg", extras) }
            // showNow adds the fragment at once, so a quick second tap finds the tag and shows no
            // second dialog.
            dialog.showNow(childFragmentManager, FACTORY_RESET_DIALOG_TAG)
        }
    }

    private fun showRebootDialog() {
        val extras = SimpleMessageDialogArgs(
            title = getString(R.string.reboot),
            message = getString(R.string.reboot_message),
            positiveButtonText = getString(R.string.reboot),
            negativeButtonText = getString(R.string.cancel))
        // Only show the dialog if it is not already on screen
        val existing = childFragmentManager.findFragmentByTag(REBOOT_DIALOG_TAG) as SimpleMessageDialogFragment?
        if (existing == null) {
            // This repeats the factory-reset pattern, differing only in its strings and its tag.
            val dialog = Class.forName(SimpleMessageDialogFragment::class.java.name).newInstance() as SimpleMessageDialogFragment
            dialog.arguments = Bundle().apply { putParcelable("mvi:arg", extras) }
            dialog.showNow(childFragmentManager, REBOOT_DIALOG_TAG)
        }
    }

    private fun showBrightnessSettings(){

        val intent = Intent(requireContext(), DeviceSettingsActivity::class.java)
        intent.putExtra("settings_id", HomeSettingsItemType.BRIGHTNESS)
        startActivity(intent)

    }

    private fun showSleepSettings(){

        val intent = Intent(requireContext(), DeviceSettingsActivity::class.java)
        intent.putExtra("settings_id", HomeSettingsItemType.SLEEP)
        startActivity(intent)

    }

    private fun showProximitySettings() {
        // Proximity and entry settings each open in a new BaseFragmentActivity hosting the
        // fragment.
        screen(ProximitySensorFragment::class.java) {
            setActivity(BaseFragmentActivity::class.java)
        }.startActivity(requireContext())
    }

    private fun showEntrySettings() {
        screen(EntrySettingsFragment::class.java) {
            setActivity(BaseFragmentActivity::class.java)
        }.startActivity(requireContext())
    }

    private fun showInterfacelock() {
        // Unlike proximity and entry, interface lock is pushed onto the current nav stack rather
        // than started as a new activity.
        nav.pushScreen(screen(InterfaceLockSettingsFragment::class.java) {
            setActivity(BaseFragmentActivity::class.java)
        })

    }

    private fun changeOrientation(){

        // The value returned by switchToNextOrientation is applied to the activity, which may then
        // be recreated for the new orientation.
        requireActivity().requestedOrientation =
            PanelConfiguration.switchToNextOrientation()

    }

    private fun setupToolbar() {
        requireView().toolbar.apply {
            withTitle(R.string.touch_panel_settings)
            withLeftIcon(R.drawable.ic_left_48, true)
            // Only the left button is handled; taps of any other button type are ignored.
            setListener { _, type ->
                if (type == SavantToolbar.ButtonType.LEFT) {
                    // The left arrow leaves this screen through the navigator rather than by
                    // finishing the activity directly.
                    nav.goBack()
                }
            }
        }
    }
}
