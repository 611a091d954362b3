/*
 * Builds the top-row views of a garage-door micro-interaction from the presenter's current entity
 * type. Type 1 gets two text rows, close at row 0 and open at row 1. Type 0 gets one square toggle
 * icon at row 0. These rows must match the counts from the presenter's getTopRowCount and the
 * indices it acts on in handleOnTopRowClicked.
 */
package com.selrono.controlapp.services.security.locks

import android.graphics.PorterDuff
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.selrono.controlapp.R
import com.selrono.controlapp.common.MicroInteractionFragment
import com.selrono.core.data.SavantEntities.GarageEntity
import com.selrono.style.text.SavantFont
import com.selrono.style.text.SavantFontTextView
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(GarageDoorMicroInteractionPresenter::class)
class GarageDoorMicroInteractionFragment : MicroInteractionFragment<GarageDoorMicroInteractionPresenter>() {
    override fun getTopView(textSwitcherIndex: Int, rowIndex: Int): View {
        // Any entity type or row index not matched below returns this bare View, so an extra row
        // shows up empty.
        var returnView: View = View(context)

        when (presenter.currentEntityType) {
            // door type: separate close and open rows
            1 -> {
                val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.gravity = Gravity.CENTER

                when (rowIndex) {
                    0 -> {
                        returnView = SavantFontTextView(activity).apply {
                            this.setText(R.string.close)
                            this.layoutParams = layoutParams
                            SavantFont.setTypeFaceFromType(this, 6)
                            setTextColor(resources.getColor(R.color.color02shade01))
                            isAllCaps = true
                        }
                    }
                    1 -> {
                        returnView = SavantFontTextView(activity).apply {
                            this.setText(R.string.open)
                            this.layoutParams = layoutParams
                            SavantFont.setTypeFaceFromType(this, 6)
                            setTextColor(resources.getColor(R.color.color02shade01))
                            isAllCaps = true
                        }
                    }
                }
            }
            // opener type: a single toggle row
            0 -> {
                // The box is mButtonHeight by mButtonHeight, so FIT_CENTER scales the toggle
                // drawable to fit a square of the button's height.
                val layoutParams = FrameLayout.LayoutParams(mButtonHeight, mButtonHeight)
                layoutParams.gravity = Gravity.CENTER
                if (rowIndex == 0) {
                    returnView = ImageView(context).apply {
                        this.scaleType = ImageView.ScaleType.FIT_CENTER
                        this.layoutParams = layoutParams
                        setImageResource(R.drawable.garage_toggle_vector)
                        setColorFilter(resources.getColor(R.color.color05shade01), PorterDuff.Mode.MULTIPLY)
                    }
                }
            }
        }
        // With clicks and focus turned off, the row view neither consumes touches nor takes focus,
        // so these events are left to its parent.
        returnView.isClickable = false
        returnView.isFocusable = false
        returnView.setBackgroundResource(R.drawable.transparent)
        return returnView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object {

        const val MODEL = "model"
        @JvmStatic
        fun newInstance(garageDoorItems : ArrayList<GarageEntity>, source: View): GarageDoorMicroInteractionFragment {

            // Starts from the bundle the base class builds for the source view, then adds the
            // garage entities to it.
            val bundle = buildBundle(source)

            val fragment = GarageDoorMicroInteractionFragment()

            // This key string must equal the presenter's MODEL, because the presenter reads this
            // list back in onCreate.
            bundle.putParcelableArrayList(MODEL, garageDoorItems)
            fragment.arguments = bundle

            return fragment
        }

    }
}
