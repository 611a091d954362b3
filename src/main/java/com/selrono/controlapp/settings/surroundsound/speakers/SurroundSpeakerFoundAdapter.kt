/*
 * Shows each found surround speaker as a card in a list. It builds selectable slots (left, right,
 * sub/center) from the speaker's setupOptions and checks the radio button that matches its current
 * surroundType. It also shows the pre-assigned slot, the configured status and the state of the
 * locate chime. Click handlers are wired once per view holder and read boundItem at click time, so
 * a recycled card always reports the speaker it currently shows. onBind rewrites every view on
 * each bind, so nothing carries over from the previous speaker.
 */
package com.selrono.controlapp.settings.surroundsound.speakers

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.selrono.controlapp.settings.surroundsound.model.WisaChimeState
import com.selrono.controlapp.settings.surroundsound.model.WisaPreAssignedSlot
import com.selrono.controlapp.settings.surroundsound.model.WisaSpeaker
import com.selrono.controlapp.settings.surroundsound.model.WisaSurroundType
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.extensions.setDrawableTint
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

/**
 * Every row uses the same card layout, and each user choice on a card is forwarded to listener
 * with the bound speaker.
 */
class SurroundSpeakerFoundAdapter(
    fragment: Fragment,
    private val listener: OnSpeakerConfigurationSelectedListener
) : MviListAdapter<WisaSpeaker>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<WisaSpeaker> {
        return SurroundSpeakerViewHolder(parent.inflate(R.layout.card_surround_speaker_found))
    }

    /**
     * Declared inner so the click handlers can reach the adapter's listener.
     */
    inner class SurroundSpeakerViewHolder(itemView: View) : MviListViewHolder<WisaSpeaker>(itemView) {
        init {
            containerView.findViewById<TextView>(R.id.locateTextView).run {
                // The underline flag is OR-ed into the existing paint flags, so flags already set
                // on the text are kept.
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
            // If no item is bound yet, the click does nothing because of the safe call on
            // boundItem.
            containerView.findViewById<LinearLayout>(R.id.locateLayoutView).setOnClickListener {
                boundItem?.let { listener.onLocateSelected(it) }
            }

            // The left/right layouts are only shown when a matching setup option exists
            containerView.findViewById<LinearLayout>(R.id.surroundLeftLayout).setOnClickListener {
                // first returns the earliest matching option, so with setupOptions [LEFT_FRONT,
                // LEFT_REAR] this sends LEFT_FRONT, even though onBind labels the row with the
                // last match.
                boundItem?.let { listener.onSurroundSelected(it, it.setupOptions.first { type -> type.isLeft }) }
            }
            containerView.findViewById<LinearLayout>(R.id.surroundRightLayout).setOnClickListener {
                boundItem?.let { listener.onSurroundSelected(it, it.setupOptions.first { type -> type.isRight }) }
            }
            containerView.findViewById<LinearLayout>(R.id.surroundSubLayout).setOnClickListener {
                // Only the speaker is passed here; the listener is not told whether the slot
                // stands for CENTER or SUB.
                boundItem?.let { listener.onSurroundSubSelected(it) }
            }
        }

        /**
         * Titles and visibility are gathered in local variables first and applied to the views
         * afterwards, so each view is written once per bind.
         */
        override fun onBind(item: WisaSpeaker) {
            var leftTitle = ""
            var rightTitle = ""
            var subTitle = ""

            var showLeft = false
            var showRight = false
            var showSub = false

            // Options are checked in order and a later match overwrites an earlier title; for
            // example, [LEFT_FRONT, LEFT_REAR] makes the left row read the left-rear title. An
            // option that matches no branch is ignored.
            item.setupOptions.forEach {
                when {
                    it.isLeft -> {
                        leftTitle = getTitle(it)
                        showLeft = true
                    }
                    it.isRight -> {
                        rightTitle = getTitle(it)
                        showRight = true
                    }
                    // CENTER and SUB share the single sub row, so when both are present the later
                    // one supplies its title.
                    it == WisaSurroundType.CENTER || it == WisaSurroundType.SUB -> {
                        subTitle = getTitle(it)
                        showSub = true
                    }
                }
            }

            // A side with no matching option is hidden rather than shown empty.
            containerView.findViewById<LinearLayout>(R.id.surroundLeftLayout).isVisible = showLeft
            containerView.findViewById<LinearLayout>(R.id.surroundRightLayout).isVisible = showRight
            containerView.findViewById<LinearLayout>(R.id.surroundSubLayout).isVisible = showSub

            // Hidden rows still get their text, set to the empty string, so a recycled card
            // doesn't keep an old title.
            containerView.findViewById<TextView>(R.id.surroundLeftTextView).text = leftTitle
            containerView.findViewById<TextView>(R.id.surroundRightTextView).text = rightTitle
            containerView.findViewById<TextView>(R.id.surroundSubTextView).text = subTitle

            containerView.findViewById<TextView>(R.id.preAssignedTextView).run {
                // For NONE, getTitle returns the empty string, so the hidden label is also
                // cleared.
                isVisible = item.preAssignedSlot != WisaPreAssignedSlot.NONE
                text = getTitle(item.preAssignedSlot)
            }

            // The sub image is chosen when the speaker offers a center or sub option at all,
            // whatever its current surroundType is.
            val imageResource = if (showSub) R.drawable.wisa_sub else R.drawable.wisa_speaker
            containerView.findViewById<ImageView>(R.id.headerImageView).setImageResource(imageResource)

            // Each branch sets all three radio buttons explicitly because a recycled card may
            // still have a different button checked. NONE leaves all three unchecked.
            when (item.surroundType) {
                WisaSurroundType.CENTER,
                WisaSurroundType.SUB -> {
                    containerView.findViewById<RadioButton>(R.id.surroundSubRadioButton).isChecked = true
                    containerView.findViewById<RadioButton>(R.id.surroundLeftRadioButton).isChecked = false
                    containerView.findViewById<RadioButton>(R.id.surroundRightRadioButton).isChecked = false
                }
                WisaSurroundType.RIGHT_FRONT, WisaSurroundType.RIGHT_REAR, WisaSurroundType.RIGHT_SURROUND -> {
                    containerView.findViewById<RadioButton>(R.id.surroundRightRadioButton).isChecked = true
                    containerView.findViewById<RadioButton>(R.id.surroundSubRadioButton).isChecked = false
                    containerView.findViewById<RadioButton>(R.id.surroundLeftRadioButton).isChecked = false
                }
                WisaSurroundType.LEFT_FRONT, WisaSurroundType.LEFT_REAR, WisaSurroundType.LEFT_SURROUND -> {
                    containerView.findViewById<RadioButton>(R.id.surroundLeftRadioButton).isChecked = true
                    containerView.findViewById<RadioButton>(R.id.surroundSubRadioButton).isChecked = false
                    containerView.findViewById<RadioButton>(R.id.surroundRightRadioButton).isChecked = false
                }
                WisaSurroundType.NONE -> {
                    containerView.findViewById<RadioButton>(R.id.surroundLeftRadioButton).isChecked = false
                    containerView.findViewById<RadioButton>(R.id.surroundRightRadioButton).isChecked = false
                    containerView.findViewById<RadioButton>(R.id.surroundSubRadioButton).isChecked = false
                }
            }

            containerView.findViewById<TextView>(R.id.speakerManufacturerTextView).text = item.vendorId
            // The MAC address is inserted into the R.string.mac format string.
            containerView.findViewById<TextView>(R.id.speakerMacAddressTextView).text = context.getString(R.string.mac, item.macAddress)

            // The icon area appears only for configured speakers. Inside it, status picks a
            // checkmark when true and a red warning when false.
            containerView.findViewById<FrameLayout>(R.id.speakerConfiguredIconLayout).isVisible = item.isConfigured
            val speakerConfiguredIcon = if (item.status) R.drawable.ic_checkmark_large else R.drawable.ic_warning_red
            containerView.findViewById<ImageView>(R.id.speakerConfiguredIcon).setImageResource(speakerConfiguredIcon)

            // Each chime state sets the label text, the text color and the icon tint together, so
            // the text and the icon always share one color.
            when (item.chimeState) {
                WisaChimeState.IDLE -> {
                    containerView.findViewById<TextView>(R.id.locateTextView).run {
                        text = context.getString(R.string.locate)
                        setTextColor(ContextCompat.getColor(context, R.color.black_100))
                    }

                    containerView.findViewById<ImageView>(R.id.locateIcon).run {
                        setDrawableTint(R.color.black_100)
                    }
                }
                WisaChimeState.PLAYING -> {
                    containerView.findViewById<TextView>(R.id.locateTextView).run {
                        text = context.getString(R.string.sound_is_playing)
                        setTextColor(ContextCompat.getColor(context, R.color.color02shade09))
                    }

                    containerView.findViewById<ImageView>(R.id.locateIcon).run {
                        setDrawableTint(R.color.color02shade09)
                    }
                }
                WisaChimeState.FAILED -> {
                    containerView.findViewById<TextView>(R.id.locateTextView).run {
                        text = context.getString(R.string.tone_failed)
                        setTextColor(ContextCompat.getColor(context, R.color.color07shade01))
                    }
                    containerView.findViewById<ImageView>(R.id.locateIcon).run {
                        setDrawableTint(R.color.color07shade01)
                    }
                }
            }
        }

        /**
         * Maps the pre-assigned slot to its label. NONE, and any other value not listed, gives the
         * empty string.
         */
        private fun getTitle(slot: WisaPreAssignedSlot): String {
            return when (slot) {
                WisaPreAssignedSlot.LEFT -> context.getString(R.string.pre_assigned_left)
                WisaPreAssignedSlot.RIGHT -> context.getString(R.string.pre_assigned_right)
                WisaPreAssignedSlot.SUB -> context.getString(R.string.pre_assigned_sub)
                else -> ""
            }
        }

        /**
         * Maps a surround type to its row title. NONE, and any other value not listed, gives the
         * empty string, which onBind never reaches because NONE matches no branch there.
         */
        private fun getTitle(surroundType: WisaSurroundType): String {
            return when (surroundType) {
                WisaSurroundType.LEFT_FRONT -> context.getString(R.string.left_front)
                WisaSurroundType.LEFT_REAR -> context.getString(R.string.left_rear)
                WisaSurroundType.RIGHT_FRONT -> context.getString(R.string.right_front)
                WisaSurroundType.RIGHT_REAR -> context.getString(R.string.right_rear)
                WisaSurroundType.LEFT_SURROUND -> context.getString(R.string.surround_left)
                WisaSurroundType.RIGHT_SURROUND -> context.getString(R.string.surround_right)
                WisaSurroundType.SUB -> context.getString(R.string.surround_sub)
                WisaSurroundType.CENTER -> context.getString(R.string.center)
                else -> ""
            }
        }
    }
}
