package com.selrono.controlapp.view

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import android.widget.FrameLayout

import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.services.ServiceEntry
import com.selrono.controlapp.services.ServiceItemView

class ServicePageClimateItemView(context: Context) : ServiceItemView(context) {

    private val viewSwitcher: ClimateItemViewSwitcher
    private var thermostatList: List<String> = emptyList()
    private val thermostatValuePair: ArrayList<ThermostatValues> = ArrayList()
    private var currentPair: Pair<Int, Int> = Pair.create(0, 1)

    /**
     * Used for both fades. With both at 2500 ms, one pair takes four waits, 10 seconds, before the
     * next pair is chosen.
     */
    private val ANIMATION_DURATION = 2500.toLong()

    private var hasBeenInitialized = false

    init {
        FrameLayout.inflate(context, R.layout.climate_service_page_item_view, this)

        viewSwitcher = findViewById(R.id.view_switcher)
        viewSwitcher.setInAnimation(context, R.anim.fade_in_climate_service_item)
        viewSwitcher.setOutAnimation(context, R.anim.fade_out_climate_service_item)
        viewSwitcher.outAnimation.duration = ANIMATION_DURATION
        viewSwitcher.inAnimation.duration = ANIMATION_DURATION
    }

    override fun setServiceEntry(serviceEntry: ServiceEntry?) {
        thermostatList = serviceEntry?.statusTextList as List<String>
        refreshData()
        startViewAnimation(true)
        // Marks the loop as started so the next resume does not start a second chain.
        hasBeenInitialized = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        resumeAnimation()
    }

    override fun resumeAnimation() {
        super.resumeAnimation()
        if (!hasBeenInitialized) {
            hasBeenInitialized = true
            startViewAnimation(true)
        }
    }

    override fun pauseAnimation() {
        super.pauseAnimation()
        // The listener and the pending step are dropped, so the chain stops here and a resume
        // starts a single new one.
        viewSwitcher.setAnimationListener(null)
        if (thermostatValuePair.size > 1)
            viewSwitcher.clearViews()
        hasBeenInitialized = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pauseAnimation()
        // Only more than one thermostat runs the switcher chain, so only then is there a pending
        // step to clear.
        if (thermostatValuePair.size > 1)
            viewSwitcher.clearViews()
        //Resetting this variable lets the animation start again the next time the view is resumed.
        hasBeenInitialized = false
    }

    data class ThermostatValues(val name: String, val temperature: String)

    /**
     * Retrieves the current temperature values of the thermostats associated with this service
     * and adds the data to the array.
     */
    private fun refreshData() {
        val environmentalData = Savant.states.environmentalValues
        for (thermostat in thermostatList) {
            val temp = environmentalData.getCurrentZoneTemperature(thermostat)
            // Entries are matched by name, so a refresh replaces values in place and keeps the
            // indices in currentPair pointing at the same thermostats; a repeated name keeps one
            // entry.
            val alreadyAdded = thermostatValuePair.indexOfFirst { it.name == thermostat }
            if (alreadyAdded != -1) {
                thermostatValuePair[thermostatValuePair.indexOfFirst {
                    it.name == thermostat
                }] = ThermostatValues(thermostat, updateTemperatureText(temp))
            } else {
                thermostatValuePair.add(ThermostatValues(thermostat, updateTemperatureText(temp)))
            }
        }
    }

    /**
     * Starts the animation loop for the view. Listens for changes to the animation and
     * performs the appropriate action based on the number of thermostats associated with
     * this service.
     *
     * EX: If there is only 1 thermostat, then it is displayed with its
     * temperature value without being animated.
     */
    private fun startViewAnimation(firstTime: Boolean) {
        // One thermostat is shown fixed, and none shows the climate label with "--"; neither
        // starts the switcher chain.
        when {
            thermostatValuePair.size > 1 -> {
                setSwitcherText()
                viewSwitcher.animateFirstView(firstTime)
                viewSwitcher.setAnimationListener(object : SavantViewSwitcher.AnimationListener {
                    override fun animationEnded() {
                        updateCurrentPair()
                    }
                })
            }
            thermostatValuePair.size == 1 ->
                viewSwitcher.setTextView(thermostatValuePair[0].name, thermostatValuePair[0].temperature)
            else ->
                viewSwitcher.setTextView(resources.getString(R.string.climate), updateTemperatureText(""))
        }
    }

    /**
     * Updates the current pair of thermostat values that will
     * be displayed in the switcher and then animates them.
     */
    private fun updateCurrentPair() {
        // Walks the list two at a time and wraps. With 5 entries: (0,1), (2,3), (4,0), (1,2),
        // (3,4), back to (0,1). With 3: (0,1), (2,0), (1,2), (0,1).
        currentPair = when {
            thermostatValuePair.size == 2 -> //Case for when this service has 2 thermostats associated with it. Reset to the first index
                Pair.create(0, 1)
            (currentPair.second == thermostatValuePair.size - 1) -> //Case for when the second index reaches the end of the list
                Pair.create(0, 1)
            (currentPair.second == 0) -> //Case for when the previous pair wrapped around to the start of the list
                Pair.create(1, 2)
            currentPair.second + 2 < thermostatValuePair.size -> //Case for when more than two thermostats are left to show
                Pair.create(currentPair.first + 2, currentPair.second + 2)
            (currentPair.second + 2 == thermostatValuePair.size) -> //Case for when only the last thermostat is left; pair it with the first one
                Pair.create(thermostatValuePair.size - 1, 0)
            else -> // All other cases
                Pair.create(0, 1)
        }
        // Not the first run, so the first view fades in instead of appearing at once.
        startViewAnimation(false)
    }

    /**
     * Temperature values are needed in whole number format. If the temperature value given
     * is empty, return '--' to denote a missing value.
     *
     * @param tempValue String value of the temperature
     */
    private fun updateTemperatureText(tempValue: String): String {
        // Rounds half up: "21.5" gives "22", "21.4" gives "21". Text that is not a number throws
        // NumberFormatException.
        return if (!TextUtils.isEmpty(tempValue))
            Math.round(tempValue.toFloat()).toString()
        else
            "--"
    }

    /**
     * Sets the text for the view switcher depending on which two views
     * are being animated.
     */
    private fun setSwitcherText() {
        viewSwitcher.setTextViews(Pair.create(thermostatValuePair[currentPair.first].name, thermostatValuePair[currentPair.first].temperature),
                Pair.create(thermostatValuePair[currentPair.second].name, thermostatValuePair[currentPair.second].temperature))
    }
}
