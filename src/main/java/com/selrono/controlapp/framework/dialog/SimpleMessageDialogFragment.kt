/*
 * Shows a message dialog whose title, message, sub message and two button texts come from
 * SimpleMessageDialogArgs in the fragment arguments. A view whose text is null is hidden. Both
 * buttons go through onClick, which dismisses the dialog and then calls the matching Listener
 * method with the args' extras.
 */
package com.selrono.controlapp.framework.dialog

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selrono.controlapp.R
import com.evrino.mvi.MviArgs
import com.evrino.mvi.extensions.args

/**
 * A message with up to two buttons. The parent fragment gets the clicks through
 * getDialogListener, matched by the dialog's tag.
 */
open class SimpleMessageDialogFragment : BaseDialogFragment<SimpleMessageDialogFragment.Listener>(), View.OnClickListener {

    private val dialogArgs: SimpleMessageDialogArgs by args()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_simple_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindText(view.requireViewById(R.id.titleTextView), dialogArgs.title)
        bindText(view.requireViewById(R.id.messageTextView), dialogArgs.message)
        bindText(view.requireViewById(R.id.subMessageTextView), dialogArgs.subMessage)

        val positiveButton = view.requireViewById<TextView>(R.id.positiveButton)
        bindText(positiveButton, dialogArgs.positiveButtonText)
        positiveButton.setOnClickListener(this)

        val negativeButton = view.requireViewById<TextView>(R.id.negativeButton)
        bindText(negativeButton, dialogArgs.negativeButtonText)
        // The negative button is drawn underlined, and the paint flags it already has are kept.
        negativeButton.paintFlags = negativeButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        negativeButton.setOnClickListener(this)
    }

    /**
     * A null text sets the view to GONE, so it takes no space. Any non-null text, even an empty
     * one, makes it VISIBLE. Both branches set visibility, so the result does not depend on the
     * layout's starting state.
     */
    private fun bindText(view: TextView, text: String?) {
        if (text != null) {
            view.text = text
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        // The listener is read before dismissing, while the dialog is still attached to its parent.
        val listener = listener
        dismiss()
        // Only the two button ids are matched. Any other view using this click listener is
        // dismissed with no callback.
        when (v.id) {
            R.id.positiveButton -> listener?.dialogPositiveClicked(dialogArgs.extras)
            R.id.negativeButton -> listener?.dialogNegativeClicked(dialogArgs.extras)
        }
    }

    /**
     * Both methods default to empty bodies, so a listener overrides only the click it needs.
     * Extras are null when the args carry none.
     */
    interface Listener {
        fun dialogPositiveClicked(extras: MviArgs?) {}
        fun dialogNegativeClicked(extras: MviArgs?) {}
    }
}
