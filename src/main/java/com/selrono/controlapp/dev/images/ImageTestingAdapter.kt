/*
 * Shows each room as a list row with its name and an image. The image comes from a
 * SavantImageObserver subscription tied to the view holder and the room, and its callback loads
 * the result into the row's ImageView with Picasso. The adapter only supplies the row layout and
 * holder; the list data reaches it through the inherited MviListAdapter update path.
 */
package com.selrono.controlapp.dev.images

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.core.data.room.Room
import com.selrono.images.SavantImageObserver
import com.selrono.images.load
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import com.squareup.picasso.Picasso
import io.reactivex.disposables.Disposable

class ImageTestingAdapter(fragment: Fragment) : MviListAdapter<Room>(fragment) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<Room> {
        return ImageTestingViewHolder(parent.inflate(R.layout.listview_item_image_testing))
    }

    inner class ImageTestingViewHolder(itemView: View) : MviListViewHolder<Room>(itemView) {
        /**
         * Kept per holder so each rebind can end the earlier room's subscription; it is null until
         * the first bind.
         */
        private var imageDisposable: Disposable? = null

        override fun onBind(item: Room) {
            containerView.findViewById<TextView>(R.id.roomNameTextView).text = item.name

            // Drop the previous room's image subscription before binding a new one
            imageDisposable?.dispose()
            imageDisposable = SavantImageObserver.subscribe(this, item) {
                // The drawable is passed to the load extension along with the observed value.
                Picasso.get().load(it, R.drawable.img_empty_home)
                        .into(containerView.findViewById<ImageView>(R.id.roomImageView))
            }
        }
    }
}
