/*
 * Provides an abstract base screen for entering a PIN or password: it inflates a shared layout and
 * wires the ten digit buttons and the delete button to abstract hooks. The password field's Done
 * action and the submit button both pass the field's text to submitPassword and then hide the
 * keyboard. Subclasses keep the code state themselves through appendDigit, removeDigit and
 * clearCode. Protected helpers switch the title animator between the title (child 0) and the dot
 * indicator (child 1). Every lookup goes through requireView, so the helpers work only while the
 * view exists.
 */
package com.selrono.controlapp.settings.user.pin

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.core.content.ContextCompat
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.style.text.SavantFontButton
import com.selrono.uielements.views.DotView
import com.selrono.uielements.views.PasswordEditText

abstract class BaseEnterCodeFragment : BaseFragment() {

    /**
     * Maps each digit button's id to the string handed to appendDigit; only these ids get digit
     * listeners.
     */
    private val buttons = mapOf(
            R.id.buttonZero to "0",
            R.id.buttonOne to "1",
            R.id.buttonTwo to "2",
            R.id.buttonThree to "3",
            R.id.buttonFour to "4",
            R.id.buttonFive to "5",
            R.id.buttonSix to "6",
            R.id.buttonSeven to "7",
            R.id.buttonEight to "8",
            R.id.buttonNine to "9")

    abstract fun appendDigit(value: String)
    abstract fun removeDigit()
    abstract fun clearCode()

    /**
     * Receives the field's text as it stands when Done or submit fires; the default ignores it, so
     * subclasses without password entry need not override it.
     */
    open fun submitPassword(password: String) {
        //Does nothing by default
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_pin_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Start the incoming title only once the outgoing one has finished animating
        requireView().findViewById<ViewAnimator>(R.id.titleSwitcher).inAnimation.startOffset = requireView().findViewById<ViewAnimator>(R.id.titleSwitcher).outAnimation.duration

        buttons.forEach {
            val key = it.key
            val value = it.value
            // The nullable lookup skips any digit button missing from the layout instead of
            // throwing.
            view.findViewById<View?>(key)?.setOnClickListener {
                appendDigit(value)
            }
        }
        requireView().findViewById<TextView>(R.id.buttonDelete).setOnClickListener {
            removeDigit()
        }
        requireView().findViewById<PasswordEditText>(R.id.passwordEditText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitPassword(requireView().findViewById<PasswordEditText>(R.id.passwordEditText).text.toString())
                hideInputKeyboard()
            }
            // Returning false leaves the action unconsumed, so the TextView's own default handling
            // still runs after submitPassword.
            return@setOnEditorActionListener false
        }
        requireView().findViewById<SavantFontButton>(R.id.passwordSubmitButton).setOnClickListener {
            submitPassword(requireView().findViewById<PasswordEditText>(R.id.passwordEditText).text.toString())
            hideInputKeyboard()
        }
        setupDotIndicator()
    }

    protected fun setPinCodeHint(res: Int) {
        requireView().findViewById<TextView>(R.id.pincodeHintTextView).hint = getString(res)
    }

    protected fun setPasswordHint(res: Int) {
        requireView().findViewById<PasswordEditText>(R.id.passwordEditText).setHint(getString(res))
    }

    protected fun showDotIndicator() {
        // The guard skips the assignment when the dots already show, so calling this twice does
        // not replay the in and out animations.
        if (requireView().findViewById<ViewAnimator>(R.id.titleSwitcher).displayedChild != 1) requireView().findViewById<ViewAnimator>(R.id.titleSwitcher).displayedChild = 1
    }

    protected fun showTitle() {
        if (requireView().findViewById<ViewAnimator>(R.id.titleSwitcher).displayedChild != 0) requireView().findViewById<ViewAnimator>(R.id.titleSwitcher).displayedChild = 0
    }

    /**
     * Uses the same dimension for dot padding and both diameters, and gives inactive dots a colour
     * from resources.
     */
    private fun setupDotIndicator() {
        requireView().findViewById<DotView>(R.id.dotIndicator).apply {
            setDotPaddingRes(R.dimen.row01)
            setActiveDiameterRes(R.dimen.row01)
            setInactiveDiameterRes(R.dimen.row01)
            setInactiveStyle(1)
            setInactiveColor(ContextCompat.getColor(requireContext(), R.color.color01shade04))
        }
    }

    /**
     * Hides the keyboard tied to the password field's window, then clears focus so the field stops
     * holding input.
     */
    private fun hideInputKeyboard() {
        (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(requireView().findViewById<PasswordEditText>(R.id.passwordEditText).windowToken, 0)
        requireView().findViewById<PasswordEditText>(R.id.passwordEditText).clearFocus()
    }
}
