/*
 * Formats dates, times and ranges as text in one time zone, in US English unless a locale is
 * passed. Times use 24-hour or 12-hour form depending on the injected setting. Every format goes
 * through a fresh SimpleDateFormat bound to that zone. The range methods compare calendar fields
 * or day starts in the same zone to decide how much of the end to repeat.
 */
package com.quasarel.ebc.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * The default for dateIn24HourFormat reads the lateinit factory field at construction. That field
 * must therefore be assigned before a DateFormatter is built with defaults.
 */
class DateFormatter(
    private val tz: TimeZone = TimeZone.getDefault(),
    private val dateIn24HourFormat: DateIn24HourFormat = DateIn24HourFormatProviderFactory.dateIn24HourFormat
) {
    fun formatDateRange(startDate: Date, endDate: Date?): String {
        return if (endDate != null) {
            val startCal = createCalendar(startDate)
            val endCal = createCalendar(endDate)

            // Fields are checked from the coarsest down, so the first difference decides how much
            // of the end date is printed. An end on the same day, even at a later time, prints
            // only the start date.
            when {
                // The formatted end text is quoted so the outer pattern copies it literally
                // instead of reading it as pattern letters.
                endCal.year != startCal.year -> format(startDate, "MMM d, yyyy - '${format(endDate, "MMM d, yyyy")}'")
                endCal.month != startCal.month -> format(startDate, "MMM d - '${format(endDate, "MMM d")}', yyyy")
                // In the same month only the end day number is appended. For example, Mar 3 to Mar
                // 5 gives "Mar 3 - 5, " followed by the year.
                endCal.dayOfMonth != startCal.dayOfMonth -> format(startDate, "MMM d - ${endCal.dayOfMonth}, yyyy")
                else -> format(startDate, "MMM d, yyyy")
            }

        } else {
            format(startDate, "MMM d, yyyy")
        }
    }

    fun getAbbreviatedTimezone(date: Date = Date()): String =
        DateTimeZone.forTimeZone(tz).getShortName(date.time)

    fun formatDateWithDayOfWeek(date: Date): String = format(date, "EEEE, MMM d")

    /**
     * The setting is queried on each call rather than stored in this class.
     */
    fun formatTime(date: Date): String = if (dateIn24HourFormat.is24HourFormat()) {
        format(date, "HH:mm")
    } else {
        format(date, "h:mm a")
    }

    fun formatTimeRange(startDate: Date, endDate: Date?): String {
        var formattedTimeRange = formatTime(startDate)
        endDate?.let {
            formattedTimeRange = "$formattedTimeRange - ${formatTime(it)}"
        }

        return formattedTimeRange
    }

    fun formatDateTimeRange(startDate: Date, endDate: Date?): String {
        val dateTimeFormat = if (dateIn24HourFormat.is24HourFormat()) "MMM d, HH:mm" else "MMM d, h:mm a"
        val timeFormat = if (dateIn24HourFormat.is24HourFormat()) "HH:mm" else "h:mm a"

        var formattedDateTimeRange = format(startDate, dateTimeFormat)
        val startDay = DateTime(startDate, DateTimeZone.forTimeZone(tz))
        // With a null endDate, Joda builds the current instant here, but endDay is only read
        // inside the let below.
        val endDay = DateTime(endDate, DateTimeZone.forTimeZone(tz))
        endDate?.let {
            // Both instants are cut to midnight in the formatter's zone. On the same day only the
            // end time is repeated, as in "Mar 3, 9:00 AM - 5:00 PM" followed by the zone.
            formattedDateTimeRange = if (startDay.withTimeAtStartOfDay() != endDay.withTimeAtStartOfDay()) {
                "$formattedDateTimeRange - ${format(it, dateTimeFormat)}"
            } else {
                "$formattedDateTimeRange - ${format(it, timeFormat)}"
            }
        }

        // The zone abbreviation is taken at the start instant. A range that crosses a
        // daylight-saving change therefore shows only the start's abbreviation.
        formattedDateTimeRange = "$formattedDateTimeRange ${getAbbreviatedTimezone(startDate)}"

        return formattedDateTimeRange
    }

    /**
     * This gives the UTC calendar date, which can differ from the local date near midnight.
     */
    fun formatNowDateInGmt(): String = DateTime.now(DateTimeZone.UTC).toString("YYYY-MM-dd")

    /**
     * This is the only method that formats with a caller-given locale. It pads the day to two
     * digits and uses the zero-padded hh hour in 12-hour form.
     */
    fun forPerks(locale: Locale, date: Date): String {
        val dateFormat = if (dateIn24HourFormat.is24HourFormat())
            "MMM dd, yyyy HH:mm"
        else
            "MMM dd, yyyy hh:mm a"
        return format(date, dateFormat, locale)
    }

    fun forAttachmentHeader(date: Date): String {
        return format(date, "EEEE, MMMM d, yyyy")
    }

    fun getAbbreviatedMonthAndDay(date: Date?): String? = date?.let { format(it, "MMM d") }

    /**
     * A new SimpleDateFormat is built per call, so no instance of that non-thread-safe class is
     * shared between callers.
     */
    private fun format(date: Date, format: String, locale: Locale = Locale.US) =
        SimpleDateFormat(format, locale).apply {
            timeZone = tz
        }.format(date)

    /**
     * The calendar uses the formatter's zone, so field comparisons agree with the printed text.
     */
    private fun createCalendar(date: Date): Calendar {
        return Calendar.getInstance(tz).apply {
            time = date
        }
    }

    private val Calendar.year: Int
        get() = get(Calendar.YEAR)

    private val Calendar.month: Int
        get() = get(Calendar.MONTH)

    private val Calendar.dayOfMonth: Int
        get() = get(Calendar.DAY_OF_MONTH)
}
