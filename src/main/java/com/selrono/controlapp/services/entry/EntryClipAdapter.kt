/*
 * Shows paged video clips as swipeable list rows, with an optional status row at the end that
 * reports loading or errors. When the network state is neither null nor LOADED, one extra position
 * is added after the clips. Item count, view type and change notifications all use hasExtraRow, so
 * they always agree on where that row is. Each clip row is a VideoClipHolder that gets the
 * adapter's presenter on every bind. It reports checkbox selection and delete taps back to that
 * presenter. Opening or closing a row's swipe options attaches or removes the delete listener, and
 * toggling isEditMode rebinds every row so checkboxes show or hide.
 */
package com.selrono.controlapp.services.entry

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil

import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.common.NetworkStateItemViewHolder
import com.selrono.controlapp.common.paging.PagingRecyclerAdapter
import com.selrono.controlapp.common.paging.PagingRecyclerPresenter
import com.selrono.controlapp.view.SlidingHolder
import com.selrono.controlapp.view.listitems.MultiIconListItemView
import com.selrono.core.data.entry.VideoClip
import com.selrono.elements.adapters.ClickHolder
import com.selrono.elements.data.NetworkState
import com.selrono.style.text.SavantFontTextView
import com.selrono.utils.DateTimeUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * The editable flag decides whether rows can slide, whether thumbnails load and whether the lock
 * icon can appear.
 */
class EntryClipAdapter(var editable: Boolean) : PagingRecyclerAdapter<VideoClip, ClickHolder>(entryClipDiffCallback) {

    private var networkState: NetworkState? = null

    /**
     * The setter only notifies on a real change, and then rebinds every row because each row's
     * checkbox visibility depends on this flag.
     */
    var isEditMode: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * Set to the display width each time a clip view is created and passed to moveSlideOptions on
     * every bind; it stays 0 until the first clip row is created.
     */
    private var slideOptionsWidth = 0f

    companion object {
        /**
         * These values are matched against a clip's localEventId to choose its icon and label, and
         * any other id falls to the default branch.
         */
        const val ENTRY_TAMPER_EVENT = "TamperSwitchActivated"
        const val ENTRY_MOTION_EVENT = "EntryMotionEvent"
        const val ENTRY_NOISE_EVENT = "EntryNoiseEvent"
        const val ENTRY_KEY_EVENT = "EntryKeyEvent"
        const val ENTRY_RING_EVENT = "EntryRing"
        /**
         * Rows are matched by clipId and their contents by equality, so a clip that keeps its id
         * but changes fields is rebound in place rather than re-inserted.
         */
        val entryClipDiffCallback = object : DiffUtil.ItemCallback<VideoClip>() {
            override fun areItemsTheSame(oldItem: VideoClip, newItem: VideoClip) = (oldItem.clipId == newItem.clipId)
            override fun areContentsTheSame(oldItem: VideoClip, newItem: VideoClip) = (oldItem == newItem)
        }
    }

    /**
     * Compares whether the extra row existed before and after the change. For example, with 10
     * clips, going from null to a loading state inserts position 10. Going back to LOADED removes
     * position 10. Changing between two non-LOADED states just rebinds the last row.
     */
    fun setNetworkState(newNetworkState: NetworkState?) {
        val previousState: NetworkState? = networkState
        val hadExtraRow = hasExtraRow()
        networkState = newNetworkState
        val hasExtraRow = hasExtraRow()
        if (hadExtraRow != hasExtraRow) {
            if (hadExtraRow) {
                // super.getItemCount() is the clip count only, which equals the status row's index
                // whether or not that row is still counted.
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else if (hasExtraRow && previousState != newNetworkState) {
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * View types are layout resource ids, as returned by getItemViewType; any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClickHolder {
        val context = parent.context
        return when (viewType) {
            R.layout.video_clip_item -> {
                val view = LayoutInflater.from(context).inflate(
                        R.layout.video_clip_item,
                        parent,
                        false)
                slideOptionsWidth = parent.context.resources.displayMetrics.widthPixels.toFloat()
                val vcMargins = view.layoutParams as ViewGroup.MarginLayoutParams
                val res = context.resources
                // Landscape is checked first, so a large tablet in landscape gets row20 margins;
                // other devices get no side margin, and every row gets a row01 bottom margin.
                val sideMargin = when {
                    Control.isLandscape() -> res.getDimensionPixelSize(R.dimen.row20)
                    Control.isLargeTablet() -> res.getDimensionPixelSize(R.dimen.row08)
                    else -> 0
                }
                vcMargins.setMargins(
                        sideMargin,
                        0,
                        sideMargin,
                        context.resources.getDimensionPixelSize(R.dimen.row01)
                )
                view.layoutParams = vcMargins
                VideoClipHolder(view)
            }
            R.layout.network_state_item -> {
                val view = LayoutInflater.from(context).inflate(R.layout.network_state_item, parent, false)
                NetworkStateItemViewHolder(view)
            }
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    /**
     * Both null and LOADED mean no status row.
     */
    private fun hasExtraRow() = networkState != null && networkState != NetworkState.LOADED

    /**
     * Only the last position can be the status row, and only while hasExtraRow is true.
     */
    override fun getItemViewType(position: Int) =
            if (hasExtraRow() && position == itemCount - 1) {
                R.layout.network_state_item
            } else {
                R.layout.video_clip_item
            }

    override fun onBindViewHolder(holder: ClickHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.video_clip_item -> {
                // If getItem returns null, bind and the checkbox update are skipped, so the holder
                // keeps whatever it last showed.
                val videoClip = getItem(position)
                val videoClipHolder = holder as VideoClipHolder
                // The presenter is set before binding because setCheckboxVisibility reads its
                // selectedItems.
                videoClipHolder.presenter = presenter
                videoClip?.let {
                    videoClipHolder.bind(it, editable)
                    videoClipHolder.setCheckboxVisibility(isEditMode)
                }
                videoClipHolder.moveSlideOptions(slideOptionsWidth)
            }
            R.layout.network_state_item -> (holder as NetworkStateItemViewHolder).bindTo(networkState)
        }
    }

    /**
     * Adds one position for the status row when it is shown.
     */
    override fun getItemCount(): Int = super.getItemCount() + if (hasExtraRow()) 1 else 0

    /**
     * Recycled clip rows are closed without animation so a reused row never appears swiped open.
     */
    override fun onViewRecycled(holder: ClickHolder) {
        super.onViewRecycled(holder)
        if (holder is VideoClipHolder) {
            holder.close(false)
        }
    }

    class VideoClipHolder(itemView: View) : SlidingHolder(itemView) {
        private val videoClipInfo: MultiIconListItemView = itemView.findViewById(R.id.video_clip_info_container)
        private val videoClipDelete: TextView = itemView.findViewById(R.id.video_clip_delete_option)
        private val videoClipSpinner: ProgressBar = itemView.findViewById(R.id.video_clip_loading_spinner)
        private val videoClipThumbnail: ImageView = itemView.findViewById(R.id.video_clip_thumbnail)
        private val videoClipDuration: SavantFontTextView = itemView.findViewById(R.id.video_clip_duration)
        private val videoClipCheckbox: AppCompatCheckBox = itemView.findViewById(R.id.video_clip_select_checkbox)

        /**
         * All presenter calls use safe calls, so clicks on a holder without a presenter do
         * nothing.
         */
        internal var presenter: PagingRecyclerPresenter<in VideoClipHolder, *>? = null

        init {
            val viewHolder = itemView.findViewById<ConstraintLayout>(R.id.video_clip_holder_view)
            // holderView and slideOptions are assigned before the initial close(false) call below.
            holderView = viewHolder

            val videoClipSlideOptions = itemView.findViewById<LinearLayout>(R.id.video_clip_swiped_options)
            slideOptions = videoClipSlideOptions

            // The click has already toggled isChecked, so a checked box means the clip was just
            // selected and an unchecked one means it was deselected.
            videoClipCheckbox?.setOnClickListener {
                if (videoClipCheckbox.isChecked) {
                    presenter?.onItemSelected(this)
                } else {
                    presenter?.onItemRemoved(this)
                }
            }

            // Start closed
            close(false)
        }

        /**
         * The delete listener is attached only after the options are opened and cleared before
         * closing, so delete works only while the options are revealed.
         */
        override fun open(animate: Boolean) {
            super.open(animate)
            initOptionsClickListeners()
        }

        override fun close(animate: Boolean) {
            clearOptionsClickListeners()
            super.close(animate)
        }

        /**
         * Set by bind and used by setCheckboxVisibility to look the clip up in the presenter's
         * selection.
         */
        var videoClip: VideoClip? = null
        var eventLabel: String = ""
        var dateLabel: String = ""
        var isSelected: Boolean = false

        fun bind(videoClip: VideoClip, editable: Boolean) {
            canSlide = editable
            // Resets any swipe state left from the previous clip this holder showed.
            close(false)
            setVideoClipData(videoClip)
            if (editable) {
                setThumbnailImage(videoClip.thumbUrl)
            } else {
                videoClipThumbnail.visibility = View.GONE
                setSpinnerVisibility(View.GONE)
            }
            setVideoClipEventLabelAndIcon(videoClip.localEventId)
            // The lock appears only for protected clips in editable mode.
            setVideoClipLockIcon(videoClip.protected && editable)
            setVideoClipDateLabel(videoClip.startTime)
            setVideoClipDuration(videoClip.startTime, videoClip.endTime)
        }

        private fun initOptionsClickListeners() {
            videoClipDelete.setOnClickListener { _ ->
                presenter?.onDeleteButtonClick(this, adapterPosition) {
                    close(true)
                }
            }
        }

        private fun clearOptionsClickListeners() {
            videoClipDelete.setOnClickListener(null)
            // Clearing the listener does not reset clickability in Android, since setting a
            // listener marked the view clickable, so it is turned off explicitly.
            videoClipDelete.isClickable = false
        }

        fun setCheckboxVisibility(visible: Boolean) {
            videoClipCheckbox.visibility = if (visible) View.VISIBLE else View.GONE
            // The box is checked only when the presenter and its selectedItems exist and contain
            // this clip; otherwise the == true comparison leaves it unchecked.
            videoClipCheckbox.isChecked = presenter?.selectedItems?.contains(videoClip) == true
        }

        private fun setSpinnerVisibility(visibility: Int) {
            videoClipSpinner.visibility = visibility
        }

        private fun setVideoClipDurationVisibility(visibility: Int) {
            videoClipDuration.visibility = visibility
        }

        private fun setVideoClipData(clip: VideoClip) {
            videoClip = clip
        }

        private fun setThumbnailImage(thumbURL: String) {
            // An empty URL cancels any pending Picasso load for this reused ImageView, so an older
            // image cannot land on it, and shows the placeholder with the duration visible.
            if (TextUtils.isEmpty(thumbURL)) {
                Picasso.get().cancelRequest(videoClipThumbnail)
                setVideoClipDurationVisibility(View.VISIBLE)
                videoClipThumbnail.setImageResource(R.drawable.ic_view_clip_thumbnail)
                setSpinnerVisibility(View.GONE)
            } else {
                // While loading, the spinner shows and the duration is hidden. Success restores
                // the duration. An error hides the spinner and shows the error icon, leaving the
                // duration hidden.
                setSpinnerVisibility(View.VISIBLE)
                setVideoClipDurationVisibility(View.GONE)
                videoClipThumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
                Picasso.get().load(thumbURL)
                        .into(videoClipThumbnail, object : Callback {
                            override fun onSuccess() {
                                setSpinnerVisibility(View.GONE)
                                setVideoClipDurationVisibility(View.VISIBLE)
                            }

                            override fun onError(ignored: Exception) {
                                setSpinnerVisibility(View.GONE)
                                setErrorThumbnailImage(R.drawable.ic_host_error_96)
                            }
                        })
            }
        }

        private fun setErrorThumbnailImage(errorImage: Int) {
            // CENTER scaling keeps the error icon at its own size instead of cropping it as clip
            // thumbnails are.
            videoClipThumbnail.scaleType = ImageView.ScaleType.CENTER
            Picasso.get().load(errorImage).into(videoClipThumbnail)
        }

        /**
         * Each branch sets the left icon and eventLabel, and the key-press event and unknown ids
         * share the same icon.
         */
        private fun setVideoClipEventLabelAndIcon(eventID: String) {
            when (eventID) {
                ENTRY_TAMPER_EVENT -> {
                    videoClipInfo.setLeftImageResource(R.drawable.ic_entry_tampering)
                    eventLabel = "Tampering detected."
                }
                ENTRY_MOTION_EVENT -> {
                    videoClipInfo.setLeftImageResource(R.drawable.ic_entry_motion)
                    eventLabel = "Motion detected."

                }
                ENTRY_NOISE_EVENT -> {
                    videoClipInfo.setLeftImageResource(R.drawable.ic_entry_noise)
                    eventLabel = "Noise detected."
                }
                ENTRY_KEY_EVENT -> {
                    videoClipInfo.setLeftImageResource(R.drawable.ic_entry_orange_96)
                    eventLabel = "Button press detected."
                }
                ENTRY_RING_EVENT -> {
                    videoClipInfo.setLeftImageResource(R.drawable.ring_press_icon)
                    eventLabel = "Ring detected."
                }
                else -> {
                    videoClipInfo.setLeftImageResource(R.drawable.ic_entry_orange_96)
                    eventLabel = "Live view event detected."
                }
            }
            videoClipInfo.setLabel(eventLabel)
            videoClipInfo.setLeftImageSizeRes(R.dimen.row06)
            videoClipInfo.setMarginSidesRes(R.dimen.row005)
        }

        /**
         * The lock image is always assigned and then only enabled or disabled, so the same view
         * serves locked and unlocked clips.
         */
        private fun setVideoClipLockIcon(locked: Boolean) {
            videoClipInfo.setRightImageResource(R.drawable.ic_lock_icon)
            videoClipInfo.setRightImageMargin(R.dimen.row03)
            videoClipInfo.setRightImageEnabled(locked)
        }

        private fun setVideoClipDateLabel(dateTimeString: String) {
            // An empty timestamp clears the sub-label instead of being parsed.
            if (dateTimeString.isEmpty()) {
                dateLabel = ""
                videoClipInfo.setSubLabel(dateLabel)
                return
            }
            val formattedTimeString: String
            // Joda parses the string as an ISO-8601 date-time and throws IllegalArgumentException
            // if it cannot.
            val dateTime = DateTime(dateTimeString)
            val todaysLocalDate = LocalDate.now()
            // A clip from today at 15:05 reads "Today 3:05 PM", one from yesterday reads
            // "Yesterday 3:05 PM", and an older one reads for example "March 04, 3:05 PM".
            when {
                DateTimeUtils.isToday(dateTime, todaysLocalDate) -> {
                    formattedTimeString = DateTimeFormat.forPattern("h:mm aa").print(dateTime)
                    dateLabel = "Today $formattedTimeString"
                    videoClipInfo.setSubLabel(dateLabel)
                }
                DateTimeUtils.isYesterday(dateTime, todaysLocalDate) -> {
                    formattedTimeString = DateTimeFormat.forPattern("h:mm aa").print(dateTime)
                    dateLabel = "Yesterday $formattedTimeString"
                    videoClipInfo.setSubLabel("Yesterday " + formattedTimeString)
                }
                else -> {
                    formattedTimeString = DateTimeFormat.forPattern("MMMM dd, h:mm aa").print(dateTime)
                    dateLabel = formattedTimeString
                    videoClipInfo.setSubLabel(formattedTimeString)
                }
            }
        }

        private fun setVideoClipDuration(clipStart: String, clipEnd: String) {
            if (clipStart.isNotEmpty() && clipEnd.isNotEmpty()) {
                val startTime = DateTime(clipStart)
                val endTime = DateTime(clipEnd)

                val duration = Duration(startTime, endTime)
                val duration_in_millis = duration.millis
                // Shown as minutes and seconds with hours dropped. For example, 3725000 ms gives
                // 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, so the text is "02:05".
                val durationFormat = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(duration_in_millis) - TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(duration_in_millis)),
                        TimeUnit.MILLISECONDS.toSeconds(duration_in_millis) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(duration_in_millis))
                )
                videoClipDuration.text = durationFormat
            } else videoClipDuration.text = "-- : --"

        }
    }
}
