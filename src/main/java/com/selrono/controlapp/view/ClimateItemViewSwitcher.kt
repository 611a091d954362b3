/*
 * Fills a view switcher with two centered climate sub-views, each showing a title and a status.
 * The caller picks setTextViews to fill both views or setTextView to fill only the first, with
 * each pair's first value used as the title and its second as the status.
 */
package com.selrono.controlapp.view

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.Gravity

class ClimateItemViewSwitcher(context: Context, attributes: AttributeSet) : SavantViewSwitcher(context, attributes) {

    init {
        firstView = ClimateServicePagerItemSubView(context)
        secondView = ClimateServicePagerItemSubView(context)
        (firstView as ClimateServicePagerItemSubView).gravity = Gravity.CENTER
        (secondView as ClimateServicePagerItemSubView).gravity = Gravity.CENTER

        // listOfNotNull would drop nulls, though both views were just created.
        addTheViews(listOfNotNull(firstView, secondView))
    }

    fun setTextViews(firstPair: Pair<String, String>, secondPair: Pair<String, String>) {
        // Set first item
        (firstView as ClimateServicePagerItemSubView).setTitleText(firstPair.first)
        (firstView as ClimateServicePagerItemSubView).setStatusText(firstPair.second)

        // Set second item
        (secondView as ClimateServicePagerItemSubView).setTitleText(secondPair.first)
        (secondView as ClimateServicePagerItemSubView).setStatusText(secondPair.second)
    }

    /**
     * Leaves the second view's text as it was.
     */
    fun setTextView(title: String, status: String) {
        (firstView as ClimateServicePagerItemSubView).setTitleText(title)
        (firstView as ClimateServicePagerItemSubView).setStatusText(status)
    }
}
