/*
 * Shows a screen for editing an equalizer preset's bands and label, and turns the view model's
 * state and the user's actions into saves, reverts and navigation. Subscriptions set up in
 * onCreate feed the current preset's bands to the band adapter and its label to the name field,
 * and switch the save and reset buttons on or off. Saving branches. A new preset is saved directly
 * if its label is available, and otherwise a name dialog opens. An existing preset goes through
 * SavePresetDialog, whose listener renames it, asks for another name or creates a new preset. The
 * toolbar, the cancel button and system back each call revertChanges before leaving.
 */
package com.selrono.controlapp.settings.equalizer.editpreset

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat

import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_edit_eq_preset.*

class EQEditPresetFragment : BaseFragment() {
    private val viewModel: EQEditPresetViewModel by viewModel()

    // Built on first access without synchronization, so it must only be touched from the main
    // thread.
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { EQPresetBandAdapter(this, viewModel) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup Mvi subscriptions
        selectSubscribe(viewModel, EQEditPresetViewState::currentPreset) { preset ->
            adapter.updateData(preset.bands)
            editPresetName.setText(preset.label)
        }
        selectSubscribe(viewModel, EQEditPresetViewState::isSaveEnabled) { enabled ->
            positiveButton.isEnabled = enabled
        }
        // INVISIBLE rather than GONE keeps the reset button's space in the layout, so the views
        // around it do not shift when it toggles.
        selectSubscribe(viewModel, EQEditPresetViewState::isResetEnabled) { enabled ->
            resetButton.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_eq_preset, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupButtons()
        setupEditText()

        frequencyList.adapter = adapter
    }

    private fun setupToolbar() {
        toolbar.apply {
            withLeftIcon(R.drawable.ic_left_48, true)
            withTitle(R.string.equalizer)
        }
        // Both listener arguments are ignored, so any toolbar callback discards unsaved edits and
        // leaves.
        toolbar.setListener { _, _ ->
            viewModel.revertChanges()
            nav.goBack()
        }
    }

    private fun setupButtons() {
        pinnedButtonContainer.visibility = View.VISIBLE

        positiveButton.apply {
            text = getString(R.string.save)
        }
        positiveButton.setOnClickListener {
            saveClicked()
        }

        negativeButton.apply {
            text = getString(R.string.cancel)
        }
        negativeButton.setOnClickListener {
            viewModel.revertChanges()
            nav.goBack()
        }

        resetButton.setOnClickListener {
            viewModel.resetToOriginal()
        }
    }

    private fun setupEditText() {
        // Default presets get a read-only label with a transparent background and no edit icon.
        // None of the editing listeners are attached, so they cannot be renamed here.
        if (viewModel.initialPreset.isDefault) {
            editPresetName.apply {
                isEnabled = false
                isFocusable = false
                background = ContextCompat.getDrawable(requireContext(), R.drawable.transparent)
            }
            editIcon.visibility = View.GONE
        } else {
            editIcon.setOnClickListener {
                // Posting defers the focus and keyboard request until the field's queued work has
                // run.
                editPresetName.post {
                    editPresetName.requestFocus()
                    (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
                            InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY
                    )
                }
            }
            editPresetName.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    exitEditMode()
                }
                // Returning false leaves the action unconsumed, so the default IME handling still
                // runs after editing ends.
                false
            }
            // Losing focus and the back key, like the IME done/next actions, all end editing
            // through exitEditMode.
            editPresetName.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) exitEditMode() }
            editPresetName.setOnEditTextBackListener { exitEditMode() }
        }
    }

    private fun saveClicked() {
        // New presets skip the save dialog and go straight to the label-availability check.
        if (viewModel.isNewPreset) {
            saveNewPreset()
        } else {
            SavePresetDialog.show(this)
        }
    }

    private fun showNewPresetNameDialog(saveAsNew: Boolean) {
        val args = NewPresetNameDialogArgs(saveAsNew)
        NewPresetNameDialog.show(this, args).apply {
            // Not cancelable, so the dialog must be answered through its buttons.
            isCancelable = false
        }
    }

    private fun exitEditMode() {
        val manager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(editPresetName.windowToken, 0)
        editPresetName.clearFocus()

        // Trimming makes whitespace-only input count as blank, and "  Rock " is stored as "Rock".
        val currentText = editPresetName.text.toString().trim()

        // If the label is empty when we leave edit mode, then we want to fallback to what the preset's label was prior to editing
        if (currentText.isBlank()) {
            // A blank entry restores the label from the current state instead of sending an empty
            // label to the view model.
            val currentPresetLabel = withState(viewModel) { it.currentPreset.label }
            editPresetName.setText(currentPresetLabel)
        } else {
            viewModel.updatePresetLabel(currentText)
        }
    }

    private val savePresetDialogListener = object : SavePresetDialog.Listener {
        override fun dialogSaveClicked() {
            // An unchanged label means there is nothing to rename, so the screen leaves without
            // calling savePresetLabel.
            if (viewModel.isLabelModified()) {
                if (viewModel.isLabelAvailable()) {
                    savePresetLabel()
                } else {
                    // The label is taken, so the user picks another. saveAsNew false makes the
                    // chosen name go to this preset rather than a new one.
                    showNewPresetNameDialog(false)
                }
            } else {
                nav.goBack()
            }
        }

        override fun dialogCreateNewClicked() {
            saveNewPreset()
        }
    }

    private val newPresetNameDialogListener = object : NewPresetNameDialog.Listener {
        override fun dialogSaveClicked(newName: String, saveAsNew: Boolean) {
            // The label is updated first so the save that follows uses newName.
            viewModel.updatePresetLabel(newName)
            if (saveAsNew) {
                saveNewPreset()
            } else {
                savePresetLabel()
            }
        }
    }

    private fun saveNewPreset() {
        if (viewModel.isLabelAvailable()) {
            viewModel.saveNewPreset()
            nav.goBack()
        } else {
            // The name dialog calls back into saveNewPreset after updating the label. Each
            // unavailable name reopens it until an available one is entered.
            showNewPresetNameDialog(true)
        }
    }

    private fun savePresetLabel() {
        viewModel.savePresetLabel()
        nav.goBack()
    }

    // Dialogs get their listener through this lookup. Any other dialog gets null.
    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? = when (dialog) {
        is SavePresetDialog -> savePresetDialogListener
        is NewPresetNameDialog -> newPresetNameDialogListener
        else -> null
    }

    override fun onBackPressed(): Boolean {
        viewModel.revertChanges()
        // Returning false leaves the back press unconsumed. Edits are reverted, but the navigation
        // itself is left to the caller.
        return false
    }
}
