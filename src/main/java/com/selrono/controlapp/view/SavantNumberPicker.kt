/*
 * Number picker that keeps focus off its children, clears the selection divider on versions before
 * Lollipop and gives its text field the app font.
 */
package com.selrono.controlapp.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker

import com.selrono.style.text.SavantFont

class SavantNumberPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        NumberPicker(context, attrs) {

    init {
        // Children cannot take focus, so the inner EditText is never focused.
        descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The private divider field is cleared by reflection; if that fails, the error is
                // logged and the divider stays.
                val dividerField = NumberPicker::class.java.getDeclaredField("mSelectionDivider")
                dividerField.isAccessible = true
                dividerField.set(this, null)
            } catch (e: Exception) {
                Log.e("SavantNumberPicker", "Could not remove divider", e)
            }
        }
    }

    /**
     * Every child added through this method is checked, and an EditText gets SavantFont.regular.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        when (child) {
            is EditText -> {
                child.typeface = SavantFont.regular
            }
        }
    }
}
