/*
 * Checks how HVACSchedulerDataModel and HVACBoundsModel fit schedule set points to the bounds a
 * home sends, and how SavantSchedule reads a schedule that has no mode. Each test builds
 * SetPointGroupModel points with point and wraps them with schedule. It then runs a static
 * correction over the shared bounds and reads the same point objects back, since the correction
 * changes them in place. The expected numbers follow from the 50..90 range with its 3 degree
 * deadband and the 20..80 humidity range with its 5 point deadband.
 */
package com.selrono.controlapp.services.hvac

import com.selrono.control.messaging.hvac.HVACBoundsModel
import com.selrono.control.messaging.hvac.SavantSchedule
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.service.Service
import com.selrono.uielements.data.DaySchedule
import org.joda.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The set point rules the climate schedule editor rests on: limits, the deadband between heat and cool, mode changes. */
@RunWith(RobolectricTestRunner::class)
class ClimateRulesTest {

    /** Scheduler settings as the home sends them: temperature 50..90 with a 3 degree deadband, humidity 20..80 with 5. */
    private val bounds = HVACBoundsModel(mapOf<String, Any>("ProfileProperties" to mapOf(
        "TemperaturePointMin" to 50, "TemperaturePointMax" to 90, "TemperatureBuffer" to 3,
        "HumidityPointMin" to 20, "HumidityPointMax" to 80, "HumidityBuffer" to 5, "TemperatureScale" to "Fahrenheit")))

    /**
     * Both points share the 6:00 time, and humidity makes a point follow the humidity limits and
     * deadband instead of the temperature ones.
     */
    private fun point(low: Float, high: Float, humidity: Boolean = false) = SetPointGroupModel(low, high, LocalTime(6, 0), humidity)

    /**
     * Humidity points go in their own list, which is how correctSetPoints applies the 5 point
     * humidity deadband to them instead of the 3 degree one.
     */
    private fun schedule(temperature: List<SetPointGroupModel>, humidity: List<SetPointGroupModel> = listOf()) =
        HVACSchedulerDataModel(DaySchedule(), SavantEntities.HVACEntity(null, "Main Floor", Service.fromServiceID("SVC_ENV_HVAC")),
            listOf(), temperature, humidity, bounds)

    @Test
    fun setPointsAreClampedAndKeepTheDeadband() {
        val outside = point(40f, 95f)
        val tooClose = point(70f, 71f)
        val atFloor = point(51f, 52f)
        val humid = point(50f, 52f, true)
        HVACSchedulerDataModel.correctSetPoints(bounds, schedule(listOf(outside, tooClose, atFloor), listOf(humid)))
        assertEquals(listOf(50f, 90f), listOf(outside.lowerBound, outside.upperBound))
        // 71 minus the 3 degree deadband gives 68, which stays above the 50 floor, so only the
        // heat point moves.
        assertEquals(listOf(68f, 71f), listOf(tooClose.lowerBound, tooClose.upperBound))   // heat point moves down
        // 52 minus 3 would give 49, below the floor, so heat stops at 50 and cool becomes 50 plus
        // 3.
        assertEquals(listOf(50f, 53f), listOf(atFloor.lowerBound, atFloor.upperBound))     // floor reached: cool point moves up
        // 52 minus the humidity deadband of 5 gives 47, which is still inside 20..80.
        assertEquals(listOf(47f, 52f), listOf(humid.lowerBound, humid.upperBound))         // humidity keeps its own deadband
    }

    @Test
    fun newCardPointsAreWidenedToTheDeadband() {
        val narrow = HVACBoundsModel(mapOf<String, Any>("ProfileProperties" to mapOf(
            "TemperaturePointMin" to 60, "TemperaturePointMax" to 70, "TemperatureBuffer" to 5,
            "HumidityPointMin" to 10, "HumidityPointMax" to 90, "HumidityBuffer" to 5)))
        // The result comes back as low, high and middle: with limits of 60..70 the middle is 65,
        // and each side lies at least the 5 degree deadband away.
        val (low, high, middle) = narrow.getValidPoints(false).toList()
        assertEquals(65f, middle, 0.01f)
        assertTrue(high - middle >= 5f)
        assertEquals(middle - low, high - middle, 0.5f)
    }

    @Test
    fun switchingToAutoOpensTheSecondPointAtTheDeadband() {
        val fromHeat = point(68f, 68f)
        val heatAtTop = point(89f, 89f)
        HVACSchedulerDataModel.correctSetPointsOnModeChange(bounds, schedule(listOf(fromHeat, heatAtTop)),
            HVACSchedulerDataModel.MODE_HEAT, HVACSchedulerDataModel.MODE_AUTO)
        // In auto the cool point opens 3 above the old heat point, so 68 plus 3 gives 71.
        assertEquals(listOf(68f, 71f), listOf(fromHeat.lowerBound, fromHeat.upperBound))
        // 89 plus 3 would pass 90, so the pair centres on 70, the middle of 50..90.
        assertEquals(listOf(67f, 73f), listOf(heatAtTop.lowerBound, heatAtTop.upperBound))  // no room above: centred

        val fromCool = point(75f, 75f)
        val coolAtBottom = point(52f, 52f)
        HVACSchedulerDataModel.correctSetPointsOnModeChange(bounds, schedule(listOf(fromCool, coolAtBottom)),
            HVACSchedulerDataModel.MODE_COOL, HVACSchedulerDataModel.MODE_AUTO)
        // Coming from cool, the heat point opens 3 below it, so 75 minus 3 gives 72.
        assertEquals(listOf(72f, 75f), listOf(fromCool.lowerBound, fromCool.upperBound))
        // 52 minus 3 would fall below 50, so this gives the same centred pair as heatAtTop.
        assertEquals(listOf(67f, 73f), listOf(coolAtBottom.lowerBound, coolAtBottom.upperBound))
    }

    /** A schedule the home sends without a mode is read with its heat and cool points as they are. */
    @Test
    fun aScheduleWithoutAModeKeepsBothPoints() {
        val points = mapOf<Any, Any>("TemperaturePoints" to arrayListOf(mapOf<Any, Any>("time" to "08:00:00", "heatPoint" to 0.44, "coolPoint" to 0.64)))
        val schedule = SavantSchedule("1", mapOf<Any, Any>("ProfileName" to "Spring", "ProfileSetPoints" to points), bounds)
        // A point with both heatPoint and coolPoint and no mode key is read as DUAL_SETPOINTS.
        assertEquals(SavantSchedule.SavePointType.DUAL_SETPOINTS, schedule.temperatureSetPoints.single().saveType)
    }
}
