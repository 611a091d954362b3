/*
 * A development screen that lists all rooms with their images and shows the current home's large
 * image above the list. onCreate links the view model's rooms state to the adapter and subscribes
 * to the home image. Then onViewCreated sets up the toolbar, the list and a button that pushes
 * another instance of this same screen onto the navigation stack.
 */
package com.selrono.controlapp.dev.images

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.core.images.SavantImageManager
import com.selrono.images.SavantImageObserver
import com.selrono.images.load
import com.selrono.itemDecoration.SimpleSpacesItemDecoration
import com.selrono.uielements.SavantToolbar
import com.squareup.picasso.Picasso
import com.evrino.mvi.extensions.viewModel

class ImageTestingFragment : BaseFragment() {
    private val viewModel: ImageTestingViewModel by viewModel()
    private val adapter = ImageTestingAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each change to the rooms list in the view state hands the new list to the adapter.
        selectSubscribe(viewModel, ImageTestingViewState::rooms, adapter::updateData)

        // When no home is current, no subscription is made and the home image view keeps whatever
        // the layout gives it.
        Savant.control.currentHome?.let { home ->
            SavantImageObserver.subscribe(this, home, SavantImageManager.ImageSize.LARGE) {
                Picasso.get().load(it, R.drawable.img_home_mid)
                        .into(requireView().findViewById<ImageView>(R.id.homeImageView))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_testing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar is set as the drag handle for slider.
        slider.setDragView(requireView().findViewById(R.id.toolbar))

        requireView().findViewById<SavantToolbar>(R.id.toolbar).apply {
            withTitle("Image Testing")
            withLeftIcon(R.drawable.ic_action_bar_down_48, true)
            // The listener ignores the button type, so any toolbar button click goes back.
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType) {
                    nav.goBack()
                }
            })
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The same row04 dimension is passed for all three spacing arguments.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SimpleSpacesItemDecoration(requireContext(), R.dimen.row04, R.dimen.row04, R.dimen.row04))

        requireView().findViewById<Button>(R.id.pushScreenButton).setOnClickListener {
            // Each click stacks a fresh ImageTestingFragment with its own view model and
            // subscriptions.
            nav.pushScreen(screen(ImageTestingFragment::class.java))
        }
    }
}
