/*
 * Asks for a preset name in a dialog shown over the edit-preset screen and reads that screen's
 * view model for the current preset and the labels already in use. The text watcher and a
 * subscription to existingPresetLabels both run one check, which shows or hides the error and
 * enables Save only for a non-empty, unused name. When the dialog starts, the keyboard is forced
 * open. A button click closes the keyboard, dismisses the dialog and reports the choice and the
 * saveAsNew flag to the listener.
 */
package com.selrono.controlapp.settings.equalizer.editpreset

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.style.text.SavantFont
import com.selrono.style.text.SavantFontButton
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.parentViewModel
import com.evrino.mvi.withState

/** Implemented to allow users to enter a new preset name */
class NewPresetNameDialog : BaseDialogFragment<NewPresetNameDialog.Listener>(), View.OnClickListener {

    /**
     * Shared with the parent fragment, so the label list and current preset come from the screen
     * that opened this dialog.
     */
    private val viewModel: EQEditPresetViewModel by parentViewModel()
    private val arguments: NewPresetNameDialogArgs by args()

    companion object {
        /** Shows the dialog over [fragment], which hands it a [Listener] through getDialogListener. */
        fun show(fragment: BaseFragment, args: NewPresetNameDialogArgs): NewPresetNameDialog =
            fragment.pushDialog(NewPresetNameDialog::class.java, args)
    }

    /**
     * A callback interface used to notify the user name was entered
     */
    interface Listener {
        /**
         * A callback called when the user named a preset
         */
        fun dialogSaveClicked(newName: String, saveAsNew: Boolean)

        /**
         * A callback called when the user cancels the preset save
         */
        fun dialogCancelClicked() { }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reruns the check whenever the set of used labels changes, not only when the user types.
        viewModel.selectSubscribe(EQEditPresetViewState::existingPresetLabels) { checkPresetLabelAvailability() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_preset_name_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SavantFontButton>(R.id.saveButton).setOnClickListener(this)
        requireView().findViewById<SavantFontTextView>(R.id.cancelButton).setOnClickListener(this)

        requireView().findViewById<SavantFontTextView>(R.id.cancelButton).paintFlags = requireView()
                .findViewById<SavantFontTextView>(R.id.cancelButton).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        SavantFont.setTypeFaceFromType(
                requireView().findViewById<AppCompatEditText>(R.id.presetNameEditText),
                6
        )

        // Save starts disabled and is only turned on by checkPresetLabelAvailability.
        requireView().findViewById<SavantFontButton>(R.id.saveButton).isEnabled = false

        requireView().findViewById<AppCompatEditText>(R.id.presetNameEditText).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) { }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(label: CharSequence, start: Int, before: Int, count: Int) {
                // Each edit, including the setText prefill below, re-validates the name.
                checkPresetLabelAvailability()
            }
        })

        // Prefill the name edit text with the name of the current preset if the user wants to save an existing preset
        if (!arguments.saveAsNew) {
            // withState reads the state once here, so later changes to currentPreset do not update
            // the field.
            withState(viewModel) { state ->
                requireView().findViewById<AppCompatEditText>(R.id.presetNameEditText).setText(state.currentPreset.label)
            }
        }
    }

    /**
     * Shows the error message and enables saving depending on whether the entered name is non-empty and unused
     */
    private fun checkPresetLabelAvailability() {
        val editText = requireView().findViewById<AppCompatEditText>(R.id.presetNameEditText)
        // Surrounding spaces are dropped, so text of only spaces counts as empty and keeps Save
        // disabled.
        val label = editText.text.toString().trim()
        val nonEmptyLabel = label.isNotEmpty()
        withState(viewModel) { state ->
            val existingLabels = state.existingPresetLabels
            // The trimmed text is lowercased before the lookup, so " Rock " is checked as "rock"
            // and matches only if existingPresetLabels holds that exact lowercase form.
            val labelAvailable = !existingLabels.contains(label.toLowerCase())
            // The error shows only for a name already in use; an empty name hides it but still
            // leaves Save disabled at the assignment below.
            requireView().findViewById<SavantFontTextView>(R.id.errorMessageTextView).visibility = if (labelAvailable) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
            requireView().findViewById<SavantFontButton>(R.id.saveButton).isEnabled = nonEmptyLabel &&
                    labelAvailable
        }
    }

    override fun onStart() {
        super.onStart()
        // Focus goes to the name field before the keyboard is forced open, so typing lands there.
        requireView().findViewById<AppCompatEditText>(R.id.presetNameEditText).requestFocus()
        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)
    }

    /**
     * Both buttons share this handler: it hides the keyboard using the edit text's window token,
     * clears focus and dismisses, then picks the callback by the clicked view's id.
     */
    override fun onClick(v: View) {
        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                requireView().findViewById<AppCompatEditText>(R.id.presetNameEditText).windowToken, 0
        )
        requireView().findViewById<AppCompatEditText>(R.id.presetNameEditText).clearFocus()
        dismiss()
        when (v.id) {
            com.selrono.controlapp.pro.R.id.cancelButton -> {
                listener?.dialogCancelClicked()
            }
            com.selrono.controlapp.pro.R.id.saveButton -> {
                // The name is read from the field and sent together with the saveAsNew flag from
                // the dialog's arguments.
                listener?.dialogSaveClicked(requireView().findViewById<AppCompatEditText>(R.id.presetNameEditText).text.toString(), arguments.saveAsNew)
            }
        }
    }
}
