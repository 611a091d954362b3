/*
 * Shows color favorites as a RecyclerView list and, at one fixed position, a message about the
 * favorites limit. The item count comes from the presenter, and the view type picks which layout
 * and holder to build. Both holder kinds share one base type, so the presenter can call either
 * display method on any holder; each subclass ignores the call that does not apply to it.
 */
package com.selrono.controlapp.services.lighting

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selrono.control.trueimage.ColorFavorite
import com.selrono.controlapp.R
import com.selrono.controlapp.common.RecyclerAdapter
import com.selrono.controlapp.view.SlidingHolder
import com.selrono.elements.presenters.lighting.ColorFavoritesViewHolderView
import com.selrono.style.text.SavantFontTextView

import savant.savantmvp.model.environmental.lighting.convertRGBWToHSV

class ColorFavoritesAdapter : RecyclerAdapter<ColorFavoritesAdapter.ColorFavoritesViewHolder>() {
    /**
     * View type 0 inflates a favorite swatch; any other type inflates the limit message. The
     * message holder extends the swatch holder, so both fit the adapter's generic type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorFavoritesViewHolder {
        val context = parent.context
        val holder =
            if (viewType == 0) {
                val view = LayoutInflater.from(context).inflate(R.layout.color_favorite_item,
                    parent, false)
                ColorFavoritesViewHolder(view)
            } else {
                val view = LayoutInflater.from(context).inflate(R.layout.max_color_favorites_message,
                    parent, false)
                ColorFavsMaxLimitMsgViewHolder(view)

            }
        return holder
    }

    override fun getItemCount(): Int {
        return presenter.getItemCount()
    }

    override fun getItemViewType(position: Int): Int {
            // The item at position 50 holds the favorites limit message
            if (position == 50)
                return 1
            return 0
    }

    /**
     * Paints a favorite as a circle filled with a color built from the favorite's RGBW values and
     * its brightness.
     */
    open class ColorFavoritesViewHolder(itemView : View) : SlidingHolder(itemView),
        ColorFavoritesViewHolderView {
        override fun showColorFavoriteItem(colorFavorite: ColorFavorite) {
            // Clearing to 0 first makes the next call load a fresh drawable, because View ignores
            // a repeated call with the same resource id; a recycled view would otherwise keep the
            // tint from an earlier favorite.
            itemView.findViewById<View>(R.id.container).setBackgroundResource(0)
            itemView.findViewById<View>(R.id.container).setBackgroundResource(
                R.drawable.color_favorite_circle_item)
            itemView.findViewById<View>(R.id.container).background.clearColorFilter()
            // Only hue and saturation are used from the conversion; the HSV value comes from
            // brightness instead of hsv[2].
            val hsv = convertRGBWToHSV(
                colorFavorite.r,
                colorFavorite.g,
                colorFavorite.b,
                colorFavorite.w)
            val hue = hsv[0]
            val sat = hsv[1]
            // Maps brightness (0..100) onto the HSV value along an ease-out curve
            val value = (1 - Math.pow(1 - colorFavorite.brightness / 100.0, 2.0)).toFloat()

            // For example, brightness 50 gives 1 - 0.5^2 = 0.75, brightness 100 gives 1, and
            // brightness 0 gives black whatever the hue.
            val colorInt = Color.HSVToColor(floatArrayOf(hue, sat, value))
            // The cast requires color_favorite_circle_item to be a gradient shape drawable, or
            // this throws ClassCastException.
            val background = itemView.findViewById<View>(R.id.container).background
            (background as GradientDrawable).setColor(colorInt)
        }


        override fun showMaxColorFavsExceededMsg(show: Boolean) = Unit
    }

    /**
     * Used only for the message row, so swatch drawing is a no-op here.
     */
    class ColorFavsMaxLimitMsgViewHolder(itemView: View) : ColorFavoritesViewHolder(itemView) {
        override fun showColorFavoriteItem(colorFavorite: ColorFavorite) = Unit

        override fun showMaxColorFavsExceededMsg(show: Boolean) {
            val maxColorFavsExceededMsgView =
                itemView.findViewById<SavantFontTextView>(R.id.maxColorFavsMessage)
            // INVISIBLE rather than GONE keeps the row's space when the message is hidden.
            maxColorFavsExceededMsgView.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }
    }
}
