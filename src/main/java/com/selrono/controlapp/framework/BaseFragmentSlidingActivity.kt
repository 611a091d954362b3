package com.selrono.controlapp.framework

import android.os.Bundle
import android.view.View
import com.selrono.controlapp.R
import com.selrono.uielements.slidelayouts.SimpleSlideDownLayout

/**
 * A [BaseFragmentActivity] whose content sits in a slide-down panel: dragging the panel down
 * (by the drag view a fragment sets, usually its toolbar) closes the activity. Open it through
 * `screen.startActivity(context)` with `activity = BaseFragmentSlidingActivity::class.java`.
 */
open class BaseFragmentSlidingActivity : BaseFragmentActivity(), SlideDownHost {

    override val layoutRes = R.layout.activity_fragment_sliding

    private val slideLayout: SimpleSlideDownLayout
        get() = requireViewById(R.id.slidingDownLayout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        slideLayout.addPanelSlideListener(object : SimpleSlideDownLayout.SimplePanelSlideListener() {
            override fun onPanelCollapsed(panel: View?) {
                // Dragged all the way down: close without the screen's pop animation.
                finish()
                overridePendingTransition(0, android.R.anim.fade_out)
            }
        })
    }

    override fun setDragEnabled(enabled: Boolean) {
        slideLayout.isTouchEnabled = enabled
    }

    override fun setDragView(view: View) {
        slideLayout.setDragView(view)
    }

    override fun getDragState(): SimpleSlideDownLayout.SlideState {
        return slideLayout.panelState
    }
}
