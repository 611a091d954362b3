/*
 * Static helpers for climate screens. They choose an HVAC mode from entity state flags, find the
 * entity matching a service, round the clock to a quarter hour, order schedule set points by time
 * of day, build a short localized label from a schedule's days and dates, and convert loosely
 * typed HVAC values to numbers. Integer.MIN_VALUE is the shared marker for a value that cannot be
 * read: the parse helpers return it, and getFormattedValueString shows it as "--". Date text moves
 * between epoch seconds and the MM/dd/yyyy HH:mm:ss pattern through timeStampToDate and
 * dateToTimeStamp.
 */
package com.selrono.elements.utillities;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selrono.Savant;
import com.selrono.control.messaging.hvac.SavantSchedule;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.service.Service;
import com.selrono.savantelements.R;
import com.selrono.uielements.data.DaySchedule;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import savant.savantmvp.model.environmental.climate.TemperatureMode;

@SuppressWarnings("WeakerAccess")
public final class ClimateUtils {

    private static final String TAG = ClimateUtils.class.getSimpleName();

    /**
     * Returns the only mode the entity currently supports according to its states.
     * When it supports none or several modes, the given mode is returned.
     *
     * @return correct TempMode
     */
    public static TemperatureMode getCorrectMode(SavantEntities.HVACEntity entity, TemperatureMode mode) {
        TemperatureMode ret = mode;

        boolean isHeat = SavantMessages.getBoolValue(Savant.states.getContentStateValue(entity.stateFromType(15)));
        boolean isCool = SavantMessages.getBoolValue(Savant.states.getContentStateValue(entity.stateFromType(14)));
        boolean isAuto = SavantMessages.getBoolValue(Savant.states.getContentStateValue(entity.stateFromType(13)));
        boolean isOff  = SavantMessages.getBoolValue(Savant.states.getContentStateValue(entity.stateFromType(16)));

        // count tallies how many flags are set, and ret ends as the last set flag in the order
        // auto, heat, cool, off. ret is used only when count is exactly 1. For example, only cool
        // set gives count 1 and MODE_COOL, while heat and cool both set gives count 2 and the
        // caller's mode.
        int count = 0;
        if(isAuto){
            count++;
            ret = TemperatureMode.MODE_AUTO;
        }

        if(isHeat){
            count++;
            ret = TemperatureMode.MODE_HEAT;
        }

        if(isCool){
            count++;
            ret = TemperatureMode.MODE_COOL;
        }

        if (isOff) {
            count++;
            ret = TemperatureMode.MODE_OFF;
        }


        // Both the no-flag case and the several-flag case fall back to the mode passed in.
        if(count > 1)
            return mode;
        else if(count == 1)
            return ret;
        else
            return mode;
    }


    /**
     * An entity matches when component, variantID, logicalComponent and serviceID are all equal by
     * equals; EqualsBuilder counts two nulls as equal. The first match in list order is returned,
     * or null when none matches.
     */
    public static SavantEntities.HVACEntity getEntityForService(Service targetService, List<SavantEntities.HVACEntity> entities) {
        for(SavantEntities.HVACEntity entity : entities) {
            Service tmpService = entity.service;

            if (new EqualsBuilder().append(targetService.component, tmpService.component)
                    .append(targetService.variantID, tmpService.variantID)
                    .append(targetService.logicalComponent, tmpService.logicalComponent)
                    .append(targetService.serviceID, tmpService.serviceID).build()) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Returns the current time rounded to the nearest quarter hour, without seconds and milliseconds.
     *
     * @return LocalTime for current time
     */
    public static LocalTime getCorrectLocalTime() {
        // Seconds are zeroed, then the minute is divided by 15, rounded and scaled back. For
        // example, 7 min gives round(0.47)=0 and :00, 8 min gives round(0.53)=1 and :15, and 53
        // min gives round(3.53)=4 and 60.
        LocalTime currentTime = LocalTime.now().withField(DateTimeFieldType.secondOfMinute(), 0);
        int currentMinute = (int) Math.round((double) currentTime.getMinuteOfHour() / 15.0);
        currentMinute *= 15;

        int currentHour = currentTime.getHourOfDay();
        // A minute result of 60 rolls into the next hour and wraps to midnight after hour 23, so
        // 14:53 becomes 15:00 and 23:55 becomes 00:00.
        if( currentMinute == 60 ) {
            if( currentHour < 23 ) {
                currentHour += 1;
                currentMinute = 0;
            }
            else {
                currentHour = 0;
                currentMinute = 0;
            }
        }

        // Seconds and millis are cleared again here, because the earlier withField only zeroed the
        // seconds and left the milliseconds as they were.
        return currentTime.withHourOfDay(currentHour).withMinuteOfHour(currentMinute).withSecondOfMinute(0).withMillisOfSecond(0);
    }

    public static List<SavantSchedule.SetPoint> getSortedTempPoints(Collection<SavantSchedule.SetPoint> setPoints) {
        // A copy is sorted, so the caller's collection keeps its own order.
        List<SavantSchedule.SetPoint> tempPoints = new ArrayList<>(setPoints);
        Collections.sort(tempPoints, new Comparator<SavantSchedule.SetPoint>() {
            @Override
            public int compare(SavantSchedule.SetPoint o1, SavantSchedule.SetPoint o2) {
                // Each comparison parses both times as HH:mm:ss. If either fails to parse, the
                // error is logged and the pair counts as equal.
                SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

                try {
                    return parser.parse(o1.getTime()).compareTo(parser.parse(o2.getTime()));
                } catch (ParseException e) {
                    Log.e(TAG, e.getMessage());
                }

                return 0;
            }
        });
        return tempPoints;
    }

    /**
     * This method validate date range and add week lists
     *
     * @param schedule SavantSchedule
     * @param context context for local translation
     * @return String date representation
     */
    public static String formatDateRepresentation(SavantSchedule schedule, Context context) {
        // Without a context no localized string can be fetched, so an empty label is returned.
        if(context == null)
            return "";

        // The days are copied into a list. dateRange is passed as true so that the all-year text
        // or the start and end dates follow the day label.
        List<Integer> weekList = new ArrayList<>(schedule.days);
        boolean isAllYears = schedule.allYear;

        String startDate = schedule.getStartDate();
        String endDate = schedule.getEndDate();

        return formatDateString(weekList, context, isAllYears, startDate, endDate, true).toString();
    }

    public static String formatDateRepresentation(DaySchedule schedule, Context context) {
        if(context == null)
            return "";

        // The dates are turned into MM/dd/yyyy HH:mm:ss text to fit the shared signature. Because
        // dateRange is false, that text and the all-year flag are ignored and only the day label
        // is built.
        return formatDateString(schedule.getSelectedDays(), context, false, dateToTimeStamp(schedule.getStartDate()), dateToTimeStamp(schedule.getEndDate()), false).toString();

    }

    /**
     * Day numbers run from 0 for Sunday to 6 for Saturday, matching the label picked for each
     * index below. The branches are tried in order: all seven days, five days without 0 or 6,
     * exactly 0 and 6, more than three days as a count, then an empty list, then one to three
     * named days.
     */
    private static String formatDateString(List<Integer> weekList, Context context, boolean isAllYears, String startDate, String endDate, boolean dateRange) {

        StringBuilder sb = new StringBuilder();
        if (weekList.size() == 7) {
            sb.append(context.getString(R.string.climate_everyday));
        } else if (weekList.size() == 5 && !weekList.contains(6) && !weekList.contains(0)) {
            sb.append(context.getString(R.string.weekdays));
        } else if (weekList.size() == 2 && weekList.contains(6) && weekList.contains(0)) {
            sb.append(context.getString(R.string.weekends));
        } else if (weekList.size() > 3) {
            sb.append(weekList.size()).append(" days");
        } else if (weekList.size() > 3 || weekList.size() == 0) {
            sb.append(context.getString(R.string.climate_none));
        } else {

            // Tracks whether the previous day was selected, to count adjacent day pairs
            boolean consecutive = false;
            // spanCount counts selected days whose previous index is also selected. Because the
            // loop does not wrap, Saturday and Sunday never count as adjacent.
            int spanCount = 0;
            List<String> title = new ArrayList<>();
            // Walking the indexes in order puts the titles in Sunday-first order, whatever order
            // weekList has.
            for (int i = 0; i < 7; i++) {


                if (weekList.contains(i)) {


                    String newTitle = "";
                    if (i == 0) newTitle = context.getString(R.string.climate_sun);
                    else if (i == 1) newTitle = context.getString(R.string.climate_mon);
                    else if (i == 2) newTitle = context.getString(R.string.climate_tue);
                    else if (i == 3) newTitle = context.getString(R.string.climate_wed);
                    else if (i == 4) newTitle = context.getString(R.string.climate_thur);
                    else if (i == 5) newTitle = context.getString(R.string.climate_fri);
                    else if (i == 6) newTitle = context.getString(R.string.climate_sat);

                    title.add(newTitle);

                    if (consecutive) spanCount++;
                    consecutive = true;

                 } else {
                    consecutive = false;
                }
            }

            if (title.size() == 1) sb.append(title.get(0));
            else if (title.size() == 2) {
                // Two days joined by one span are adjacent and shown as a dash range, otherwise as
                // a comma list. For example, days 1 and 2 give spanCount 1 and "Mon dash Tue",
                // while days 1 and 3 give spanCount 0 and "Mon, Wed".
                if (spanCount == 1)
                    sb.append(title.get(0)).append(" ").append(context.getString(R.string.climate_dash)).append(" ").append(title.get(1));
                else
                    sb.append(title.get(0)).append(context.getString(R.string.comma)).append(" ").append(title.get(1));


            } else {
                // Three days form a range only when spanCount is 2, which means all three are
                // adjacent. Days 1,2,3 show the first and third titles around the dash, while days
                // 1,2,4 give spanCount 1 and are listed with commas.
                if (spanCount == 2)
                    sb.append(title.get(0)).append(" ").append(context.getString(R.string.climate_dash)).append(" ").append(title.get(2));
                else
                    sb.append(title.get(0)).append(context.getString(R.string.comma)).append(" ").append(title.get(1)).append(context.getString(R.string.comma)).append(" ").append(title.get(2));
            }
        }

        // Only the SavantSchedule overload asks for dates, and all-year replaces the start and end
        // range.
        if(dateRange) {
            if (isAllYears) {
                sb.append(context.getString(R.string.comma));
                sb.append(context.getString(R.string.climate_allyear));
            } else {
                // Joda accepts a four-digit year for the yyy parse pattern. When parsing fails,
                // null comes back and the first two slash-separated parts of the raw text, the
                // month and day, are used instead.
                String start = reformatDateString(startDate, "MM/dd/yyy HH:mm:ss", "MMM dd");
                if (start == null) {
                    String[] startArray = startDate.split("/");
                    if (startArray.length >= 2) start = startArray[0] + "/" + startArray[1];

                }
                String end = reformatDateString(endDate, "MM/dd/yyy HH:mm:ss", "MMM dd");
                if (end == null) {
                    String[] endArray = endDate.split("/");
                    if (endArray.length >= 2) end = endArray[0] + "/" + endArray[1];
                }

                sb.append(context.getString(R.string.comma));
                sb.append(start).append(" ").append(context.getString(R.string.climate_dash)).append(" ").append(end);
            }
        }
        return sb.toString();

    }

    /**
     * Parses an HVAC value to an int, dropping the fraction.
     *
     * @param o hvac values
     * @return parsed temperature value as int, or Integer.MIN_VALUE when it cannot be parsed.
     */

    public static int parseHVACValueToFlooredInt(Object o) {
        if (o == null) {
            return Integer.MIN_VALUE;
        }
        else if (o instanceof String) {
            // A string is parsed to float first. An unreadable string gives Integer.MIN_VALUE as a
            // float, which casts back to exactly Integer.MIN_VALUE.
            return (int)parseHVACValueToFloat(o);
        }
        else if (o instanceof Float) {
            // The cast drops the fraction toward zero, so 21.9 gives 21 and -2.7 gives -2.
            return ((Float)o).intValue();
        }
        else if (o instanceof Double) {
            // A Double is narrowed to Float and goes through this method again, taking the Float
            // branch.
            return parseHVACValueToFlooredInt(((Double)o).floatValue());
        }
        else if (o instanceof Integer) {
            return (Integer)o;
        }
        else if (o instanceof Long) {
            // A Long is clamped to the int range rather than wrapped.
            return longToInt((long)o);
        }
        return Integer.MIN_VALUE;
    }

    public static int parseHVACValueToRoundedInt(Object o) {
        if (o == null) {
            return Integer.MIN_VALUE;
        }
        else if (o instanceof String) {
            // Math.round on a float rounds halves up, so 21.5 gives 22 and -21.5 gives -21.
            return Math.round(parseHVACValueToFloat(o));
        }
        else if (o instanceof Float) {
            return Math.round((float)o);
        }
        else if (o instanceof Double) {
            return Math.round(((Double)o).floatValue());
        }
        else if (o instanceof Integer) {
            return (Integer)o;
        }
        else if (o instanceof Long) {
            return longToInt((long)o);
        }
        return Integer.MIN_VALUE;
    }

    public static float parseHVACValueToFloat(Object o) {
        if (o == null) {
            return Integer.MIN_VALUE;
        } else if (o instanceof String) {
            // The text first passes through the entity's formatHVACValue. An empty result skips
            // the parse and falls through to the Integer.MIN_VALUE return at the end.
            String strValue = SavantEntities.HVACEntity.formatHVACValue((String) o);
            if (!TextUtils.isEmpty(strValue)) {
                try {
                    return Float.valueOf(strValue);
                } catch (NumberFormatException e) {
                    return Integer.MIN_VALUE;
                }
            }
        } else if (o instanceof Float) {
            return (float)o;
        } else if (o instanceof Double){
            return ((Double)o).floatValue();
        } else if (o instanceof Integer) {
            return (int)o;
        } else if (o instanceof Long) {
            return longToInt((long)o);
        }
        return Integer.MIN_VALUE;
    }

    private static int longToInt(long l) {
        // Clamps instead of truncating the bits: Long.MAX_VALUE gives Integer.MAX_VALUE, and
        // Long.MIN_VALUE gives Integer.MIN_VALUE, which callers read as the unreadable marker.
        return (int)Math.max(Integer.MIN_VALUE, Math.min(l, Integer.MAX_VALUE));
    }

    /**
     * Joda throws IllegalArgumentException both for a bad pattern and for text that does not match
     * fromPattern. Either case returns null.
     */
    private static String reformatDateString(String dateString, String fromPattern, String toPattern) {
        try {
            DateTime dateTime = DateTimeFormat.forPattern(fromPattern).parseDateTime(dateString);
            return DateTimeFormat.forPattern(toPattern).print(dateTime);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Unable to get the formatted date. Incorrect pattern argument used.");
            return null;
        }
    }
    /**
     * Text that parses as a long is taken as seconds since the epoch and multiplied into
     * milliseconds in the default time zone. Otherwise the MM/dd/yyyy HH:mm:ss pattern is tried.
     * Empty text, or text neither parse accepts, gives null.
     */
    public static DateTime timeStampToDate(String timeStamp) {
        DateTime dateTime = null;

        if (TextUtils.isEmpty(timeStamp))
            return null;

        try {
            Long timeInteger = Long.parseLong(timeStamp);
            dateTime = new DateTime(timeInteger * 1000);
        } catch (NumberFormatException e) {
            try {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
                dateTime = DateTime.parse(timeStamp, formatter);
            } catch (IllegalArgumentException e1) {
                Log.w(TAG, "timeStampToDate() cannot parse : " + timeStamp);
            }
        }

        return dateTime;
    }

    public static String dateToTimeStamp(DateTime date) {
        // Prints the same pattern that timeStampToDate parses, so the two round-trip down to the
        // second.
        return DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss").print(date);
    }

    public static String getFormattedValueString (float value) {

        // Uses the default-locale formatter with no fraction digits and FLOOR rounding, so 21.9
        // shows "21" and -0.5 shows "-1".
        NumberFormat decimalFormat = DecimalFormat.getInstance();
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        decimalFormat.setMaximumFractionDigits(0);

        return getFormattedValueString(value, decimalFormat);
    }

    public static String getFormattedValueString (float value, NumberFormat numberFormat) {

        // An exact float comparison works here because the parse helpers return exactly
        // Integer.MIN_VALUE for unreadable input. A null format falls back to Float's own text, so
        // 21.5 shows "21.5".
        if (value == INVALID_VALUE) {
            return "--";
        }

        return numberFormat != null ? numberFormat.format(value) : String.valueOf(value);
    }

    /**
     * Integer.MIN_VALUE widened to float, the same value parseHVACValueToFloat returns for null or
     * unreadable input.
     */
    private static final float INVALID_VALUE = Integer.MIN_VALUE;

    public enum Type { Thermostats, Days, Mode }
}
