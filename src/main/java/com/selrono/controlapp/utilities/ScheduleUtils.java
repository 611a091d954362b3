/*
 * Turns a SchedulingSettings into display text built from string and array resources.
 * scheduleToString writes a compact summary: a time part chosen by schedule type (clock time or
 * range, countdown label, or celestial offset and reference, possibly to a second reference), then
 * a separator, then a date range or the all-year text, then weekday text from getWeekDayInfo. In
 * XL mode it adds lead-in words and strips filler texts at the end. sceneScheduleToString writes a
 * full sentence naming the scene, using getTimeOffset, getCelestialRefefence and
 * getSceneWeekDayInfo. clearTimeCalendar zeroes the time of day so that setting SECOND to a
 * seconds-from-midnight value yields that clock time.
 */
package com.selrono.controlapp.utilities;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.selrono.control.messaging.SavantScene;
import com.selrono.control.messaging.SchedulingSettings;
import com.selrono.control.utility.ListUtils;
import com.selrono.controlapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static helpers and a log tag; each call builds its own Calendar and formatters, so
 * calls share no mutable state.
 */
public final class ScheduleUtils {

    public static final String TAG = "ScheduleUtils";

    /**
     * Same as the four-argument form with XL mode off.
     */
    public static String scheduleToString(Resources resources, SchedulingSettings schedule, boolean isMultiline) {
        return scheduleToString(resources, schedule, isMultiline, false);
    }

    /**
     * Returns null for a null schedule; isMultiLine picks a newline instead of ", " between the
     * time part and the date part, and inside a celestial range.
     */
    public static String scheduleToString(Resources resources, SchedulingSettings schedule, boolean isMultiLine, boolean isXL) {
        if(schedule == null){
            Log.w(TAG, "Trying to parse schedule to string with null schedule");
            return null;
        }

        // Decides whether a separator follows the time part; countdown and unknown types clear it.
        boolean twoRows = true;
        // Counts the XL lead-in words added ("between", "from", "on"); when exactly one was added,
        // a trailing comma is stripped at the end.
        int xlClauses = 0;
        StringBuilder scheduleSummary = new StringBuilder();
        Calendar calendar = Calendar.getInstance();

        // An anytime schedule returns only the anytime text, before any type-specific handling.
        if (isAnytime(schedule)) {
            return scheduleSummary.append(resources.getString(R.string.notification_schedule_anytime)).toString();
        }

        switch (schedule.type) {
            case "normal": {
                // Only the time of day is cleared, so today's date stays and the seconds set next
                // become the clock time.
                clearTimeCalendar(calendar);

                // Equal start and end times mean all day; the anytime case was already returned
                // above.
                if (schedule.scheduledTime.equals(schedule.endScheduledTime)) {
                    scheduleSummary.append(resources.getString(R.string.all_day));
                } else {
                    // Calendar is lenient by default, so a value past 59 rolls into minutes and
                    // hours: 30600 seconds becomes 08:30:00, printed by "hh:mma" as 08:30 followed
                    // by the AM/PM marker.
                    calendar.set(Calendar.SECOND, Math.round(schedule.scheduledTime));
                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma");

                    // An end time of -1 marks a single start time; anything else prints "start -
                    // end".
                    boolean isRange = schedule.endScheduledTime != -1;

                    if (isXL && isRange) {
                        scheduleSummary.append(resources.getString(R.string.notification_schedule_between));
                        xlClauses++;
                    }
                    scheduleSummary.append(timeFormat.format(calendar.getTime()));

                    if (isRange) {
                        scheduleSummary.append(" - ");
                        // After getTime() the calendar holds the normalized hour and minute of the
                        // start, so it must be cleared again; otherwise the end seconds would be
                        // added on top of the start time.
                        clearTimeCalendar(calendar);
                        calendar.set(Calendar.SECOND, Math.round(schedule.endScheduledTime));
                        scheduleSummary.append(timeFormat.format(calendar.getTime()));
                    }
                }
                break;
            }
            case "countdown": {
                // Countdowns get no separator, and the date and day part is skipped further down.
                twoRows = false;
                String[] countdownTimeStrings = resources.getStringArray(R.array.scenes_schedule_time_countdown_strings);
                int[] countdownTimeValues = resources.getIntArray(R.array.scenes_schedule_time_countdown_values);
                for (int i = 0; i < countdownTimeValues.length; i++) {
                    // The two resource arrays are parallel by index; only an exact match of the
                    // rounded value appends its label, and no match appends nothing.
                    if (Math.round(schedule.scheduledTime) == countdownTimeValues[i]) {
                        scheduleSummary.append(countdownTimeStrings[i]);
                        break;
                    }
                }

                break;
            }
            case "celestial": {
                // A null or zero offset writes no offset; the "at" prefix is written only when
                // there is no end reference, so a range starts directly with the reference.
                if (schedule.scheduledTime == null || schedule.scheduledTime.equals(0f)) {
                    if (schedule.endCelestialReference == null) {
                        scheduleSummary.append(resources.getString(R.string.scenes_save_info_at));
                    }
                } else {
                    String[] scheduledTimeOffsetNames = getOffsetNames(resources);
                    int[] scheduledTimeOffsetValues = getOffsetValues(resources);
                    for (int i = 0; i < scheduledTimeOffsetValues.length; i++) {
                        if (Math.round(schedule.scheduledTime) == scheduledTimeOffsetValues[i]) {
                            // A positive offset appends its name and the "after" text; a zero or
                            // negative match drops the first character of the name and appends the
                            // "before" text.
                            if (scheduledTimeOffsetValues[i] > 0) {
                                scheduleSummary.append(scheduledTimeOffsetNames[i]);
                                scheduleSummary.append(resources.getString(R.string.scenes_schedule_save_info_after));
                            } else {
                                scheduleSummary.append(scheduledTimeOffsetNames[i].substring(1));
                                scheduleSummary.append(resources.getString(R.string.scenes_schedule_save_info_before));
                            }
                            break;
                        }
                    }
                }

                // Any reference other than dawn, sunrise or dusk is shown as sunset.
                switch (schedule.celestialReference) {
                    case "dawn":
                        scheduleSummary.append(resources.getString(R.string.scenes_schedule_save_info_dawn));
                        break;
                    case "sunrise":
                        scheduleSummary.append(resources.getString(R.string.scenes_schedule_save_info_sunrise));
                        break;
                    case "dusk":
                        scheduleSummary.append(resources.getString(R.string.scenes_schedule_save_info_dusk));
                        break;
                    case "sunset":
                    default:
                        scheduleSummary.append(resources.getString(R.string.scenes_schedule_save_info_sunset));
                        break;

                }

                // Celestial range.
                if (schedule.endCelestialReference != null) {
                    // The join word links start and end references; in multiline mode the end
                    // reference starts a new line.
                    scheduleSummary.append(resources.getString(R.string.to_join));

                    if(isMultiLine){
                        scheduleSummary.append("\n");
                    }

                    // A zero end offset writes nothing before the end reference, not even the "at"
                    // word used for a single reference.
                    if (!schedule.endScheduledTime.equals(0f)) {
                        String[] scheduledTimeOffsetNames = getOffsetNames(resources);
                        int[] scheduledTimeOffsetValues = getOffsetValues(resources);
                        for (int i = 0; i < scheduledTimeOffsetValues.length; i++) {
                            if (Math.round(schedule.endScheduledTime) == scheduledTimeOffsetValues[i]) {
                                if (scheduledTimeOffsetValues[i] > 0) {
                                    scheduleSummary.append(scheduledTimeOffsetNames[i]);
                                    scheduleSummary.append(resources.getString(R.string.scenes_schedule_save_info_after));
                                } else {
                                    scheduleSummary.append(scheduledTimeOffsetNames[i].substring(1));
                                    scheduleSummary.append(resources.getString(R.string.scenes_schedule_save_info_before));
                                }
                                break;
                            }
                        }
                    }

                    // Same mapping as the start reference, with unknown values again shown as
                    // sunset.
                    switch (schedule.endCelestialReference) {
                        case "dawn":
                            scheduleSummary.append(resources.getString(R.string.scenes_schedule_save_info_dawn));
                            break;
                        case "sunrise":
                            scheduleSummary.append(resources.getString(R.string.scenes_schedule_save_info_sunrise));
                            break;
                        case "dusk":
                            scheduleSummary.append(resources.getString(R.string.scenes_schedule_save_info_dusk));
                            break;
                        case "sunset":
                        default:
                            scheduleSummary.append(resources.getString(R.string.scenes_schedule_save_info_sunset));
                            break;

                    }
                }
                break;
            }
            default:
                twoRows = false;
                break;
        }

        // Separates the time part from the date and day part, by a newline or ", " depending on
        // isMultiLine.
        if(twoRows) {
            if (isMultiLine) {
                scheduleSummary.append("\n");
            } else {
                scheduleSummary.append(", ");
            }
        }

        // Countdown summaries end here, so they hold only the countdown label.
        if(!schedule.type.equals("countdown")) {
            Calendar cal = Calendar.getInstance();
            clearTimeCalendar(cal);

            // Equal start and end month and day, including both null, which TextUtils.equals
            // treats as equal, means no date range and the all-year text is used.
            boolean isRange = !(TextUtils.equals(schedule.startMonth,schedule.endMonth) && TextUtils.equals(schedule.startDate,schedule.endDate));

            if (isRange) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("M/d");

                clearTimeCalendar(cal);
                // Stored months are 1-based while Calendar.MONTH is 0-based; a null month falls
                // back to January and a null day to 1, so "3" and "15" print as 3/15.
                cal.set(Calendar.MONTH, (schedule.startMonth == null ? 0 : Integer.parseInt(schedule.startMonth) - 1));
                cal.set(Calendar.DATE, Integer.parseInt(schedule.startDate == null ? "1" : schedule.startDate));

                if (isXL) {
                    xlClauses++;
                    scheduleSummary.append(resources.getString(R.string.notification_schedule_from));
                }

                scheduleSummary.append(dateFormat.format(cal.getTime()));
                scheduleSummary.append(" - ");

                clearTimeCalendar(cal);
                cal.set(Calendar.MONTH, (schedule.endMonth == null ? 0 : Integer.parseInt(schedule.endMonth) - 1));
                cal.set(Calendar.DATE, Integer.parseInt(schedule.endDate == null ? "1" : schedule.endDate));

                scheduleSummary.append(dateFormat.format(cal.getTime()));
                // The ", " after the date range comes before the day text; the all-year text gets
                // no separator of its own.
                scheduleSummary.append(", ");


            } else {
                scheduleSummary.append(resources.getString(R.string.scenes_schedule_save_info_all_year));
            }

            // Day text is appended last, for both a date range and all year.
            String daysSummary = getWeekDayInfo(schedule, resources);

            // The XL "on" word is added only when the days are not the everyday text, since that
            // text is stripped in XL mode.
            if (isXL && !daysSummary.equals(resources.getString(R.string.notification_schedule_everyday))) {
                xlClauses++;
                scheduleSummary.append(resources.getString(R.string.notification_schedule_on));
            }
            scheduleSummary.append(daysSummary);
        }

        String finalSummary = scheduleSummary.toString();

        if (isXL) {

            // XL mode removes the all-day, all-year and everyday texts wherever they occur, then
            // strips leading commas and finally surrounding whitespace, in that order.
            finalSummary = StringUtils.stripStart(finalSummary
                    .replace(resources.getString(R.string.all_day), "")
                    .replace(resources.getString(R.string.scenes_schedule_save_info_all_year), "")
                    .replace(resources.getString(R.string.notification_schedule_everyday), ""), ",").trim();

            // With one lead-in clause, a comma left at the end, for example after a date range
            // whose day text was removed, is stripped.
            if (xlClauses == 1) {
                finalSummary = StringUtils.stripEnd(finalSummary, ",");
            }
        }

        // Logs every returned summary at debug level.
        Log.d(TAG, finalSummary);

        return finalSummary;
    }


    /**
     * True only when every day flag is set and each start/end pair (time, day, month, celestial
     * reference) is equal; an empty day list counts as every day set, and null strings compare
     * equal to each other.
     */
    public static boolean isAnytime(SchedulingSettings schedule){
        boolean allDaysPreset = true;
        for(Boolean daySelected : schedule.scheduledDays){
            if(!daySelected){
                allDaysPreset = false;
                break;
            }
        }

        return schedule.scheduledTime.equals(schedule.endScheduledTime) &&
                TextUtils.equals(schedule.startDate, schedule.endDate) &&
                TextUtils.equals(schedule.startMonth, schedule.endMonth) &&
                TextUtils.equals(schedule.celestialReference, schedule.endCelestialReference) &&
                allDaysPreset;
    }



    /**
     * Returns null when the item or its schedule is missing; otherwise builds one sentence that
     * ends in a period.
     */
    public static String sceneScheduleToString(Resources resources, SavantScene.SceneItem sceneItem) {
        if(sceneItem == null || sceneItem.schedule == null){
            Log.w(TAG, "Trying to parse schedule to string with null schedule");
            return null;
        }

        SchedulingSettings schedule = sceneItem.schedule;
        StringBuilder sentenceBuilder = new StringBuilder();
        // "MMMM d" writes the full month name and day, and "hh:mm a" a 12-hour time with a space
        // before the marker.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        Calendar calendar = Calendar.getInstance();

        // Here a range needs all four date fields non-empty; unlike scheduleToString, equal start
        // and end dates still count as a range.
        boolean isRange = !TextUtils.isEmpty(schedule.startDate) &&
                !TextUtils.isEmpty(schedule.endDate) &&
                !TextUtils.isEmpty(schedule.startMonth) &&
                !TextUtils.isEmpty(schedule.endMonth);

        if (isRange) {
            clearTimeCalendar(calendar);
            calendar.set(Calendar.MONTH, (schedule.startMonth == null ? 0 : Integer.parseInt(schedule.startMonth) - 1));
            calendar.set(Calendar.DATE, Integer.parseInt(schedule.startDate == null ? "1" : schedule.startDate));

            sentenceBuilder.append(resources.getString(R.string.notification_schedule_between_cap));
            sentenceBuilder.append(dateFormat.format(calendar.getTime()));
            sentenceBuilder.append(resources.getString(R.string.and));

            clearTimeCalendar(calendar);
            calendar.set(Calendar.MONTH, (schedule.endMonth == null ? 0 : Integer.parseInt(schedule.endMonth) - 1));
            calendar.set(Calendar.DATE, Integer.parseInt(schedule.endDate == null ? "1" : schedule.endDate));

            sentenceBuilder.append(dateFormat.format(calendar.getTime()));
            sentenceBuilder.append(", ");
        }


        // When the sentence starts with "activate" (no date clause) the capitalised text is used;
        // after the date clause the lower-case one is used.
        sentenceBuilder.append(isRange ? resources.getString(R.string.scene_schedule_activate) : resources.getString(R.string.scene_schedule_activate_cap));
        sentenceBuilder.append(" ");

        sentenceBuilder.append(sceneItem.name);

        sentenceBuilder.append(" ");

        // Only celestial schedules get an offset and reference; every other type, countdown
        // included, is written as a clock time from scheduledTime.
        if (schedule.type.equals("celestial")) {

            // The sign selects "before" or "after", while getTimeOffset gets the absolute value,
            // so -1800 and 1800 share one offset name.
            if (schedule.scheduledTime < 0) {
                // If the magnitude matches no entry, getTimeOffset falls back to the name at index
                // 8.
                sentenceBuilder.append(getTimeOffset(Math.abs(schedule.scheduledTime), resources).first.toLowerCase());
                sentenceBuilder.append(" ");
                sentenceBuilder.append(resources.getString(R.string.scene_schedule_before));
            } else if (schedule.scheduledTime > 0) {
                sentenceBuilder.append(getTimeOffset(Math.abs(schedule.scheduledTime), resources).first.toLowerCase());
                sentenceBuilder.append(" ");
                sentenceBuilder.append(resources.getString(R.string.scene_schedule_after));
            } else {
                // A zero offset reads as "at" the reference.
                sentenceBuilder.append(resources.getString(R.string.scene_schedule_at));
            }
            sentenceBuilder.append(" ");

            // Uses the sentence-form reference names rather than the summary ones, lower-cased to
            // sit mid-sentence.
            sentenceBuilder.append(getCelestialRefefence(schedule.celestialReference, resources).toLowerCase());
            sentenceBuilder.append(" ");
        } else {
            clearTimeCalendar(calendar);
            // Same lenient seconds-from-midnight conversion as in scheduleToString.
            calendar.set(Calendar.SECOND, Math.round(schedule.scheduledTime));

            sentenceBuilder.append(resources.getString(R.string.scene_schedule_at));
            sentenceBuilder.append(" ");
            sentenceBuilder.append(timeFormat.format(calendar.getTime()));
            sentenceBuilder.append(" ");
        }

        // Uses the scene variant, which says "daily" for all seven days.
        sentenceBuilder.append(getSceneWeekDayInfo(schedule, resources));

        sentenceBuilder.append(".");

        String finalSummary = sentenceBuilder.toString();

        return finalSummary;
    }

    /**
     * Returns null for null arguments and for any type other than normal, countdown or celestial.
     */
    public static String getScheduleType(SchedulingSettings schedule, Resources resources){
        if(schedule == null || resources == null)
            return null;

        String scheduleText = null;
        switch (schedule.type) {
            case "normal":
                scheduleText = resources.getString(R.string.scenes_schedule_at_time);
                break;
            case "countdown":
                scheduleText = resources.getString(R.string.scenes_schedule_countdown_timer);
                break;
            case "celestial":
                scheduleText = resources.getString(R.string.scenes_schedule_relative_to_celestial_time);
                break;
        }

        return scheduleText;
    }

    /**
     * Works on a copy of the flags; index 0 and 6 are the two ends of the week, so five middle
     * days read as weekdays and only those two as weekends. Example: flags set at 1 and 3 give a
     * count of 2 that is not the weekend pair, so the three-letter names at 1 and 3 are passed to
     * ListUtils.join with ", " and the "and" text.
     */
    public static String getWeekDayInfo(SchedulingSettings schedule, Resources resources){
        if(schedule == null || resources == null)
            return null;

        String daysText = null;
        ArrayList<Boolean> days = new ArrayList<>(schedule.scheduledDays);
        int dayCount = 0;
        for (Boolean selected : days) {
            if (selected) {
                dayCount++;
            }
        }
        // The checks run in order, so seven selected days win before the weekday and weekend
        // patterns.
        if (dayCount == 7) {
            daysText = resources.getString(R.string.notification_schedule_everyday);

        } else if (dayCount == 5 && !days.get(0) && !days.get(6)) {
            daysText = resources.getString(R.string.weekday_picker_weekdays);

        } else if (dayCount == 2 && days.get(0) && days.get(6)) {
            daysText = resources.getString(R.string.weekday_picker_weekends);

        } else if (dayCount == 0) {
            daysText = resources.getString(R.string.none);

        } else {
            String[] daysArray = resources.getStringArray(R.array.weekday_picker_days_three);
            ArrayList<String> daysSelectedArray = new ArrayList<>();
            // Each selected index picks the name at the same index in the resource array.
            for (int x = 0; x < days.size(); x++) {
                if (days.get(x)) {
                    daysSelectedArray.add(daysArray[x]);
                }
            }
            daysText = ListUtils.join(daysSelectedArray, ", ", resources.getString(R.string.and));
        }

        return daysText;
    }

    /**
     * Same logic as getWeekDayInfo, except that all seven days read as daily rather than everyday.
     */
    public static String getSceneWeekDayInfo(SchedulingSettings schedule, Resources resources){
        if(schedule == null || resources == null)
            return null;

        String daysText;
        ArrayList<Boolean> days = new ArrayList<>(schedule.scheduledDays);
        int dayCount = 0;
        for (Boolean selected : days) {
            if (selected) {
                dayCount++;
            }
        }
        if (dayCount == 7) {
            daysText = resources.getString(R.string.scene_schedule_daily);

        } else if (dayCount == 5 && !days.get(0) && !days.get(6)) {
            daysText = resources.getString(R.string.weekday_picker_weekdays);

        } else if (dayCount == 2 && days.get(0) && days.get(6)) {
            daysText = resources.getString(R.string.weekday_picker_weekends);

        } else if (dayCount == 0) {
            daysText = resources.getString(R.string.none);

        } else {
            String[] daysArray = resources.getStringArray(R.array.weekday_picker_days_three);
            ArrayList<String> daysSelectedArray = new ArrayList<>();
            for (int x = 0; x < days.size(); x++) {
                if (days.get(x)) {
                    daysSelectedArray.add(daysArray[x]);
                }
            }
            daysText = ListUtils.join(daysSelectedArray, ", ", resources.getString(R.string.and));
        }

        return daysText;
    }


    /**
     * Returns null for null arguments; any reference other than dawn, sunrise or dusk maps to
     * sunset.
     */
    public static String getCelestialRefefence(String ref, Resources resources){
        if(ref == null || resources == null)
            return null;

        String sentence;
        switch (ref) {
            case "dawn":
                sentence = resources.getString(R.string.celestial_reference_dawn);
                break;
            case "sunrise":
                sentence = resources.getString(R.string.celestial_reference_sunrise);
                break;
            case "dusk":
                sentence = resources.getString(R.string.celestial_reference_dusk);
                break;
            case "sunset":
            default:
                sentence = resources.getString(R.string.celestial_reference_sunset);
                break;

        }

        return sentence;
    }

    /**
     * Returns the offset name and its matched value as a float; null arguments give null.
     */
    public static Pair<String, Float> getTimeOffset(Float scheduledTime, Resources resources){
        if(scheduledTime == null || resources == null)
            return null;

        Float offsetKey;

        Float savedTime;
        // A saved value of -1 is looked up as 0.
        if (scheduledTime.floatValue() == -1) {
            savedTime = 0f;
        } else {
            savedTime = scheduledTime;
        }

        String[] offsetNames = getOffsetNames(resources);
        int[] offsetValues = getOffsetValues(resources);

        // Without a match the name at index 8 is returned with a key of 0f; with a match, say the
        // value 1800 at index i, the pair is the name at index i and 1800f.
        String offsetName = offsetNames[8];
        offsetKey = 0f;
        for (int i = 0; i < offsetValues.length; i++) {
            // The saved value is rounded before comparing, so 1799.6 matches an entry of 1800.
            if (Math.round(savedTime) == offsetValues[i]) {
                offsetName = offsetNames[i];
                offsetKey = Float.valueOf((float)offsetValues[i]);
                break;
            }
        }

        return new Pair<>(offsetName, offsetKey);
    }

    /**
     * Names pair with getOffsetValues by index, so both arrays must stay the same length and
     * order.
     */
    public static String[] getOffsetNames(Resources resources){
        return resources.getStringArray(R.array.schedule_time_offset_names);
    }

    /**
     * Loaded again on each call; callers match rounded schedule times against these entries.
     */
    public static int[] getOffsetValues(Resources resources){
        return resources.getIntArray(R.array.schedule_time_offset_values);
    }



    /**
     * Zeroes hour, minute, second and millisecond but keeps the date, so a later set of SECOND, or
     * of MONTH and DATE, starts from midnight; HOUR_OF_DAY is used so the AM/PM field plays no
     * part.
     */
    public static void clearTimeCalendar(Calendar calendar){
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
