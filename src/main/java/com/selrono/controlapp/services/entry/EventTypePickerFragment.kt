/*
 * Lets the user pick any of four entry event types from a list and confirm with a done button.
 * Each row and the done button send their clicks to the presenter, which keeps the selection and
 * calls the update methods back to set each row's checked state. rootView is set once in
 * onCreateContentView. Every other method finds its views through it, so none of them may run
 * before the content view has been inflated.
 */
package com.selrono.controlapp.services.entry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selrono.controlapp.R
import com.selrono.controlapp.common.ToolbarFragment
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(EventTypePickerPresenter::class)
class EventTypePickerFragment : ToolbarFragment<EventTypePickerPresenter>() {

    private lateinit var rootView: View

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // rootView must be assigned before the two init calls below, because both look up their
        // views through it.
        rootView = inflater.inflate(R.layout.event_type_picker, container, false)
        initEventTypeControls()
        initPinnedButtonsLayout()

        return rootView
    }

    private fun initPinnedButtonsLayout() {
        // The done button is a ViewGroup that wraps a TextView whose id comes from the pro R
        // class. That is the same id the presenter matches as positive_button to return the
        // selection.
        rootView.findViewById<ViewGroup>(R.id.done_button).findViewById<TextView>(com.selrono.controlapp.pro.R.id.positive_button).apply {
            setText(R.string.done)
            setOnClickListener(presenter)
        }.also {
            rootView.findViewById<ViewGroup>(R.id.done_button).visibility = View.VISIBLE
        }
    }

    private fun initEventTypeControls() {
        rootView.findViewById<SelectableTextListItemView>(R.id.button_press).apply {
            // Each row's own compound button is disabled, so a tap reaches only the row's click
            // listener. The presenter then toggles the selection and sets the checked state.
            setCompoundButtonEnabled(false)
            setOnClickListener(presenter)
        }
        rootView.findViewById<SelectableTextListItemView>(R.id.motion).apply {
            setCompoundButtonEnabled(false)
            setOnClickListener(presenter)
        }
        rootView.findViewById<SelectableTextListItemView>(R.id.noise).apply {
            setCompoundButtonEnabled(false)
            setOnClickListener(presenter)
        }
        rootView.findViewById<SelectableTextListItemView>(R.id.tampering).apply {
            setCompoundButtonEnabled(false)
            setOnClickListener(presenter)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showLeftIcon(R.drawable.ic_left_48, true)
        // The presenter's alias is passed together with the video_history string to fill the
        // centre text.
        showCenterText(presenter.alias, getString(R.string.video_history), false)

        setSlideDownEnabled(false)
        // The toolbar is configured first and the base class runs afterwards.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Called by the presenter after a toggle or on create, with whether the event type id is in
     * its selection.
     */
    fun updateButtonPress(checked: Boolean) {
        rootView.findViewById<SelectableTextListItemView>(R.id.button_press).setChecked(checked)
    }

    fun updateMotion(checked: Boolean) {
        rootView.findViewById<SelectableTextListItemView>(R.id.motion).setChecked(checked)
    }

    fun updateNoise(checked: Boolean) {
        rootView.findViewById<SelectableTextListItemView>(R.id.noise).setChecked(checked)
    }

    fun updateTampering(checked: Boolean) {
        rootView.findViewById<SelectableTextListItemView>(R.id.tampering).setChecked(checked)
    }
}
