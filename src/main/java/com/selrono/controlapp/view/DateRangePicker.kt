/*
 * Shows a vertical form with a "from" row and a "to" row; tapping a row opens a panel of three
 * wheels (month, day, year) right under it, and at most one panel is open at a time.
 * setDatesAndRange sets the earliest allowed date, fills each wheel's adapter with only the values
 * that keep the start no later than the end, positions the wheels and attaches the wheel
 * listeners. Wheel changes are reported only after that call has run. The adapters are the shared
 * state: each getter reads the chosen month, day or year as text at the wheel's current position.
 * A wheel change rebuilds the dependent lists and reports the new date to the optional listener.
 */
package com.selrono.controlapp.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.selrono.controlapp.R
import com.selrono.controlapp.view.listitems.MultiTextListItemView
import com.selrono.style.text.SavantFont
import com.selrono.utils.DateTimeUtils

import kankan.wheel.widget.WheelView
import kankan.wheel.widget.adapters.ArrayWheelAdapter
import kankan.wheel.widget.adapters.NumericWheelAdapter

import org.joda.time.DateTime
import org.joda.time.Years

/**
 * Both row views get the same attrs and style that this layout gets. The three-argument
 * constructor is the one the other two delegate to.
 */
class DateRangePicker(context: Context?, attrs: AttributeSet?, style: Int) : LinearLayout(context, attrs, style) {

    //<editor-fold desc="Attributes">
    private var todaysDate = DateTimeUtils.getCurrentDateTime()
    /**
     * The earliest date that can be selected. It starts INITIAL_RANGE years before todaysDate and
     * setYearRange moves it. todaysDate is taken once, when the view is built, so "today" does not
     * change while the view lives.
     */
    private var oldestDate = todaysDate.minusYears(INITIAL_RANGE)

    /**
     * A placeholder in the map's unspecified key order. createStartMonths and createEndMonths
     * replace it with an ordered, clipped list of month names.
     */
    private var startMonths = allMonthsMap.keys.toTypedArray()
    private var endMonths = allMonthsMap.keys.toTypedArray()
    /**
     * The first year lists hold last year and this year. createStartYears and createEndYears
     * replace them.
     */
    private var startYears = arrayOf(DateTimeUtils.getCurrentDateTime().minusYears(1).year.toString(), DateTimeUtils.getCurrentDateTime().year.toString())
    private var endYears = arrayOf(DateTimeUtils.getCurrentDateTime().minusYears(1).year.toString(), DateTimeUtils.getCurrentDateTime().year.toString())
    private var yearRange = INITIAL_RANGE

    /**
     * Both are read from the styled attributes in init. hasDropShadow chooses between shadow
     * colours and no shadows. The default colour of primaryColor, when present, tints the item
     * text in both adapter types.
     */
    private var hasDropShadow = false
    private var primaryColor: ColorStateList? = null

    /**
     * The header rows that show the chosen start and end text; tapping one toggles its wheel
     * panel.
     */
    private var startDate: MultiTextListItemView
    private var endDate: MultiTextListItemView
    /**
     * Each holds three wheels. It is added to this layout just below its row when opened and
     * removed when closed.
     */
    private var startWheelView: LinearLayout
    private var endWheelView: LinearLayout

    private var startMonthWheel: WheelView
    private var startDayWheel: WheelView
    private var startYearWheel: WheelView

    private var endMonthWheel: WheelView
    private var endDayWheel: WheelView
    private var endYearWheel: WheelView

    /**
     * Each create call replaces these. They stay null until the first rebuild, and until then the
     * date getters return their fallback values.
     */
    private var startMonthAdapter: DateArrayAdapter? = null
    private var endMonthAdapter: DateArrayAdapter? = null
    private var startDayAdapter: DateNumericAdapter? = null
    private var endDayAdapter: DateNumericAdapter? = null
    private var startYearAdapter: DateArrayAdapter? = null
    private var endYearAdapter: DateArrayAdapter? = null

    /**
     * Only one listener is kept; setting a new one replaces the old.
     */
    private var mDateChangedListener: OnDateChangedListener? = null
    /**
     * Lets setDatesAndRange attach the wheel listeners on its first call only; each attach call
     * would add another listener to the same wheels.
     */
    private var wheelListenersAttached = false
    /**
     * True only while setDatesAndRange moves the wheels. Every wheel listener returns at once
     * while it is set.
     */
    private var positioningWheels = false
    //</editor-fold>

    constructor(context: Context?) : this(context, null) {}
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0) {}

    /**
     * Each callback gets the month as 1 to 12, the day, the year and the same formatted text shown
     * in the row.
     */
    interface OnDateChangedListener {
        fun onStartDateChanged(view: View?, month: Int, day: Int, year: Int, date: String)
        fun onEndDateChanged(view: View?, month: Int, day: Int, year: Int, date: String)
    }

    fun setOnDateChangedListener(listener: OnDateChangedListener) {
        mDateChangedListener = listener
    }

    /**
     * Sets both dates and the allowed range, then refreshes the row texts. Arguments outside the
     * lists that get built are not rejected: each one lands on the first entry of its wheel.
     */
    fun setDatesAndRange(startMonth: Int, startDay: Int, startYear: Int,
                         endMonth: Int, endDay: Int, endYear: Int, yearsBack: Int) {
        // This must run before the create calls, because they all clip against oldestDate.
        setYearRange(yearsBack)

        // Each list is built from the other side's arguments, not from the wheels, so start and
        // end limit each other from the start. Example: yearsBack 2, today in year Y and end year
        // Y give start years Y-2, Y-1 and Y.
        createStartYears(endYear)
        createEndYears(startYear)

        createStartMonths(startYear, endYear, endMonth)
        createEndMonths(startYear, endYear, startMonth)

        createStartDays(startYear, endYear, startMonth, endMonth, endDay)
        createEndDays(startYear, endYear, startMonth, endMonth, startDay)

        // The index lookups must follow the rebuilds because they search the new lists.
        positioningWheels = true
        startMonthWheel.currentItem = getStartMonthIndex(startMonth)
        startDayWheel.currentItem = getStartDayIndex(startDay)
        startYearWheel.currentItem = getStartYearIndex(startYear)

        endMonthWheel.currentItem = getEndMonthIndex(endMonth)
        endDayWheel.currentItem = getEndDayIndex(endDay)
        endYearWheel.currentItem = getEndYearIndex(endYear)
        positioningWheels = false

        // The texts are read back from the adapters at the new positions, so they show the values
        // actually selected, which may differ from the arguments.
        startDate.setRightText(currentStartDateString)
        endDate.setRightText(currentEndDateString)

        // Listeners are attached once, and they ignore changes while the wheels are positioned
        // above, so the positioning fires no change callbacks.
        if (!wheelListenersAttached) {
            initializeStartWheelListeners()
            initializeEndWheelListeners()
            wheelListenersAttached = true
        }
    }

    /**
     * Moves the oldest selectable date to yearsBack years before the date taken at construction.
     */
    private fun setYearRange(yearsBack: Int) {
        yearRange = yearsBack
        oldestDate = todaysDate.minusYears(yearsBack)
    }

    /**
     * Makes all six wheels non-cyclic. The adapter setters later make a month or day wheel cyclic
     * again when its list has more than five items.
     */
    private fun setupWheelStyle(hasDropShadow: Boolean) {
        startMonthWheel.isCyclic = false
        startDayWheel.isCyclic = false
        startYearWheel.isCyclic = false

        endMonthWheel.isCyclic = false
        endDayWheel.isCyclic = false
        endYearWheel.isCyclic = false

        if (hasDropShadow) {
            startMonthWheel.setShadowColor(resources.getColor(R.color.color01shade06),
                resources.getColor(R.color.color01shade07),
                resources.getColor(R.color.color01shade08))
            startDayWheel.setShadowColor(resources.getColor(R.color.color01shade06),
                resources.getColor(R.color.color01shade07),
                resources.getColor(R.color.color01shade08))
            startYearWheel.setShadowColor(resources.getColor(R.color.color01shade06),
                resources.getColor(R.color.color01shade07),
                resources.getColor(R.color.color01shade08))
            endMonthWheel.setShadowColor(resources.getColor(R.color.color01shade06),
                resources.getColor(R.color.color01shade07),
                resources.getColor(R.color.color01shade08))
            endDayWheel.setShadowColor(resources.getColor(R.color.color01shade06),
                resources.getColor(R.color.color01shade07),
                resources.getColor(R.color.color01shade08))
            endYearWheel.setShadowColor(resources.getColor(R.color.color01shade06),
                resources.getColor(R.color.color01shade07),
                resources.getColor(R.color.color01shade08))
        } else {
            startMonthWheel.setDrawShadows(false)
            startDayWheel.setDrawShadows(false)
            startYearWheel.setDrawShadows(false)
            endMonthWheel.setDrawShadows(false)
            endDayWheel.setDrawShadows(false)
            endYearWheel.setDrawShadows(false)
        }
    }

    /**
     * Each row's click toggles its own panel and closes the other, so at most one panel is shown.
     */
    private fun initializeTextViewListeners() {
        startDate.setOnClickListener {
            // A panel counts as open when it is the child right after its row.
            if (getChildAt(indexOfChild(startDate) + 1) === startWheelView) {
                removeView(startWheelView)
            } else {
                if (getChildAt(indexOfChild(endDate) + 1) === endWheelView) {
                    removeView(endWheelView)
                }

                // The lists are rebuilt from the current end selection, so the start range
                // reflects any change made on the end wheels since this panel was last shown.
                createStartYears(endYear)
                createStartMonths(startYear, endYear, endMonthNumber)
                createStartDays(startYear, endYear, startMonthNumber, endMonthNumber, endDay)

                startYearWheel.currentItem = getStartYearIndex(startYear)
                startMonthWheel.currentItem = getStartMonthIndex(startMonthNumber)
                startDayWheel.currentItem = getStartDayIndex(startDay)
                // Inserting right after the start row pushes the end row down below the panel.
                addView(startWheelView, indexOfChild(startDate) + 1)
            }
        }

        endDate.setOnClickListener {
            if (getChildAt(indexOfChild(endDate) + 1) === endWheelView) {
                removeView(endWheelView)
            } else {
                if (getChildAt(indexOfChild(startDate) + 1) === startWheelView) {
                    removeView(startWheelView)
                }
                // The end values are captured before createEndYears replaces the end adapters.
                // endYear, endMonthNumber and endDay read text at the wheel's position from
                // whichever adapter is current, so reading them after the rebuild could return a
                // different value from the new list.
                val year = endYear
                val month = endMonthNumber
                val day = endDay
                createEndYears(startYear)
                createEndMonths(startYear, year, startMonthNumber)
                createEndDays(startYear, year, startMonthNumber, month, startDay)
                endYearWheel.currentItem = getEndYearIndex(year)
                endMonthWheel.currentItem = getEndMonthIndex(month)
                endDayWheel.currentItem = getEndDayIndex(day)
                addView(endWheelView, indexOfChild(endDate) + 1)
            }
        }
    }

    /**
     * Each start listener reads the new selection back from the adapters, tells the listener if
     * one is set, and updates the start row text.
     */
    private fun initializeStartWheelListeners() {
        startDayWheel.addChangingListener { _: WheelView?, _: Int, _: Int ->
            if (positioningWheels) return@addChangingListener
            val date = currentStartDateString
            if (null != mDateChangedListener) {
                mDateChangedListener!!.onStartDateChanged(this, startMonthNumber, startDay, startYear, date)
            }
            startDate.setRightText(date)
        }

        // A new month changes the valid day span: its length, the oldest date, the end date and
        // today. The days are rebuilt and the wheel goes to the first valid day. Example: a 30-day
        // month that is also the end month, with end day 12, gives days 1 to 12.
        startMonthWheel.addChangingListener { _: WheelView?, _: Int, _: Int ->
            if (positioningWheels) return@addChangingListener
            createStartDays(startYear, endYear, startMonthNumber, endMonthNumber, endDay)
            startDayWheel.currentItem = 0
            val date = currentStartDateString
            if (null != mDateChangedListener) {
                mDateChangedListener!!.onStartDateChanged(this, startMonthNumber, startDay, startYear, date)
            }
            startDate.setRightText(date)
        }

        // A new year can change both the allowed months and the allowed days, so both lists are
        // rebuilt and both wheels go back to their first entry.
        startYearWheel.addChangingListener { _: WheelView?, _: Int, _: Int ->
            if (positioningWheels) return@addChangingListener
            createStartMonths(startYear, endYear, endMonthNumber)
            createStartDays(startYear, endYear, startMonthNumber, endMonthNumber, endDay)
            startMonthWheel.currentItem = 0
            startDayWheel.currentItem = 0
            val date = currentStartDateString
            if (null != mDateChangedListener) {
                mDateChangedListener!!.onStartDateChanged(this, startMonthNumber, startDay, startYear, date)
            }
            startDate.setRightText(date)
        }
    }

    /**
     * These mirror the start listeners. Here the lists are clipped from below by the start date
     * and from above by today.
     */
    private fun initializeEndWheelListeners() {
        endDayWheel.addChangingListener { _: WheelView?, _: Int, _: Int ->
            if (positioningWheels) return@addChangingListener
            val date = currentEndDateString
            if (null != mDateChangedListener) {
                mDateChangedListener!!.onEndDateChanged(this, endMonthNumber, endDay, endYear, date)
            }
            endDate.setRightText(date)
        }

        endMonthWheel.addChangingListener { _: WheelView?, _: Int, _: Int ->
            if (positioningWheels) return@addChangingListener
            // startDay raises the first day only when start and end fall in the same month and
            // year.
            createEndDays(startYear, endYear, startMonthNumber, endMonthNumber, startDay)
            endDayWheel.currentItem = 0
            val date = currentEndDateString
            if (null != mDateChangedListener) {
                mDateChangedListener!!.onEndDateChanged(this, endMonthNumber, endDay, endYear, date)
            }
            endDate.setRightText(date)
        }

        endYearWheel.addChangingListener { _: WheelView?, _: Int, _: Int ->
            if (positioningWheels) return@addChangingListener
            createEndMonths(startYear, endYear, startMonthNumber)
            createEndDays(startYear, endYear, startMonthNumber, endMonthNumber, startDay)
            endMonthWheel.currentItem = 0
            endDayWheel.currentItem = 0
            val date = currentEndDateString
            if (null != mDateChangedListener) {
                mDateChangedListener!!.onEndDateChanged(this, endMonthNumber, endDay, endYear, date)
            }
            endDate.setRightText(date)
        }
    }

    /**
     * Start months run from the oldest date's month (only in the oldest year) up to the smaller of
     * the end month (only in the end year) and today's month (only in today's year). Example: the
     * oldest date is in month 4 and the end is month 9 of the same year, before today's year,
     * which gives six names, months 4 to 9.
     */
    private fun createStartMonths(startYear: Int, endYear: Int, endMonth: Int) {
        var firstMonth = 1
        if (oldestDate.year == startYear) firstMonth = oldestDate.monthOfYear
        var lastMonth = 12
        if (endYear == startYear) lastMonth = Math.min(lastMonth, endMonth)
        if (todaysDate.year == startYear) lastMonth = Math.min(lastMonth, todaysDate.monthOfYear)
        // max(0, …) leaves an empty list when the bounds cross, for example first month 5 and last
        // month 3.
        startMonths = Array(Math.max(0, lastMonth - firstMonth + 1)) { DateTimeUtils.getMonthName(firstMonth + it) }
        setStartMonthAdapter()
    }

    /**
     * End months start at the later of the start month (only in the same year) and the oldest
     * month (only in the oldest year). They end at today's month in today's year and at 12
     * otherwise.
     */
    private fun createEndMonths(startYear: Int, endYear: Int, startMonth: Int) {
        var firstMonth = 1
        if (endYear == startYear) firstMonth = Math.max(firstMonth, startMonth)
        if (oldestDate.year == endYear) firstMonth = Math.max(firstMonth, oldestDate.monthOfYear)
        var lastMonth = 12
        if (todaysDate.year == endYear) lastMonth = todaysDate.monthOfYear
        endMonths = Array(Math.max(0, lastMonth - firstMonth + 1)) { DateTimeUtils.getMonthName(firstMonth + it) }
        setEndMonthAdapter()
    }

    /**
     * This works like createStartMonths, at day level. Each bound applies only when the start
     * month is the oldest, end or current month.
     */
    private fun createStartDays(startYear: Int, endYear: Int, startMonth: Int, endMonth: Int, endDay: Int) {
        var firstDay = 1
        if (oldestDate.year == startYear && oldestDate.monthOfYear == startMonth) firstDay = oldestDate.dayOfMonth
        // The 14th exists in every month, so building this DateTime cannot fail for any valid year
        // and month.
        var lastDay = DateTimeUtils.getNumberOfDaysInAMonth(DateTime(startYear, startMonth, 14, 0, 0, 0))
        if (endYear == startYear && endMonth == startMonth) lastDay = Math.min(lastDay, endDay)
        if (todaysDate.year == startYear && todaysDate.monthOfYear == startMonth) lastDay = Math.min(lastDay, todaysDate.dayOfMonth)
        setStartDayAdapter(firstDay, lastDay)
    }

    /**
     * The start day raises the first day only when start and end share a month and year. Today's
     * day caps the last day in the current month.
     */
    private fun createEndDays(startYear: Int, endYear: Int, startMonth: Int, endMonth: Int, startDay: Int) {
        var firstDay = 1
        if (endYear == startYear && endMonth == startMonth) firstDay = Math.max(firstDay, startDay)
        if (oldestDate.year == endYear && oldestDate.monthOfYear == endMonth) firstDay = Math.max(firstDay, oldestDate.dayOfMonth)
        var lastDay = DateTimeUtils.getNumberOfDaysInAMonth(DateTime(endYear, endMonth, 14, 0, 0, 0))
        if (todaysDate.year == endYear && todaysDate.monthOfYear == endMonth) lastDay = todaysDate.dayOfMonth
        setEndDayAdapter(firstDay, lastDay)
    }

    /**
     * Start years run from the oldest year up to endYear. Example: oldest year Y-1 and end year Y
     * give two entries. If endYear is before the oldest year, the list is empty.
     */
    private fun createStartYears(endYear: Int) {
        val yearSpan = endYear - oldestDate.year
        startYears = Array(Math.max(0, yearSpan + 1)) { oldestDate.plusYears(it).year.toString() }
        setStartYearAdapter()
    }

    /**
     * End years run from startYear up to today's year. Example: start year Y-2 and today in year Y
     * give Y-2, Y-1 and Y.
     */
    private fun createEndYears(startYear: Int) {
        val yearSpan = todaysDate.year - startYear
        endYears = Array(Math.max(0, yearSpan + 1)) { (startYear + it).toString() }
        setEndYearAdapter()
    }

    /**
     * A linear scan that maps each name back to its number and returns the first match. It returns
     * 0 when the month is not in the list.
     */
    private fun getStartMonthIndex(startMonth: Int): Int {
        var returnIndex = 0
        for (i in startMonths.indices) {
            val monthInt = allMonthsMap[startMonths[i]]
            if (null != monthInt && monthInt == startMonth) {
                returnIndex = i
                break
            }
        }
        return returnIndex
    }

    private fun getEndMonthIndex(endMonth: Int): Int {
        var returnIndex = 0
        for (i in endMonths.indices) {
            val monthInt = allMonthsMap[endMonths[i]]
            if (null != monthInt && monthInt == endMonth) {
                returnIndex = i
                break
            }
        }
        return returnIndex
    }

    /**
     * Searches daysList, which matches the numeric adapter's items in order. It returns 0 when the
     * day is not offered.
     */
    private fun getStartDayIndex(startDay: Int): Int {
        var returnIndex = 0
        for (i in 0 until (startDayAdapter?.daysList?.size ?: 0)) {
            val day = startDayAdapter?.daysList?.get(i)
            if (day == startDay) {
                returnIndex = i
                break
            }
        }
        return returnIndex
    }

    private fun getEndDayIndex(endDay: Int): Int {
        var returnIndex = 0
        for (i in 0 until (endDayAdapter?.daysList?.size ?: 0)) {
            val day = endDayAdapter?.daysList?.get(i)
            if (day == endDay) {
                returnIndex = i
                break
            }
        }
        return returnIndex
    }

    /**
     * Year entries are stored as text, so each one is parsed before it is compared. A missing year
     * gives 0.
     */
    private fun getStartYearIndex(startYear: Int): Int {
        var returnIndex = 0
        for (i in startYears.indices) {
            val number = startYears[i].toInt()
            if (number == startYear) {
                returnIndex = i
                break
            }
        }
        return returnIndex
    }

    private fun getEndYearIndex(endYear: Int): Int {
        var returnIndex = 0
        for (i in endYears.indices) {
            val number = endYears[i].toInt()
            if (number == endYear) {
                returnIndex = i
                break
            }
        }
        return returnIndex
    }

    /**
     * Turns the displayed name back into 1 to 12. It gives 1 when there is no adapter or when the
     * text is not a key of allMonthsMap.
     */
    private val startMonthNumber: Int
        get() {
            return allMonthsMap[startMonthAdapter?.getItemText(startMonthWheel.currentItem)?.toString()] ?: 1
        }

    private val endMonthNumber: Int
        get() {
            return allMonthsMap[endMonthAdapter?.getItemText(endMonthWheel.currentItem)?.toString()] ?: 1
        }

    /**
     * Parses the day text at the wheel's position and falls back to 1 when the chain yields null.
     */
    private val startDay: Int
        get() {
            return (startDayAdapter?.getItemText(startDayWheel.currentItem) ?: "1").toString().toInt()
        }

    private val endDay: Int
        get() {
            return (endDayAdapter?.getItemText(endDayWheel.currentItem) ?: "1").toString().toInt()
        }

    /**
     * Falls back to 2000 when the chain yields null.
     */
    private val startYear: Int
        get() {
            return (startYearAdapter?.getItemText(startYearWheel.currentItem) ?: "2000").toString().toInt()
        }

    private val endYear: Int
        get() {
            return (endYearAdapter?.getItemText(endYearWheel.currentItem) ?: "2000").toString().toInt()
        }

    /**
     * The wheel becomes cyclic only when it holds more than five months. Example: months 4 to 9
     * make six items, so the wheel wraps; months 4 to 8 make five, so it does not.
     */
    private fun setStartMonthAdapter() {
        startMonthAdapter = DateArrayAdapter(context, startMonths)
        startMonthAdapter?.setItemResource(-1)
        startMonthWheel.viewAdapter = startMonthAdapter
        startMonthWheel.isCyclic = (startMonthAdapter?.itemsCount ?: 0) > 5
    }

    private fun setEndMonthAdapter() {
        endMonthAdapter = DateArrayAdapter(context, endMonths)
        endMonthAdapter?.setItemResource(-1)
        endMonthWheel.viewAdapter = endMonthAdapter
        endMonthWheel.isCyclic = (endMonthAdapter?.itemsCount ?: 0) > 5
    }

    /**
     * Uses the same rule as the month wheels: a day wheel wraps only with more than five days.
     */
    private fun setStartDayAdapter(firstDay: Int, lastDay: Int) {
        startDayAdapter = DateNumericAdapter(context, firstDay, lastDay)
        startDayWheel.viewAdapter = startDayAdapter
        startDayWheel.isCyclic = (startDayAdapter?.itemsCount ?: 0) > 5
    }

    private fun setEndDayAdapter(firstDay: Int, lastDay: Int) {
        endDayAdapter = DateNumericAdapter(context, firstDay, lastDay)
        endDayWheel.viewAdapter = endDayAdapter
        endDayWheel.isCyclic = (endDayAdapter?.itemsCount ?: 0) > 5
    }

    /**
     * The year setters do not change isCyclic, so the year wheels keep the non-cyclic setting from
     * setupWheelStyle.
     */
    private fun setStartYearAdapter() {
        startYearAdapter = DateArrayAdapter(context, startYears)
        startYearAdapter?.setItemResource(-1)
        startYearWheel.viewAdapter = startYearAdapter
    }

    private fun setEndYearAdapter() {
        endYearAdapter = DateArrayAdapter(context, endYears)
        endYearAdapter?.setItemResource(-1)
        endYearWheel.viewAdapter = endYearAdapter
    }

    /**
     * Joins the month, day and year texts at the wheels' current positions into the form "Month D,
     * YYYY". The row shows this text and it is passed to onStartDateChanged.
     */
    private val currentStartDateString: String
        get() {
            val date = StringBuilder()
                .append(startMonthAdapter?.getItemText(startMonthWheel.currentItem)?.toString()).append(" ")
                .append(startDayAdapter?.getItemText(startDayWheel.currentItem)).append(", ")
                .append(startYearAdapter?.getItemText(startYearWheel.currentItem))

            return date.toString()
        }

    private val currentEndDateString: String
        get() {
            val date = StringBuilder()
                .append(endMonthAdapter?.getItemText(endMonthWheel.currentItem)?.toString()).append(" ")
                .append(endDayAdapter?.getItemText(endDayWheel.currentItem)).append(", ")
                .append(endYearAdapter?.getItemText(endYearWheel.currentItem))
            return date.toString()
        }

    /**
     * Styles every month or year item: a width of at least six ems, vertical padding from row0025,
     * the Caption4 text appearance, primaryColor if set, then the regular typeface.
     */
    private inner class DateArrayAdapter constructor(context: Context?, items: Array<String>) : ArrayWheelAdapter<String>(context, items) {
        override fun configureTextView(view: TextView) {
            super.configureTextView(view)
            view.minEms = 6
            view.setPadding(0, resources.getDimensionPixelSize(R.dimen.row0025), 0, resources.getDimensionPixelSize(R.dimen.row0025))
            view.setTextAppearance(view.context, R.style.TextAppearance_Caption4)

            primaryColor?.let {
                view.setTextColor(it.defaultColor)
            }

            view.typeface = SavantFont.regular
        }
    }

    /**
     * Day items get the same styling as DateArrayAdapter, but a minimum width of three ems.
     */
    private inner class DateNumericAdapter constructor(context: Context, minValue: Int, maxValue: Int) : NumericWheelAdapter(context, minValue, maxValue) {

        var daysList = ArrayList<Int>()

        /**
         * Holds minValue to maxValue inclusive, in order, so a list index matches the adapter's
         * item position. It is empty when minValue is greater than maxValue.
         */
        init {
            var index = minValue
            while (index <= maxValue) {
                daysList.add(index)
                index++
            }
        }

        override fun configureTextView(view: TextView) {
            super.configureTextView(view)
            view.minEms = 3
            view.setPadding(0, resources.getDimensionPixelSize(R.dimen.row0025), 0, resources.getDimensionPixelSize(R.dimen.row0025))
            view.setTextAppearance(context, R.style.TextAppearance_Caption4)

            primaryColor?.let {
                view.setTextColor(it.defaultColor)
            }

            view.typeface = SavantFont.regular
        }
    }

    companion object {

        /**
         * Years.ONE.years is 1, so the default range reaches one year back.
         */
        val INITIAL_RANGE = Years.ONE.years
        /**
         * Maps the displayed month names to 1 to 12 so a selection can be turned back into a
         * number. A name that is not among these keys gets no value, and the getters then return
         * 1.
         */
        val allMonthsMap = hashMapOf(
            "January" to 1, "February" to 2, "March" to 3, "April" to 4,
            "May" to 5, "June" to 6,"July" to 7, "August" to 8, "September" to 9,
            "October" to 10, "November" to 11, "December" to 12)
    }

    /**
     * Kotlin runs initializers in textual order. This block comes after every property
     * initializer, so todaysDate and the other defaults already exist here; the non-null views are
     * assigned in this block.
     */
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        isClickable = false

        attrs?.let {
            // Indices 0 and 1 are the first two attributes of the DateRangePicker styleable, read
            // as a boolean and as a colour state list.
            val styledAttributes = context?.obtainStyledAttributes(attrs, R.styleable.DateRangePicker)
            if (null != styledAttributes) {
                hasDropShadow = styledAttributes.getBoolean(0, false)
                primaryColor = styledAttributes.getColorStateList(1)
            }

            styledAttributes?.recycle()
        }

        startDate = MultiTextListItemView(context, attrs, style)
        startDate.visibility = VISIBLE
        startDate.setTitle(context?.resources?.getString(R.string.from_date))

        endDate = MultiTextListItemView(context, attrs, style)
        endDate.visibility = VISIBLE
        endDate.setTitle(context?.resources?.getString(R.string.to_date))

        startWheelView = LinearLayout(context)
        startWheelView.gravity = Gravity.CENTER_HORIZONTAL
        startWheelView.visibility = VISIBLE

        endWheelView = LinearLayout(context)
        endWheelView.gravity = Gravity.CENTER_HORIZONTAL
        endWheelView.visibility = VISIBLE

        startMonthWheel = WheelView(context)
        startDayWheel = WheelView(context)
        startYearWheel = WheelView(context)
        endMonthWheel = WheelView(context)
        endDayWheel = WheelView(context)
        endYearWheel = WheelView(context)

        // Styling comes before any adapter is set; the later adapter setters may make the month
        // and day wheels cyclic again.
        setupWheelStyle(hasDropShadow)
        initializeTextViewListeners()

        startWheelView.addView(startMonthWheel)
        startWheelView.addView(startDayWheel)
        startWheelView.addView(startYearWheel)

        endWheelView.addView(endMonthWheel)
        endWheelView.addView(endDayWheel)
        endWheelView.addView(endYearWheel)

        // Only the two rows are added here; a panel appears only after its row is tapped.
        addView(startDate)
        addView(endDate)
    }
}
