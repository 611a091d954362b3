/*
 * Builds the three kinds of cell in an editable command grid: an empty slot, an add tile and a
 * command tile. Each bind first sets the cell container to the width passed in at construction,
 * then wires touch handlers that pass the holder itself, or its item, to a shared
 * GridEventListener, which carries out the drag, add, click and remove work. Command tiles show an
 * icon for a fixed set of colour and shape requests and a text label for anything else. The
 * command tile's close button fades in and out using the duration and interpolator held in the
 * companion object.
 */
package com.selrono.controlapp.services.av.grid

import android.animation.Animator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import com.selrono.controlapp.R
import com.selrono.controlapp.services.requests.AVRequests
import com.selrono.controlapp.services.requests.Request

/**
 * Being sealed fixes the set of cell kinds; each subclass passes its own layout constant from the
 * companion object up to BaseViewHolder.
 */
sealed class GridItemViewHolder<I: Any>(parent: ViewGroup, @LayoutRes layout: Int = 0): BaseViewHolder<I>(parent, layout) {

    /**
     * Placeholder cell with a Void item type, so it is bound with null; its only behaviour is that
     * a long press starts a drag.
     */
    class Empty(parent: ViewGroup, private val viewWidth: Int, private val dragListener: GridEventListener):

        GridItemViewHolder<Void>(parent, EMPTY_ITEM) {

        private val container = itemView.findViewById<ViewGroup>(R.id.vh_grid_button_empty_container)

        override fun bindView(item: Void?) {
            super.bindView(item)

            updateContainerParams(container, viewWidth)

            // Drag and swap items
            container.setOnLongClickListener {
                dragListener.startDrag(this@Empty)
                // Returning true consumes the long press, so the view does not also treat it as a
                // plain click.
                true
            }
        }
    }

    class AddCommand(parent: ViewGroup, private val viewWidth: Int, private val clickListener: GridEventListener):

        GridItemViewHolder<Void>(parent, ADD_COMMAND_ITEM) {

        private val container = itemView.findViewById<ViewGroup>(R.id.vh_grid_button_add_container)
        private val addButton: ImageView = container.findViewById(R.id.vh_grid_button_image)

        override fun bindView(item: Void?) {
            super.bindView(item)

            updateContainerParams(container, viewWidth)

            // Click to add an AV Command. These will not be draggable.
            container.setOnClickListener {
                // Taps only reach the listener while the add image is visible; with the image
                // hidden the tile ignores clicks.
                if (addButton.visibility == View.VISIBLE) {
                    clickListener.addGridItem(this)
                }
            }
        }
    }

    class Command(parent: ViewGroup,
                  private val viewWidth: Int,
                  private val eventListener: GridEventListener):

        GridItemViewHolder<Request>(parent, COMMAND_ITEM) {

        private val container = itemView.findViewById<ViewGroup>(R.id.vh_grid_button_container)
        private val textView: TextView = itemView.findViewById(R.id.vh_grid_button_textview)
        private val imageView: ImageView = itemView.findViewById(R.id.vh_grid_button_imageview)
        private val closeButton: ImageView = itemView.findViewById(R.id.vh_grid_button_close)

        override fun bindView(item: Request?) {
            super.bindView(item)

            updateContainerParams(container, viewWidth)

            // A null item falls through to the text branch, where the safe call yields a null
            // label and the text view is cleared.
            if (item != null && isColoredCommand(item)) {
                imageView.setImageResource(item.iconRes)
                imageView.visibility = View.VISIBLE
                textView.visibility = View.GONE
            } else {
                textView.text = item?.getLabel(context)
                imageView.visibility = View.GONE
                textView.visibility = View.VISIBLE
            }

            // Drag and swap items
            container.setOnLongClickListener {
                eventListener.startDrag(this)
                true
            }

            container.setOnClickListener {
                // The bound item is captured here and may be null, so the listener must accept a
                // null request.
                eventListener.clickGridItem(item)
            }

            // Remove the item from the grid
            closeButton.setOnClickListener {
                // The holder is passed rather than the item so the listener can find the cell's
                // current position in the grid.
                eventListener.removeGridItem(this)
            }
        }

        fun showCloseButton() {
            // Skips only when the button is already fully shown; a fade-out in progress has alpha
            // below 1, so it is reversed here.
            if (closeButton.visibility == View.VISIBLE && closeButton.alpha == 1f) return

            closeButton.visibility = View.VISIBLE
            // setListener(null) is needed because a view's animator keeps its last listener;
            // without it, the hide listener would set the button to GONE at the end of this
            // fade-in.
            closeButton.animate()
                    .setDuration(duration)
                    .alpha(1f)
                    .setInterpolator { interpolator.getInterpolation(it) }
                    .setListener(null)
                    .start()
        }

        fun hideCloseButton(immediate: Boolean = false) {
            // Returning early on GONE keeps repeated hides from restarting the fade. A show call
            // during a fade-out still runs, because the button's alpha is then below 1.
            if (closeButton.visibility == View.GONE) return

            // An immediate hide leaves alpha as it was, and a later show animates from that alpha
            // up to 1.
            if (immediate) {
                closeButton.visibility = View.GONE
            } else {
                closeButton.animate()
                        .setDuration(duration)
                        .alpha(0f)
                        .setInterpolator { interpolator.getInterpolation(it) }
                        .setListener(object : EndAnimationListener {
                            override fun onAnimationEnd(animation: Animator) {
                                closeButton.visibility = View.GONE
                            }
                        })
                        .start()
            }
        }
    }

    companion object {

        /**
         * Fade time in milliseconds, used for both showing and hiding the close button.
         */
        const val duration = 300L

        const val EMPTY_ITEM = R.layout.vh_grid_button_empty
        const val ADD_COMMAND_ITEM = R.layout.vh_grid_button_add
        const val COMMAND_ITEM = R.layout.vh_grid_button

        /**
         * A single instance is shared by every holder; the lambdas in the animations delegate to
         * it.
         */
        val interpolator = LinearOutSlowInInterpolator()
    }

    protected fun updateContainerParams(container: View, viewWidth: Int) {
        // The params are assigned back rather than only mutated, because assigning them through
        // the setter makes the view request a new layout with the new width.
        container.layoutParams = container.layoutParams.also {
            it.width = viewWidth
        }
    }

    /**
     * True when the command's request equals one of twelve AVRequests entries; those commands are
     * drawn with their iconRes instead of a text label.
     */
    protected fun isColoredCommand(command: Request): Boolean {
        return command.request == AVRequests.GREEN.request ||
            command.request == AVRequests.YELLOW.request ||
            command.request == AVRequests.BLUE.request ||
            command.request == AVRequests.RED.request ||
            command.request == AVRequests.GREEN_BUTTON.request ||
            command.request == AVRequests.YELLOW_BUTTON.request ||
            command.request == AVRequests.BLUE_BUTTON.request ||
            command.request == AVRequests.RED_BUTTON.request ||
            command.request == AVRequests.A_TRIANGLE.request ||
            command.request == AVRequests.B_SQUARE.request ||
            command.request == AVRequests.C_CIRCLE.request ||
            command.request == AVRequests.D_DIAMOND.request
    }
}
