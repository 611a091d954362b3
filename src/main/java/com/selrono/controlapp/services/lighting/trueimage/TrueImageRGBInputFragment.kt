/*
 * Provides an editor for four channel values (R, G, B, W) that is driven by an on-screen 3×4
 * number pad instead of the system keyboard. onCreateContentView builds the pad from
 * generateNumberButtons, finds the four EditTexts and their up/down arrows, suppresses the soft
 * keyboard and installs the listeners. A pad tap goes through onItemClick to updateCurrentValue,
 * which edits whichever field has focus. Every text change, whether typed or set in code, runs a
 * TextWatcher that replaces empty, unparseable or over-range text and strips leading zeros. After
 * each pad or arrow edit, the presenter receives all four parsed values through onColorChanged.
 */
package com.selrono.controlapp.services.lighting.trueimage

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton

import com.selrono.controlapp.R
import com.selrono.controlapp.common.ToolbarFragment
import com.selrono.controlapp.services.requests.Request
import com.selrono.controlapp.view.numberpad.ControlButtonsGridView
import com.selrono.elements.presenters.ToolbarFragmentPresenter

import nucleus5.factory.RequiresPresenter

/**
 * The fragment calls onInteractionStarted, onInteractionStopped and onColorChanged on the
 * presenter named here. The fragment is also the click listener for the number pad grid.
 */
@RequiresPresenter(TrueImageRGBInputPresenter::class)
open class TrueImageRGBInputFragment : ToolbarFragment<TrueImageRGBInputPresenter>(), AdapterView.OnItemClickListener {

    /**
     * BUTTON_ONE to BUTTON_TWELVE are the 1-based slots of the pad built by generateNumberButtons.
     * For slots one to nine, the slot number is also the digit that the button enters.
     */
    companion object {
        const val BUTTON_ONE = 1
        const val BUTTON_TWO = 2
        const val BUTTON_THREE = 3
        const val BUTTON_FOUR = 4
        const val BUTTON_FIVE = 5
        const val BUTTON_SIX = 6
        const val BUTTON_SEVEN = 7
        const val BUTTON_EIGHT = 8
        const val BUTTON_NINE = 9
        const val BUTTON_TEN = 10
        const val BUTTON_ELEVEN = 11
        const val BUTTON_TWELVE = 12

        /**
         * Inclusive bounds used by the arrow buttons, plus the upper limit enforced in
         * updateTextForValidEntry.
         */
        const val CHANNEL_MAX = 255
        const val CHANNEL_MIN = 0
    }

    /**
     * Assigned in onCreateContentView. onItemClick looks pad items up by grid position through it.
     */
    private var rgbButtonsGridAdapter: TrueImageRGBGridAdapter? = null
    /**
     * These four fields are assigned in onCreateContentView. Every use goes through a safe call,
     * so calls made before then do nothing.
     */
    private var rEditText: EditText? = null
    private var gEditText: EditText? = null
    private var bEditText: EditText? = null
    private var wEditText: EditText? = null

    /**
     * lateinit, so setArrowListeners must run after these are assigned in onCreateContentView, or
     * it throws.
     */
    private lateinit var rChannelUp: ImageButton
    private lateinit var rChannelDown: ImageButton
    private lateinit var gChannelUp: ImageButton
    private lateinit var gChannelDown: ImageButton
    private lateinit var bChannelUp: ImageButton
    private lateinit var bChannelDown: ImageButton
    private lateinit var wChannelUp: ImageButton
    private lateinit var wChannelDown: ImageButton

    /**
     * Hands the tapped item's request string to updateCurrentValue. The blank slot, or any item
     * without a request, produces null, which updateCurrentValue ignores.
     */
    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        val item = rgbButtonsGridAdapter?.getItem(position)
        updateCurrentValue(item?.request)
    }

    /**
     * Inflates the layout, builds the pad, binds the fields and arrows, turns off the soft
     * keyboard, and only then attaches the listeners that depend on those references.
     */
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_rgbw_input, container, false)
        val grid = view.findViewById<ControlButtonsGridView>(R.id.rgb_input_control_group)
        // Three columns and at most four rows give the 12 slots that generateNumberButtons fills:
        // 1–9, a blank slot, 0, and backspace.
        grid.setNumColumns(3)
        grid.maxRowInView = 4

        rgbButtonsGridAdapter = TrueImageRGBGridAdapter(activity?.applicationContext, grid)
        rgbButtonsGridAdapter?.setCommands(generateNumberButtons())

        grid.adapter = rgbButtonsGridAdapter
        grid.onItemClickListener = this

        rEditText = view.findViewById(R.id.r_control_value)
        gEditText = view.findViewById(R.id.g_control_value)
        bEditText = view.findViewById(R.id.b_control_value)
        wEditText = view.findViewById(R.id.w_control_value)

        rChannelUp = view.findViewById(R.id.r_channel_up)
        rChannelDown = view.findViewById(R.id.r_channel_down)
        gChannelUp = view.findViewById(R.id.g_channel_up)
        gChannelDown = view.findViewById(R.id.g_channel_down)
        bChannelUp = view.findViewById(R.id.b_channel_up)
        bChannelDown = view.findViewById(R.id.b_channel_down)
        wChannelUp = view.findViewById(R.id.w_channel_up)
        wChannelDown = view.findViewById(R.id.w_channel_down)

        // Input comes only from the pad, so the system keyboard is kept hidden while the fields
        // can still take focus and show a cursor.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // From Lollipop on, showSoftInputOnFocus lets a field focus without opening the keyboard.
        // Older versions instead mark the input as having no keys and keep the text selectable, so
        // selection still works.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rEditText?.showSoftInputOnFocus = false
            gEditText?.showSoftInputOnFocus = false
            bEditText?.showSoftInputOnFocus = false
            wEditText?.showSoftInputOnFocus = false
        } else {
            rEditText?.setRawInputType(Configuration.KEYBOARD_NOKEYS)
            rEditText?.setTextIsSelectable(true)

            gEditText?.setRawInputType(Configuration.KEYBOARD_NOKEYS)
            gEditText?.setTextIsSelectable(true)

            bEditText?.setRawInputType(Configuration.KEYBOARD_NOKEYS)
            bEditText?.setTextIsSelectable(true)

            wEditText?.setRawInputType(Configuration.KEYBOARD_NOKEYS)
            wEditText?.setTextIsSelectable(true)
        }

        // Must follow the findViewById calls above. Text listeners need the EditTexts, and the
        // arrow listeners need the lateinit buttons.
        setUpTextListeners()
        setArrowListeners()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets up the toolbar's right icon with its size, margins and background. This is skipped
        // entirely if the fragment has no context.
        context?.resources?.let { res ->
            showToolbarIcon(ToolbarFragmentPresenter.RIGHT_ICON)
            setToolbarIconMinHeight(ToolbarFragmentPresenter.RIGHT_ICON, res.getDimensionPixelSize(R.dimen.row05))
            setToolbarIconMinWidth(ToolbarFragmentPresenter.RIGHT_ICON, res.getDimensionPixelSize(R.dimen.row05))
            setToolbarIconMargins(ToolbarFragmentPresenter.RIGHT_ICON, res.getDimensionPixelSize(R.dimen.row03))
            setToolbarBackgroundResource(ToolbarFragmentPresenter.RIGHT_ICON, R.drawable.color_favorite_circle_item)
        }
    }

    /**
     * setText fires the field's TextWatcher, so a null or non-numeric value is replaced by the
     * numeric_zero string, and a value above CHANNEL_MAX by the rgb_channel_max string.
     */
    fun setRValue(rValue: String?) {
        rEditText?.setText(rValue)
    }

    fun setGValue(gValue: String?) {
        gEditText?.setText(gValue)
    }

    fun setBValue(bValue: String?) {
        bEditText?.setText(bValue)
    }

    /**
     * Same as the other setters, for the W field. The watcher applies the same replacements.
     */
    fun setWValue(bValue: String?) {
        wEditText?.setText(bValue)
    }

    /**
     * Focuses the field and selects all its text, so the next pad digit replaces the whole value
     * because enterCommand overwrites the selected range.
     */
    fun setRSelected() {
        rEditText?.requestFocus()
        rEditText?.selectAll()
    }

    fun setGSelected() {
        gEditText?.requestFocus()
        gEditText?.selectAll()
    }

    fun setBSelected() {
        bEditText?.requestFocus()
        bEditText?.selectAll()
    }

    fun setWSelected() {
        wEditText?.requestFocus()
        wEditText?.selectAll()
    }

    /**
     * Applies a pad command to the focused field. An empty string means backspace, and any other
     * string is inserted. Each edit sits between onInteractionStarted and onInteractionStopped. A
     * null command or no focused field does nothing.
     */
    private fun updateCurrentValue(command: String?) {
        command?.let {
            // Checked in R, G, B, W order. Only the first focused field is edited.
            when {
                rEditText?.isFocused == true -> {
                    if (command.isEmpty()) {
                        presenter.onInteractionStarted()
                        performDelete(rEditText)
                        presenter.onInteractionStopped()
                    } else {
                        presenter.onInteractionStarted()
                        enterCommand(rEditText, command)
                        presenter.onInteractionStopped()
                    }
                }
                gEditText?.isFocused == true -> {
                    if (command.isEmpty()) {
                        presenter.onInteractionStarted()
                        performDelete(gEditText)
                        presenter.onInteractionStopped()
                    } else {
                        presenter.onInteractionStarted()
                        enterCommand(gEditText, command)
                        presenter.onInteractionStopped()
                    }
                }
                bEditText?.isFocused == true -> {
                    if (command.isEmpty()) {
                        presenter.onInteractionStarted()
                        performDelete(bEditText)
                        presenter.onInteractionStopped()
                    } else {
                        presenter.onInteractionStarted()
                        enterCommand(bEditText, command)
                        presenter.onInteractionStopped()
                    }
                }
                wEditText?.isFocused == true -> {
                    if (command.isEmpty()) {
                        presenter.onInteractionStarted()
                        performDelete(wEditText)
                        presenter.onInteractionStopped()
                    } else {
                        presenter.onInteractionStarted()
                        enterCommand(wEditText, command)
                        presenter.onInteractionStopped()
                    }
                }
            }
        }
    }

    /**
     * Replaces the current selection, or inserts at the cursor, with the command text. All four
     * values are then reported to the presenter.
     */
    private fun enterCommand(editText: EditText?, command: String) {
        // A selection index of -1 means the field has no selection. The end of the text is used
        // instead, so the digit is appended.
        val startSelection = when {
            editText != null && editText.selectionStart == -1 -> editText.length()
            editText != null -> editText.selectionStart
            else -> 0
        }
        val endSelection = when {
            editText != null && editText.selectionEnd == -1 -> editText.length()
            editText != null -> editText.selectionEnd
            else -> 0
        }

        // min and max allow for a selection made backwards. Example: "12" with both characters
        // selected and command "5" gives "5", while "25" with the cursor at 2 and command "9"
        // gives "259". The replace fires the TextWatcher, which turns "259" into the
        // rgb_channel_max string.
        editText?.text?.replace(Math.min(startSelection, endSelection),
                Math.max(startSelection, endSelection), command, 0, command.length)

        // Runs after the watcher has already rewritten the text, so the presenter sees the
        // corrected value. Any field that does not parse is sent as -1.
        presenter.onColorChanged(getIntValueFromEditText(rEditText),
                getIntValueFromEditText(gEditText),
                getIntValueFromEditText(bEditText),
                getIntValueFromEditText(wEditText))

        // Collapses any remaining selection to a cursor at its end, so the next digit is appended
        // rather than replacing text.
        if (editText != null && editText.selectionEnd == -1) {
            editText.setSelection(editText.text?.length ?: 0)
        } else if (editText != null) {
            editText.setSelection(editText.selectionEnd)
        }
    }

    /**
     * Backspace: removes the selected range, otherwise the single character before the cursor.
     * With the cursor at 0, or no field, nothing changes and the presenter is not called.
     */
    private fun performDelete(editText: EditText?) {
        if (editText != null && editText.hasSelection()) {
            editText.text?.delete(Math.min(editText.selectionStart, editText.selectionEnd),
                    Math.max(editText.selectionStart, editText.selectionEnd))

            presenter.onColorChanged(getIntValueFromEditText(rEditText),
                    getIntValueFromEditText(gEditText),
                    getIntValueFromEditText(bEditText),
                    getIntValueFromEditText(wEditText))
        } else if (editText != null && editText.selectionStart > 0) {
            // Example: "128" with the cursor at 3 becomes "12". Deleting the only character leaves
            // the field empty, and the watcher then replaces it with the numeric_zero string.
            editText.text?.delete(editText.selectionStart - 1, editText.selectionStart)
            presenter.onColorChanged(getIntValueFromEditText(rEditText),
                    getIntValueFromEditText(gEditText),
                    getIntValueFromEditText(bEditText),
                    getIntValueFromEditText(wEditText))
        }
    }

    /**
     * Touch listeners first let the field handle each event itself, then re-focus it and select
     * all. They return true so the event goes no further. Any cursor placed by the touch is
     * therefore replaced by a full selection.
     */
    private fun setUpTextListeners() {
        rEditText?.setOnTouchListener { _, event ->
            rEditText?.onTouchEvent(event)
            setRSelected()
            return@setOnTouchListener true
        }

        gEditText?.setOnTouchListener { _, event ->
            gEditText?.onTouchEvent(event)
            setGSelected()
            return@setOnTouchListener true
        }

        bEditText?.setOnTouchListener { _, event ->
            bEditText?.onTouchEvent(event)
            setBSelected()
            return@setOnTouchListener true
        }

        wEditText?.setOnTouchListener { _, event ->
            wEditText?.onTouchEvent(event)
            setWSelected()
            return@setOnTouchListener true
        }

        // Every change validates the field, including programmatic setText calls. A setText made
        // inside the watcher fires it again on the new text.
        rEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateTextForValidEntry(rEditText)
            }
        })

        gEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateTextForValidEntry(gEditText)
            }
        })

        bEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateTextForValidEntry(bEditText)
            }
        })

        wEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateTextForValidEntry(wEditText)
            }
        })
    }

    /**
     * Each arrow steps its own channel by one within CHANNEL_MIN..CHANNEL_MAX.
     */
    private fun setArrowListeners() {
        rChannelUp.setOnClickListener { increaseValue(rEditText) }
        rChannelDown.setOnClickListener { decreaseValue(rEditText) }
        gChannelUp.setOnClickListener { increaseValue(gEditText) }
        gChannelDown.setOnClickListener { decreaseValue(gEditText) }
        bChannelUp.setOnClickListener { increaseValue(bEditText) }
        bChannelDown.setOnClickListener { decreaseValue(bEditText) }
        wChannelUp.setOnClickListener { increaseValue(wEditText) }
        wChannelDown.setOnClickListener { decreaseValue(wEditText) }
    }

    /**
     * Only acts when the field parses and is below CHANNEL_MAX. Example: "254" becomes "255",
     * while "255" or unparseable text stays as it is, with no presenter call.
     */
    private fun increaseValue(editText: EditText?) {
        if (getIntValueFromEditText(editText) != -1 && getIntValueFromEditText(editText) < CHANNEL_MAX) {
            editText?.setText((getIntValueFromEditText(editText) + 1).toString())

            presenter.onColorChanged(getIntValueFromEditText(rEditText),
                    getIntValueFromEditText(gEditText),
                    getIntValueFromEditText(bEditText),
                    getIntValueFromEditText(wEditText))
        }
    }

    /**
     * Mirror of increaseValue. "1" becomes "0", while "0" or unparseable text is left alone and
     * not reported.
     */
    private fun decreaseValue(editText: EditText?) {
        if (getIntValueFromEditText(editText) != -1 && getIntValueFromEditText(editText) > CHANNEL_MIN) {
            editText?.setText((getIntValueFromEditText(editText) - 1).toString())

            presenter.onColorChanged(getIntValueFromEditText(rEditText),
                    getIntValueFromEditText(gEditText),
                    getIntValueFromEditText(bEditText),
                    getIntValueFromEditText(wEditText))
        }
    }

    /**
     * Normalises a field after any change. Empty or unparseable text becomes the numeric_zero
     * string. A value above CHANNEL_MAX becomes the rgb_channel_max string. Otherwise leading
     * zeros are stripped. In the last two cases the cursor moves to the end.
     */
    private fun updateTextForValidEntry(editText: EditText?) {
        if (editText?.text == null || editText.text?.isEmpty() == true
                || getIntValueFromEditText(editText) == -1) {
            editText?.setText(resources.getString(R.string.numeric_zero))
        } else if (getIntValueFromEditText(editText) > CHANNEL_MAX) {
            editText?.setText(resources.getString(R.string.rgb_channel_max))
            editText?.setSelection(editText.text?.length ?: 0)
        } else {
            checkForZeroesAtBeginningOfText(editText)
            editText?.setSelection(editText.text?.length ?: 0)
        }

        // A lone "0" is fully selected so the next digit replaces it. Example: "0" then pressing
        // "7" gives "7", not "07".
        if (editText != null && editText.length() == 1 && editText.text.startsWith("0")) {
            editText.selectAll()
        }
    }

    /**
     * Removes one leading "0" per call and recurses while more than one character remains.
     * Example: "007" becomes "07" and then "7", and "00" stops at "0". Each setText also fires the
     * watcher again.
     */
    private fun checkForZeroesAtBeginningOfText(editText: EditText?) {
        if (editText != null && editText.length() > 1) {
            if (editText.text?.startsWith("0") == true) {
                editText.setText(editText.text?.removePrefix("0"))
                checkForZeroesAtBeginningOfText(editText)
            }
        }
    }

    /**
     * Returns -1 when the text cannot be parsed as an Int, including empty text. A null field
     * gives "null", which also fails to parse. Callers treat -1 as "no valid value".
     */
    private fun getIntValueFromEditText(editText: EditText?): Int {
        var retValue = -1
        try {
            retValue = editText?.text.toString().toInt()
        } catch (e: Exception) {}

        return retValue
    }

    /**
     * Builds the 12 pad entries in grid order. Slots 1–9 enter their own digit, slot 10 is empty,
     * slot 11 enters "0", and slot 12 carries an empty command, which updateCurrentValue treats as
     * backspace.
     */
    private fun generateNumberButtons(): ArrayList<Request?> {
        val requests = ArrayList<Request?>()

        for (i in BUTTON_ONE..BUTTON_TWELVE) {
            when (i) {
                BUTTON_TEN -> {
                    requests.add(null) // No button at this position.
                }

                BUTTON_ELEVEN -> {
                    val numZero = Request("0")
                    numZero.setLabelRes(R.string.numeric_zero)
                    requests.add(numZero)
                }

                // The empty command string is what marks this entry as backspace. It shows an icon
                // instead of a label.
                BUTTON_TWELVE -> {
                    val backspace = Request("")
                    backspace.iconRes = R.drawable.ic_backspace_normal_dark
                    requests.add(backspace)
                }

                else -> {
                    val request = Request(i.toString())
                    request.setLabelRes(getLabelResForCommand(i))
                    requests.add(request)
                }
            }
        }

        return requests
    }

    /**
     * Only called for slots 1–9. The else branch returns the zero label.
     */
    private fun getLabelResForCommand(requestNum: Int): Int {
        return when (requestNum) {
            BUTTON_ONE -> R.string.numeric_one
            BUTTON_TWO -> R.string.numeric_two
            BUTTON_THREE -> R.string.numeric_three
            BUTTON_FOUR -> R.string.numeric_four
            BUTTON_FIVE -> R.string.numeric_five
            BUTTON_SIX -> R.string.numeric_six
            BUTTON_SEVEN -> R.string.numeric_seven
            BUTTON_EIGHT -> R.string.numeric_eight
            BUTTON_NINE -> R.string.numeric_nine
            else -> R.string.numeric_zero
        }
    }
}
