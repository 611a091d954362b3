/*
 * Binds a node to an editable field whose value is kept per node in MusicTextManager, so edits
 * survive rebinding. On bind the field shows the stored value, else the node title, and the
 * subtitle becomes the hint. Every keystroke writes through to the text manager for the bound
 * item. Password nodes are masked and show an icon that flips between masked and plain text.
 * Search, next and done editor actions hide the keyboard and clear focus.
 */
package com.selrono.controlapp.dev.music.holders

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeDisplayType
import com.selrono.controlapp.dev.music.utils.MusicTextManager
import com.selrono.style.text.SavantFont
import com.evrino.mvi.views.MviListViewHolder

class MusicTextInputViewHolder(
        itemView: View,
        private val textManager: MusicTextManager
) : MviListViewHolder<MusicNode>(itemView) {

    /**
     * Looked up once per holder and used only by hideKeyboard.
     */
    private val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    init {
        containerView.findViewById<AppCompatEditText>(R.id.editText).setOnEditorActionListener { _, i, _ ->
            when (i) {
                // Returning true consumes the action, so the keyboard's default handling, such as
                // moving focus on NEXT, does not run. Other actions return false and keep their
                // default.
                EditorInfo.IME_ACTION_SEARCH,
                EditorInfo.IME_ACTION_NEXT,
                EditorInfo.IME_ACTION_DONE -> {
                    hideKeyboard()
                    true
                }
                else -> false
            }
        }

        containerView.findViewById<AppCompatEditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) { }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) { }

            // Called on each change, including typing and pasting. A null sequence is stored as an
            // empty string.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                boundItem?.let { item ->
                    val value = sequence?.toString() ?: ""
                    textManager.storeValue(item, value)
                }
            }
        })

        containerView.findViewById<ImageView>(R.id.toggleVisibility).setOnClickListener {
            when {
                // The check reads the current masking, so each tap flips it. A plain field becomes
                // PASSWORD, and a masked one becomes VISIBLE_PASSWORD.
                isVisiblePasswordInputType(containerView.findViewById<AppCompatEditText>(R.id.editText)) -> updateInputType(containerView.findViewById<AppCompatEditText>(R.id.editText), InputType.TYPE_TEXT_VARIATION_PASSWORD)
                else -> updateInputType(containerView.findViewById<AppCompatEditText>(R.id.editText), InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            }
        }
    }

    override fun onBind(item: MusicNode) {
        containerView.findViewById<AppCompatEditText>(R.id.editText).hint = item.subtitle ?: ""

        // A stored value takes precedence, so the title only seeds a field that has no stored
        // value yet.
        val inputText: CharSequence? = textManager.getValue(item) ?: item.title
        containerView.findViewById<AppCompatEditText>(R.id.editText).setText(inputText ?: "")

        when (item.displayType) {
            MusicNodeDisplayType.PASSWORD_TEXT_INPUT -> {
                val editText = containerView.findViewById<AppCompatEditText>(R.id.editText)
                // Password rows use the row06 right padding while the toggle icon is visible.
                // Other rows use row02.
                editText.setPadding(editText.paddingLeft, editText.paddingTop, context.resources.getDimensionPixelSize(R.dimen.row06), editText.paddingBottom)
                updateInputType(containerView.findViewById<AppCompatEditText>(R.id.editText), InputType.TYPE_TEXT_VARIATION_PASSWORD)
                containerView.findViewById<ImageView>(R.id.toggleVisibility).visibility = View.VISIBLE
            }
            else -> {
                val editText = containerView.findViewById<AppCompatEditText>(R.id.editText)
                editText.setPadding(editText.paddingLeft, editText.paddingTop, context.resources.getDimensionPixelSize(R.dimen.row02), editText.paddingBottom)
                // Non-password nodes also get the visible-password variation, so their text is
                // never masked.
                updateInputType(containerView.findViewById<AppCompatEditText>(R.id.editText), InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                containerView.findViewById<ImageView>(R.id.toggleVisibility).visibility = View.GONE
            }
        }
    }

    private fun updateInputType(editText: EditText, fieldType: Int) {
        // A variation means nothing without a class, so TYPE_CLASS_TEXT is always combined in. For
        // example, PASSWORD becomes CLASS_TEXT|PASSWORD.
        editText.inputType = (fieldType or InputType.TYPE_CLASS_TEXT)
        // Setting a password input type switches a TextView to a monospace typeface, so the app
        // font is set again after each change.
        containerView.findViewById<AppCompatEditText>(R.id.editText).typeface = SavantFont.regular
        // Keeps the cursor at the end of the text after the type change. Empty or null text puts
        // it at 0.
        containerView.findViewById<AppCompatEditText>(R.id.editText).setSelection(containerView.findViewById<AppCompatEditText>(R.id.editText).text?.length ?: 0)
    }

    /**
     * Only the class and variation bits are compared, and flag bits are ignored. For example,
     * CLASS_TEXT|VISIBLE_PASSWORD plus any flags gives true, while CLASS_TEXT|PASSWORD gives
     * false.
     */
    private fun isVisiblePasswordInputType(editText: EditText) =
            (editText.inputType and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION)) == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)

    private fun hideKeyboard() {
        // Flags 0 asks for no special hiding behaviour. Clearing focus afterwards keeps the field
        // from holding focus.
        imm.hideSoftInputFromWindow(containerView.findViewById<AppCompatEditText>(R.id.editText).windowToken, 0)
        containerView.findViewById<AppCompatEditText>(R.id.editText).clearFocus()
    }
}
