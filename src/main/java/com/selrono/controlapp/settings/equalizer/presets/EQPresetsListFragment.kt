/*
 * Lists equalizer presets and lets the user select one to apply, open one in the edit screen, add
 * a new one, or delete one after confirming. State flows in from the view model: the subscriptions
 * set up in onCreate refresh the adapter, the toolbar's add icon, the progress bar and the apply
 * button. User actions flow out through adapter callbacks and buttons, which either call the view
 * model or push screens through nav. Deleting takes two steps: a message dialog carries the preset
 * id in its extras, and the listener from getDialogListener passes that id to
 * viewModel.deletePreset.
 */
package com.selrono.controlapp.settings.equalizer.presets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.settings.equalizer.editpreset.EQEditPresetArgs
import com.selrono.controlapp.settings.equalizer.editpreset.EQEditPresetFragment
import com.selrono.controlapp.settings.equalizer.model.EqualizerPreset
import com.selrono.controlapp.settings.equalizer.rooms.EQApplyPresetSelectRoomFragment
import com.selrono.controlapp.settings.equalizer.rooms.EQRoomPresetArg
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.MviArgs
import com.evrino.mvi.Success
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_recycler.view.*

class EQPresetsListFragment : BaseFragment(), OnEqualizerClickListener {

    private val viewModel: EQPresetsListViewModel by viewModel()

    // Built on first use with no locking, so it must only be touched from the main thread; this
    // fragment serves as the adapter's click listener, and the adapter also gets the view model.
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        EQPresetsListAdapter(this, viewModel, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The add icon is enabled only while presets is Success, and the list updates only then.
        // The progress bar follows preset.complete, which is checked apart from the Success test.
        selectSubscribe(viewModel, EQPresetsListViewState::presets) { preset ->
            val complete = preset is Success
            if (complete)
                adapter.updateData(preset())

            requireView().findViewById<SavantToolbar>(R.id.toolbar).rightIcon.isEnabled = complete
            if (preset.complete) requireView().progressBar.hide() else requireView().progressBar.show()
        }

        selectSubscribe(viewModel, EQPresetsListViewState::selectedPreset) {
            // The apply button is enabled only while a preset is selected; applyPresetClicked also
            // does nothing when the selection is null.
            requireView().positiveButton.isEnabled = it != null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_recycler, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupButtons()

        view.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view.recyclerView.adapter = adapter
        view.recyclerView.addItemDecoration(SimpleDividerItemDecoration(requireContext(), R.color.color01shade06, R.dimen.row00025, 0, true))

        // When the view is rebuilt, this fills the new adapter at once from the current state
        // through updateDataImmediate, without waiting for the next subscription callback.
        withState(viewModel) {
            if (it.presets is Success)
                adapter.updateDataImmediate(it.presets())
        }
    }

    private fun setupToolbar() {
        requireView().findViewById<SavantToolbar>(R.id.toolbar).apply {
            withTitle(R.string.eq_preset)
            withLeftIcon(R.drawable.ic_left_48, true)
            withRightIcon(R.drawable.ic_plus_48, true)

            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View?, type: SavantToolbar.ButtonType?) {
                    when (type) {
                        SavantToolbar.ButtonType.RIGHT -> addPresetClicked()
                        SavantToolbar.ButtonType.LEFT -> nav.goBack()
                        else -> {}
                    }
                }
            })
        }
    }

    override fun onDeleteClicked(presetId: Int, title: String) {
        val args = SimpleMessageDialogArgs(
            title = getString(R.string.delete_preset, title),
            message = getString(R.string.delete_preset_message),
            positiveButtonText = getString(R.string.delete),
            negativeButtonText = getString(R.string.cancel),
            extras = DeletePresetDialogArgs(presetId)
        )

        // Only show the dialog if one isn't already showing
        val tag = SimpleMessageDialogFragment::class.java.simpleName
        // The tag lookup means a second tap while the dialog is open does nothing, rather than
        // stacking a second dialog.
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            val dialog = Class.forName(SimpleMessageDialogFragment::class.java.name).newInstance() as SimpleMessageDialogFragment
            dialog.arguments = Bundle().apply { putParcelable("mvi:arg", args) }
            // showNow commits the transaction synchronously, so the tag check above finds the
            // dialog on the very next tap.
            dialog.showNow(childFragmentManager, tag)
        }
    }

    private fun setupButtons() {
        requireView().pinnedButtonContainer.isVisible = true

        requireView().positiveButton.text = getString(R.string.apply_preset)
        requireView().negativeButton.isVisible = false

        requireView().positiveButton.setOnClickListener {
            applyPresetClicked()
        }
    }

    // Every SimpleMessageDialogFragment child gets the delete listener; other dialogs get no
    // listener.
    override fun getDialogListener(dialog: BaseDialogFragment<*>) = when (dialog) {
        is SimpleMessageDialogFragment -> deletePresetDialogListener
        else -> null
    }

    private val deletePresetDialogListener = object : SimpleMessageDialogFragment.Listener {
        override fun dialogPositiveClicked(extras: MviArgs?) {
            // The type check on extras means a positive click deletes something only when the
            // dialog was opened by onDeleteClicked.
            if (extras is DeletePresetDialogArgs) viewModel.deletePreset(extras.presetId)
        }
    }

    override fun onShowClicked(preset: EqualizerPreset) {
        nav.pushScreen(screen(EQEditPresetFragment::class.java) {
            setArguments(EQEditPresetArgs(preset))
        })
    }

    private fun addPresetClicked() {
        nav.pushScreen(screen(EQEditPresetFragment::class.java) {
            // The view model creates the new preset first, and it then opens in the same edit
            // screen that onShowClicked uses for existing presets.
            setArguments(EQEditPresetArgs(viewModel.createNewPreset()))
        })
    }

    private fun applyPresetClicked() {
        // Only the preset's id and label go to the room screen, not the whole preset.
        withState(viewModel) {
            it.selectedPreset?.let { preset ->
                nav.pushScreen(screen(EQApplyPresetSelectRoomFragment::class.java) {
                    setArguments(EQRoomPresetArg(preset.id, preset.label))
                })
            }
        }
    }

    // Parcelize lets these args travel inside the dialog's Bundle as part of
    // SimpleMessageDialogArgs.extras.
    @Parcelize
    data class DeletePresetDialogArgs(
        val presetId: Int
    ) : MviArgs
}
