/*
 * Edit text that passes itself to a registered callback when the back key is released. It listens
 * in onKeyPreIme, which sees keys before the input method handles them.
 */
package com.selrono.style.text

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText
import com.selrono.savantelements.R

class BackDetectionEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
        style: Int = R.attr.editTextStyle) : AppCompatEditText(context, attrs, style) {

    /**
     * Stays null until setOnEditTextBackListener is called, and a later call replaces the earlier
     * listener.
     */
    private var listener: ((edittext: BackDetectionEditText)-> Unit)? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the release triggers the callback, so one press notifies once.
        if(event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            listener?.invoke(this)
        }
        return super.dispatchKeyEvent(event)
    }

    fun setOnEditTextBackListener(listener: ((edittext: BackDetectionEditText) -> Unit)){
        this.listener = listener
    }
}
