/*
 * Builds the default daylight set point for a set point type. It picks a color temperature, an
 * intensity and a schedule time, and the time depends on whether the schedule runs at a clock time
 * or relative to a celestial reference. Clock times are seconds since midnight, and celestial
 * times are signed second offsets from the reference, which is how DaylightViewUtils formats them.
 */
package com.selrono.controlapp.dev.daylight.utils

import com.selrono.controlapp.dev.daylight.model.CelestialReference
import com.selrono.controlapp.dev.daylight.model.DaylightSchedule
import com.selrono.controlapp.dev.daylight.model.DaylightScheduleType
import com.selrono.controlapp.dev.daylight.model.DaylightSetPoint
import com.selrono.controlapp.dev.daylight.model.DaylightSetPointType

object DaylightSetPointUtils {

    /**
     * This function will build a daylight set point object for a given schedule type and day light set point type.
     *
     *
     * @param scheduleType: DaylightScheduleType -> schedule type
     * @param setPointType: DaylightSetPointType -> light set point type
     *
     * @return DaylightSetPoint -> a daylight set point object
     *
     */
    fun generateDefaultSetPoint(
        scheduleType: DaylightScheduleType = DaylightScheduleType.AT_TIME,
        setPointType : DaylightSetPointType
    ): DaylightSetPoint {
        // These defaults stand unless a branch below overrides them: 23400 seconds is 6 hours 30
        // minutes, EVENING keeps 3000 and 50, and AT_TIME schedules keep DAWN as the reference
        // because no AT_TIME branch changes it.
        var hour = 23400
        var referencePoint = CelestialReference.DAWN
        var colorTemperature = 3000
        var intensity = 50

        when(setPointType){
            DaylightSetPointType.DAY -> {
                colorTemperature = 6000
                intensity = 100

                when(scheduleType){
                    DaylightScheduleType.AT_TIME -> {
                        hour = (8*60*60) + (30 * 60) // -> 8:30 AM
                    }
                    DaylightScheduleType.CELESTIAL -> {
                        // 30 * 60 gives an offset of +1800 seconds from sunrise, which the summary
                        // text shows as a plus thirty minute offset.
                        hour = 30 * 60
                        referencePoint = CelestialReference.SUNRISE
                    }
                }
            }
            DaylightSetPointType.EVENING -> {
                when(scheduleType){
                    DaylightScheduleType.AT_TIME -> {
                        hour = (19 * 60 * 60) + (30 * 60)
                    }
                    DaylightScheduleType.CELESTIAL -> {
                        hour = 0
                        referencePoint = CelestialReference.SUNSET
                    }
                }
            }
            DaylightSetPointType.NIGHT -> {
                colorTemperature = 2200
                intensity = 5

                when(scheduleType){
                    DaylightScheduleType.AT_TIME -> {
                        hour = ( 22 * 60 * 60) + (30 * 60)
                    }
                    DaylightScheduleType.CELESTIAL -> {
                        // A negative offset of -900 seconds is fifteen minutes on the minus side
                        // of dusk, and the minus sign is carried into the displayed text.
                        hour = -900
                        referencePoint = CelestialReference.DUSK
                    }
                }
            }
            DaylightSetPointType.MORNING -> {
                hour = when(scheduleType){
                    DaylightScheduleType.AT_TIME -> 23400
                    DaylightScheduleType.CELESTIAL -> 15 * 60
                }
            }
        }

        // The arguments are positional, so they must follow the DaylightSetPoint and
        // DaylightSchedule parameter order; the schedule gets seven flags, all set to true.
        return DaylightSetPoint(
            colorTemperature,
            setPointType,
            DaylightSchedule(
                hour,
                referencePoint,
                scheduleType,
                listOf(true, true, true, true, true, true, true)
            ),
            intensity
        )
    }
}
