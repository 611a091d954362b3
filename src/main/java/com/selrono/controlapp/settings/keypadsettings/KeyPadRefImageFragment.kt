/*
 * Displays a reference picture of a keypad and, for one device kind, a help text, both chosen from
 * a device image string. setUpImageView and setupHelpTextView each map that string by exact,
 * case-sensitive match. Both look up views in the inflated fragment_keypad_image_ref layout, so
 * they work only while the content view exists. An unknown string gives a transparent image and a
 * hidden help text rather than an error.
 */
package com.selrono.controlapp.settings.keypadsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.selrono.controlapp.R
import com.selrono.controlapp.common.ToolbarFragment

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(KeyPadRefImagePresenter::class)
class KeyPadRefImageFragment: ToolbarFragment<KeyPadRefImagePresenter>() {

    /**
     * Identifiers compared against the incoming device image string. TRADITIONAL_REMOTE and
     * REM_4000 differ in case and spacing from the others, and matching is exact, so the caller's
     * string must match exactly.
     */
    companion object {
        const val TRADITIONAL_REMOTE= "Traditional Remote"
        const val EC2 ="ec2"
        const val EC3 ="ec3"
        const val EC3F ="ec3f"
        const val EC4 ="ec4"
        const val EC4D ="ec4d"
        const val EC5D ="ec5d"
        const val EC5DF ="ec5df"
        const val EC5DS ="ec5ds"
        const val EC6D ="ec6d"
        const val NOON_DIRECTOR = "noond"
        const val WID_XXX102 ="wid-xxx102"
        const val WIK_XXX104 ="wik-xxx104"
        const val WIS_XXX102 ="wis-xxx102"
        const val REM_4000 ="REM4000"
    }

    /**
     * The content view inflated here holds the keypadImageView and helpTextView that the two setup
     * methods look up.
     */
    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_keypad_image_ref, container, false)


    fun setUpImageView(keypadDeviceImage : String){
        // EC2 reuses the WID_XXX102 picture. Any unlisted string falls back to the transparent
        // drawable, which clears a previously shown picture instead of leaving it in place.
        val drawable = when(keypadDeviceImage) {
           TRADITIONAL_REMOTE -> R.drawable.traditional_remote
            WID_XXX102 -> R.drawable.keypad_wid_xxx102
            EC2 -> R.drawable.keypad_wid_xxx102
            WIS_XXX102 -> R.drawable.keypad_wis_xxx102
            WIK_XXX104 -> R.drawable.keypad_wik_xxx104
            EC3 -> R.drawable.keypad_ec3
            EC4 -> R.drawable.keypad_ec4
            EC3F -> R.drawable.keypad_ec3f
            EC4D -> R.drawable.keypad_ec4d
            EC5D -> R.drawable.keypad_ec5d
            EC5DF -> R.drawable.keypad_ec5df
            EC5DS -> R.drawable.keypad_ec5ds
            EC6D -> R.drawable.keypad_ec6d
            REM_4000 -> R.drawable.rem_4000
            NOON_DIRECTOR -> R.drawable.keypad_noon_director
            else -> R.drawable.transparent
        }
        // view!! throws if this is called before the content view is created or after it is
        // destroyed.
        view!!.findViewById<ImageView>(R.id.keypadImageView)
            .setImageDrawable(ContextCompat.getDrawable(requireContext(), drawable))
    }

    fun setupHelpTextView(keypadDeviceImage: String) {
        // Only NOON_DIRECTOR has help text; every other value maps to null.
        val helpText = when(keypadDeviceImage) {
            KeyPadRefImageFragment.NOON_DIRECTOR -> R.string.keypad_noond_help
            else -> null
        }
        // Both visibility and text are set on every call, so a later call for another device hides
        // and clears any help text left from an earlier noond call.
        view!!.findViewById<TextView>(R.id.helpTextView).visibility = if(helpText != null) View.VISIBLE else View.GONE
        if(helpText != null) {
            view!!.findViewById<TextView>(R.id.helpTextView).setText(helpText)
        }else {
            view!!.findViewById<TextView>(R.id.helpTextView).text = null
        }
    }
}
