/*
 * Shows a dialog that offers to save the equalizer preset being edited, to create a new one, or to
 * cancel. Its title comes from the currentPreset of the view model obtained through
 * parentViewModel. Every button click first dismisses the dialog. It then tells the Listener
 * supplied by the showing fragment which button was pressed, if a listener is attached.
 */
package com.selrono.controlapp.settings.equalizer.editpreset

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.evrino.mvi.extensions.parentViewModel
import kotlinx.android.synthetic.main.fragment_save_preset_dialog.*

class SavePresetDialog : BaseDialogFragment<SavePresetDialog.Listener>(),
    View.OnClickListener {

    private val viewModel: EQEditPresetViewModel by parentViewModel()

    companion object {
        /** Shows the dialog over [fragment], which hands it a [Listener] through getDialogListener. */
        fun show(fragment: BaseFragment): SavePresetDialog = fragment.pushDialog(SavePresetDialog::class.java)
    }

    interface Listener {
        fun dialogSaveClicked()

        fun dialogCreateNewClicked()

        /**
         * The default body is empty, so implementers that don't care about cancel need not
         * override it.
         */
        fun dialogCancelClicked() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title is built from the save_preset string, with the current preset's label as its
        // format argument.
        selectSubscribe(viewModel, EQEditPresetViewState::currentPreset) {
            val titleText =
                resources.getString(R.string.save_preset, it.label)
            dialogTitleTextView.text = titleText
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_save_preset_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        saveButton.setOnClickListener(this)
        createNewButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
        // OR-ing keeps the button's existing paint flags and only adds underlining.
        cancelButton.paintFlags =
            cancelButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    override fun onClick(v: View) {
        // The dialog is dismissed before the branch runs, so listener callbacks happen after it is
        // closed. An id that matches none of the branches only dismisses.
        dismiss()
        when (v.id) {
            com.selrono.controlapp.pro.R.id.cancelButton -> {
                // With no listener attached, the click just closes the dialog.
                listener?.let {
                    it.dialogCancelClicked()
                }
            }
            com.selrono.controlapp.pro.R.id.createNewButton -> {
                listener?.let {
                    it.dialogCreateNewClicked()
                }
            }
            com.selrono.controlapp.pro.R.id.saveButton -> {
                listener?.let {
                    it.dialogSaveClicked()
                }
            }
        }
    }
}
