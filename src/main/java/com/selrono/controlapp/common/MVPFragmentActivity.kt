/*
 * Base activity for presenter-driven screens that show one fragment at a time inside a slide-down
 * panel, with an optional background home image. onCreate inflates the shared fragment layout and
 * binds the image target only when the presenter asks for it. It also registers a listener that
 * finishes the activity once the panel collapses. Each pushFragment variant swaps the fragment in
 * a container, first handing any ControlFragment this activity's presenter so the fragment can
 * reach its host.
 */
package com.selrono.controlapp.common

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.application.ControlFragment
import com.selrono.controlapp.application.ControlMVPActivity
import com.selrono.controlapp.home.HomeImageHelper
import com.selrono.elements.activities.SlideDownActivity
import com.selrono.elements.presenters.BaseFragmentActivityPresenter
import com.selrono.elements.presenters.BaseFragmentActivityView
import com.selrono.elements.presenters.PushRequest
import com.selrono.uielements.ScrimInsetsFrameLayout
import com.selrono.uielements.slidelayouts.SimpleSlideDownLayout
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(BaseFragmentActivityPresenter::class)
abstract class MVPFragmentActivity<P> : ControlMVPActivity<P>(), BaseFragmentActivityView, SlideDownActivity
        where P: BaseFragmentActivityPresenter<*> {

    private var imageHelper: HomeImageHelper? = null

    /*********************************************************************************************
     * Overrides
     ********************************************************************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imageHelper = HomeImageHelper()
        setContentView(R.layout.activity_fragment)

        // The presenter is queried here, so it must already be available once super.onCreate has
        // returned.
        if (presenter.isBackgroundHomeImage()) {
            imageHelper?.setImageTarget(findViewById(R.id.backgroundImage))
        }
        setupSlidingLayout()

        findViewById<ScrimInsetsFrameLayout>(R.id.scrimInsetsLayout).setBackgroundResource(R.color.color02shade01)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the only reference this activity keeps to the helper created in onCreate.
        imageHelper = null
    }

    /*********************************************************************************************
     * Slider logic
     ********************************************************************************************/

    override fun setDragView(dragView: View) {
        // Each slider method looks the layout up by id on every call rather than caching it, so it
        // works only after setContentView in onCreate.
        findViewById<SimpleSlideDownLayout>(R.id.slidingDownLayout).setDragView(dragView)
    }

    override fun setDragEnabled(enabled: Boolean) {
        findViewById<SimpleSlideDownLayout>(R.id.slidingDownLayout).isTouchEnabled = enabled
    }

    override fun getSlideLayout() : SimpleSlideDownLayout {
        return findViewById(R.id.slidingDownLayout)
    }
 
    /*********************************************************************************************
     * Fragment Management
     ********************************************************************************************/

    override fun pushFragment(fragment: Fragment) {
        // The plain Fragment overload always animates.
        pushFragment(fragment, true)
    }

    // Unlike the PushRequest overload, this never adds to the back stack and sets only enter/exit
    // animations, so popping cannot bring back the replaced fragment. It always targets
    // R.id.fragment_container.
    fun pushFragment(fragment: Fragment, animate: Boolean) {
        if (fragment is ControlFragment<*>) {
            fragment.presenter.activityPresenter = presenter
        }

        val transaction = supportFragmentManager.beginTransaction()

        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        transaction.replace(R.id.fragment_container, fragment)
        transaction.commit()
    }

    override fun pushFragment(request: PushRequest) {
        val fragment = request.fragment ?: return

        if (fragment is ControlFragment<*>) {
            fragment.presenter.activityPresenter = presenter
        }

        // Same steps as ControlFragment.pushFragment, but the fragment is linked to this
        // activity's own presenter. The fragment manager is always present here, so the push is
        // never skipped.
        supportFragmentManager.beginTransaction().apply {
            if (request.addToBackStack) addToBackStack(request.fragmentTag)
            setCustomAnimations(
                    if (request.animateIn) R.anim.slide_in_right else 0,
                    if (request.animateIn) R.anim.slide_out_left else 0,
                    if (request.animatePop) R.anim.slide_in_left else 0,
                    if (request.animatePop) R.anim.slide_out_right else 0)
            replace(request.containerId ?: R.id.fragment_container, fragment, request.fragmentTag)
            commit()
        }
    }

    /*********************************************************************************************
     * Private Helper Methods
     ********************************************************************************************/

    private fun setupSlidingLayout() {
        findViewById<SimpleSlideDownLayout>(R.id.slidingDownLayout).addPanelSlideListener(object : SimpleSlideDownLayout.SimplePanelSlideListener() {
            override fun onPanelCollapsed(panel: View?) {
                // Collapsing the panel counts as dismissing the screen. The fade-out replaces the
                // default exit transition so the activity does not slide away a second time.
                finish()
                overridePendingTransition(0, android.R.anim.fade_out)
            }
        })
    }
}
