/*
 * Renders a read-only preview card for each WisaSpeaker in a list. The adapter inflates
 * card_surround_speaker_found for every row and hands it to an inner view holder. In its init the
 * holder dims the three position layouts and stops them taking taps or focus. On each bind it
 * derives which of those layouts to show from the speaker's setupOptions, checks the radio button
 * matching its surroundType, and fills in the vendor, MAC, configured and pre-assigned details.
 * Two getTitle overloads turn enum values into strings through context, returning an empty string
 * for values they don't map.
 */
package com.selrono.controlapp.settings.surroundsound.preview

import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.selrono.controlapp.settings.surroundsound.model.WisaPreAssignedSlot
import com.selrono.controlapp.settings.surroundsound.model.WisaSpeaker
import com.selrono.controlapp.settings.surroundsound.model.WisaSurroundType
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.card_surround_speaker_found.view.*

class SurroundSpeakerPreviewAdapter(fragment: Fragment) :
    MviListAdapter<WisaSpeaker>(fragment) {

    // viewType is ignored, so every row gets the same layout and holder type.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out WisaSpeaker> {
        val view = parent.inflate(R.layout.card_surround_speaker_found)
        return SurroundSpeakerViewHolder(view)
    }

    inner class SurroundSpeakerViewHolder(itemView: View) : MviListViewHolder<WisaSpeaker>(itemView) {

        init {
            // hide the locate layout; the preview only shows the speaker's options
            containerView.locateLayoutView.visibility = View.INVISIBLE

            // These settings are applied once per holder, in init, and onBind never changes them,
            // so they stay in force however often the holder is recycled.
            containerView.surroundLeftLayout.apply {
                isClickable = false
                isFocusable = false
                alpha = 0.4f
            }
            containerView.surroundRightLayout.apply {
                isClickable = false
                isFocusable = false
                alpha = 0.4f
            }
            containerView.surroundSubLayout.apply {
                isClickable = false
                isFocusable = false
                alpha = 0.4f
            }
        }

        override fun onBind(item: WisaSpeaker) = with(item) {
            // The flags and texts start fresh on every bind, so a recycled holder never carries
            // the previous speaker's options over.
            var isLeftOption = false
            var isRightOption = false
            var isSubOption = false

            var leftSpeakerText = ""
            var rightSpeakerText = ""
            var subSpeakerText = ""

            // Within one group, a later option overwrites an earlier one's text. For example,
            // setupOptions of [LEFT_FRONT, LEFT_REAR] leaves the left layout labelled with the
            // left_rear string. CENTER and SUB share the sub layout.
            setupOptions.forEach { option ->
                when (option) {
                    WisaSurroundType.LEFT_FRONT, WisaSurroundType.LEFT_REAR, WisaSurroundType.LEFT_SURROUND -> {
                        leftSpeakerText = getTitle(option)
                        isLeftOption = true
                    }
                    WisaSurroundType.RIGHT_FRONT, WisaSurroundType.RIGHT_REAR, WisaSurroundType.RIGHT_SURROUND -> {
                        isRightOption = true
                        rightSpeakerText = getTitle(option)
                    }
                    WisaSurroundType.CENTER, WisaSurroundType.SUB -> {
                        isSubOption = true
                        subSpeakerText = getTitle(option)
                    }
                    else -> {
                        // do nothing
                    }
                }
            }

            // only display the necessary layouts for the given type
            containerView.surroundLeftLayout.isVisible = isLeftOption
            // Layouts whose group never appeared in setupOptions are hidden, and their text is set
            // to the empty string.
            containerView.surroundRightLayout.isVisible = isRightOption
            containerView.surroundSubLayout.isVisible = isSubOption
            containerView.surroundLeftTextView.text = leftSpeakerText
            containerView.surroundRightTextView.text = rightSpeakerText
            containerView.surroundSubTextView.text = subSpeakerText

            // The sub drawable is chosen whenever setupOptions holds CENTER or SUB, even if the
            // speaker's own surroundType is a left or right position.
            val icon = if (isSubOption) R.drawable.wisa_sub else R.drawable.wisa_speaker
            containerView.headerImageView.setImageResource(icon)

            // Only the button for the speaker's current position is checked. NONE unchecks all
            // three buttons.
            when (surroundType) {
                WisaSurroundType.SUB, WisaSurroundType.CENTER -> containerView.surroundSubRadioButton.isChecked = true
                WisaSurroundType.RIGHT_FRONT, WisaSurroundType.RIGHT_REAR, WisaSurroundType.RIGHT_SURROUND -> {
                    containerView.surroundRightRadioButton.isChecked = true
                    containerView.surroundLeftRadioButton.isChecked = false
                }
                WisaSurroundType.LEFT_FRONT, WisaSurroundType.LEFT_REAR, WisaSurroundType.LEFT_SURROUND -> {
                    containerView.surroundLeftRadioButton.isChecked = true
                    containerView.surroundRightRadioButton.isChecked = false
                }
                WisaSurroundType.NONE -> {
                    containerView.surroundLeftRadioButton.isChecked = false
                    containerView.surroundRightRadioButton.isChecked = false
                    containerView.surroundSubRadioButton.isChecked = false
                }
            }
            containerView.speakerManufacturerTextView.text = vendorId
            // macAddress is passed as the format argument of the mac string resource.
            containerView.speakerMacAddressTextView.text = context.getString(R.string.mac, macAddress)

            containerView.speakerConfiguredIconLayout.isVisible = isConfigured
            // The label is hidden for NONE, and getTitle also yields an empty string for that
            // value.
            containerView.preAssignedTextView.isVisible = preAssignedSlot != WisaPreAssignedSlot.NONE
            containerView.preAssignedTextView.text = getTitle(preAssignedSlot)
            // The status icon is set on every bind, whether or not speakerConfiguredIconLayout is
            // visible. A true status shows the checkmark, and a false one shows the red warning.
            val statusIcon = if (status) R.drawable.ic_checkmark_large else R.drawable.ic_warning_red
            containerView.speakerConfiguredIcon.setImageResource(statusIcon)
        }

        /**
         * Only LEFT, RIGHT and SUB have strings here. Any other slot maps to the empty string.
         */
        private fun getTitle(slot: WisaPreAssignedSlot): String {
            return when (slot) {
                WisaPreAssignedSlot.LEFT -> context.getString(R.string.pre_assigned_left)
                WisaPreAssignedSlot.RIGHT -> context.getString(R.string.pre_assigned_right)
                WisaPreAssignedSlot.SUB -> context.getString(R.string.pre_assigned_sub)
                else -> {
                    ""
                }
            }
        }

        /**
         * Each of the eight speaker positions maps to its own string resource. Any other value,
         * such as NONE, maps to the empty string.
         */
        private fun getTitle(type: WisaSurroundType): String {
            return when (type) {
                WisaSurroundType.LEFT_FRONT -> context.getString(R.string.left_front)
                WisaSurroundType.LEFT_REAR -> context.getString(R.string.left_rear)
                WisaSurroundType.RIGHT_FRONT -> context.getString(R.string.right_front)
                WisaSurroundType.RIGHT_REAR -> context.getString(R.string.right_rear)
                WisaSurroundType.LEFT_SURROUND -> context.getString(R.string.surround_left)
                WisaSurroundType.RIGHT_SURROUND -> context.getString(R.string.surround_right)
                WisaSurroundType.SUB -> context.getString(R.string.surround_sub)
                WisaSurroundType.CENTER -> context.getString(R.string.center)
                else -> {
                    ""
                }
            }
        }
    }
}
