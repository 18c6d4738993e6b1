package hu.belnenia.miluklub.util

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import hu.belnenia.cvframeworklibrary.utility.LanguageHelper
import hu.belnenia.miluklub.stub.ChildModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

interface IDateHelper {

    /**
     *  Gets the hour minute format string
     *  @return (String) hour minute format depending on system settings for hours (12-24 hours)
     */
    private fun Context.getHourMinuteFormat() = if (is24HourFormat(this)) "HH:mm" else "hh:mm a"

    /**
     * Converts date to string format in specific part of application (MM.dd)
     */
    fun Date.formatMonthDate(): String {
        return SimpleDateFormat("MM.dd", getDefaultLocale()).format(this)
    }

    /**
     * Converts Date to string format in specific part of application (yyyy.MM.dd)
     */
    fun Date.formatYearMonthDate(): String {
        return SimpleDateFormat("yyyy.MM.dd", getDefaultLocale()).format(this)
    }

    /**
     * Converts string to Date format in specific part of application (yyyy.MM.dd)
     */
    fun String.formatYearMonthDate(): Date {
        // parse throws ParseException on unreadable input rather than returning null. Trailing
        // text after a match is ignored.
        return SimpleDateFormat("yyyy.MM.dd", getDefaultLocale()).parse(this)!!
    }

    /**
     * Converts Date to string format in specific part of application (yyyy.MM.dd EEEE)
     */
    fun Date.formatYearMonthDateDayName(): String {
        return SimpleDateFormat("yyyy.MM.dd EEEE", getDefaultLocale()).format(this)
    }

    /**
     * Converts string date to Date format in specific part fo application (yyyy.MM.dd HH:mm)
     */
    fun String.formatYearMonthDateHourMinute(context: Context): Date {
        // The pattern follows the current 12/24-hour setting, so a string written under the other
        // setting fails to parse.
        return SimpleDateFormat("yyyy.MM.dd ${context.getHourMinuteFormat()}", getDefaultLocale()).parse(this)!!
    }

    /**
     * Converts Date to string format in specific part fo application (yyyy.MM.dd HH:mm)
     */
    fun Date.formatYearMonthDateHourMinute(context: Context): String {
        return SimpleDateFormat("yyyy.MM.dd ${context.getHourMinuteFormat()}", getDefaultLocale()).format(this)
    }

    /**
     * Converts Date to string format in specific part of application (yyyy-MM-dd'T'HH:mm:ss)
     */
    fun Date.formatYearMonthDateTHourMinuteSec(): String {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", getDefaultLocale()).format(this)
    }

    /**
     * Converts string to Date format in specific part of application (yyyy-MM-dd'T'HH:mm:ss)
     */
    @Throws(ParseException::class)
    fun String.formatYearMonthDateTHourMinuteSec(): Date {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", getDefaultLocale()).parse(this)!!
    }

    /**
     * Converts Date to string format in specific part of application with month names (yyyy. MMMM)
     */
    fun Date.formatYearMonthName(): String {
        return SimpleDateFormat("yyyy. MMMM", getDefaultLocale()).format(this)
    }

    /**
     * Converts string date to Date format in specific part of application with month names (yyyy. MMMM)
     */
    @Throws(ParseException::class)
    fun String.formatYearMonthName(): Date {
        return SimpleDateFormat("yyyy. MMMM", getDefaultLocale()).parse(this)!!
    }

    /**
     * Converts Date to string format in specific part of application based on system date settings (12-24 hours)
     */
    fun Date.formatHourMinute(context: Context): String {
        return SimpleDateFormat(context.getHourMinuteFormat(), getDefaultLocale()).format(this)
    }

    /**
     * Converts string date to Date format in specific part of application based on system date settings (12-24 hours)
     */
    fun String.formatHourMinute(context: Context): Date {
        return SimpleDateFormat(context.getHourMinuteFormat(), getDefaultLocale()).parse(this)!!
    }

    /**
     * Gets the hour key based on system time settings.
     *
     * Values are Calendar.HOUR_OF_DAY or Calendar.HOUR depending on
     * whether the system uses 24 or 12 hour format.
     *
     * @return hour key (Int)
     */
    fun getCalendarHourKey(context: Context): Int {
        return if (is24HourFormat(context)) {
            Calendar.HOUR_OF_DAY
        } else {
            // HOUR runs 0 to 11, with AM/PM kept in a separate field.
            Calendar.HOUR
        }
    }


    /**
     * Checks format of system date setting.
     *
     * @return true if 24 hour format is used, false otherwise
     */
    fun is24HourFormat(context: Context): Boolean {
        return android.text.format.DateFormat.is24HourFormat(context)
    }

    /**
     * Gets the next work day
     */
    fun getNextWorkingDay(): Date {
        val calendar = Calendar.getInstance()
        // Setting DAY_OF_YEAR past the year's end rolls into the next year because the calendar is
        // lenient. The current time of day is kept.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1)
        // Friday leads to Saturday, and +2 moves it to Monday, so the Sunday check below cannot
        // fire after this.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 2)
        }
        // Reached as Sunday only when today is Saturday, and +1 gives Monday.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1)
        }
        return calendar.time
    }

    /**
     * Gets if two dates are the same days
     */
    fun isSameDay(date1: Date, date2: Date): Boolean {
        val calendar1 = Calendar.getInstance()
        val calendar2 = Calendar.getInstance()

        calendar1.time = date1
        calendar2.time = date2

        val sameYear = calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR]
        // Both fields are read in the default time zone, and the year must match because
        // DAY_OF_YEAR repeats every year.
        val sameDay = calendar1[Calendar.DAY_OF_YEAR] == calendar2[Calendar.DAY_OF_YEAR]
        return sameDay && sameYear
    }

    /**
     * Gets if the given date is today.
     */
    fun Date.isToday(d: Date): Boolean {
        return DateUtils.isToday(d.time)
    }

    /**
     * Gets if Date is day before yesterday
     */
    fun Date.isBeforeYesterday(): Boolean {
        // True only when this date falls two calendar days before today, not for any earlier date.
        return DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS + DateUtils.DAY_IN_MILLIS)
    }

    /**
     * Gets if the given date is yesterday
     */
    fun Date.isYesterday(d: Date): Boolean {
        return DateUtils.isToday(d.time + DateUtils.DAY_IN_MILLIS)
    }

    /**
     * Gets if Date is this week
     */
    fun Date.isThisWeek(): Boolean {
        // A rolling window of the last 7 × 24 hours, not the calendar week. Any future date also
        // returns true.
        return this.time > (Date().time - (7 * DateUtils.DAY_IN_MILLIS))
    }

    companion object {

        /**
         * Gets default locale for application
         */
        fun getDefaultLocale(): Locale {
            // Built from the language code only, with no country. This drives month and day names
            // for the MMMM and EEEE patterns.
            return Locale(LanguageHelper.actualLanguage)
        }

        /**
         * Converts String to Date by the standard "yyyy.MM.dd" format.
         * @param stringToConvert (String) The string you want to convert.
         */
        fun convertStringToDate(stringToConvert: String): Date {
            // No locale is passed, so the JVM default locale is used. The result is midnight in
            // the default time zone.
            val format = SimpleDateFormat("yyyy.MM.dd")
            return format.parse(stringToConvert)!!
        }

        /**
         * Converts Date to String by the standard "yyyy.MM.dd - HH:mm" format.
         * @param date (Date) The date you want to convert.
         */
        fun formatDateToStringForComment(date: Date): String {
            val format = SimpleDateFormat("yyyy.MM.dd - HH:mm", getDefaultLocale())
            return format.format(date)
        }

        /**
         * Converts Date to String by the standard "yyyy.MM.dd" format.
         * @param date (Date) The date you want to convert.
         */
        fun formatDateToString(date: Date): String {
            val format = SimpleDateFormat("yyyy.MM.dd", getDefaultLocale())
            return format.format(date)
        }

        /**
         * Converts Date to String by the server "yyyy-MM-dd'T'HH:mm:ss'Z'" format.
         * @param dateAsString (String) The date you want to convert.
         */
        fun convertStringToDateWithServerFormat(dateAsString: String): String {
            // 'Z' is a quoted literal and no zone is set, so the local-midnight time is written
            // unchanged with a Z suffix.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", getDefaultLocale())
            return format.format(convertStringToDate(dateAsString).time)
        }

        /**
         * Converts Date to String by the standard "yyyy.MM.dd HH:mm" format.
         * @param date (Date) The date you want to convert.
         */
        fun formatDateTimeToString(date: Date): String {
            val format = SimpleDateFormat("yyyy.MM.dd HH:mm", getDefaultLocale())
            return format.format(date)
        }

        /**
         * Gets the hour minute format string depending on system settings for hours (12-24 hours)
         */
        private fun getHourMinuteFormat(context: Context) =
            if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm a"

        /**
         * Converts Date to string format based on system date settings (12-24 hours)
         */
        fun Date.formatHourMinute(context: Context): String {
            return SimpleDateFormat(getHourMinuteFormat(context), getDefaultLocale()).format(this)
        }

        /**
         * Converts a "yyyy.MM.dd" string date to a GMT string in the server "yyyy-MM-dd'T'HH:mm:ss'Z'" format
         */
        fun convertStringDateToUTCString(dateAsString: String): String {
            val formatIn = SimpleDateFormat("yyyy.MM.dd", getDefaultLocale())
            val date = formatIn.parse(dateAsString)!!
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", getDefaultLocale())
            // With GMT set, local midnight is shifted. In a UTC+2 zone it prints as 22:00:00Z of
            // the previous day.
            format.timeZone = TimeZone.getTimeZone("GMT")
            return format.format(date.time)
        }

        /**
         * Converts string date to UTC date
         */
        fun convertStringDateToUTCDate(dateAsString: String): Date {
            val formatIn = SimpleDateFormat("yyyy.MM.dd", getDefaultLocale())
            val date = formatIn.parse(dateAsString)!!
            // Both formatters use the default zone and the literal 'Z', so the round trip returns
            // the same local-midnight instant parsed above.
            val dateStr = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", getDefaultLocale()).format(date)
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", getDefaultLocale()).parse(dateStr)!!
        }

        /**
         * Formats the given date to time string to get the hours and minutes part
         */
        fun formatDateTimeToHoursAndMinutes(dateTime: Date): String {
            // No locale or zone is given, so the device defaults apply, always in 24-hour form.
            val format = SimpleDateFormat("HH:mm")
            return format.format(dateTime)
        }

        /**
         * Formats the given date time to timestamp string
         */
        fun convertDateToTimeStamp(date: Date): String {
            // Digits only, with no separators, in the default time zone, e.g. yyyy MM dd HH mm ss
            // packed into 14 characters.
            val format = SimpleDateFormat("yyyyMMddHHmmss")
            return format.format(date)
        }

        /**
         * Calculates the difference between a specific date and the today's date in months
         */
        fun calculateMonthDifferenceBetweenSpecificDateAndToday(date: Date): Int {
            val firstDate = GregorianCalendar()
            firstDate.time = date

            val secondDate = GregorianCalendar()
            secondDate.time = Calendar.getInstance().time

            val seconds = (secondDate.time.time - firstDate.time.time) / 1000
            // Months are taken as fixed 30-day blocks and truncated, so 95 days gives 3. A future
            // date gives a negative or zero result.
            return (seconds / 60 / 60 / 24 / 30).toInt()
        }

        /**
         * Calculates the difference between a specific date and the today's date in weeks
         */
        private fun calculateWeekDifferenceBetweenSpecificDateAndToday(date: Date): Int {
            val firstDate = GregorianCalendar()
            firstDate.time = date

            val secondDate = GregorianCalendar()
            secondDate.time = Calendar.getInstance().time

            val seconds = (secondDate.time.time - firstDate.time.time) / 1000
            // Fixed 7-day weeks, truncated. For example, 20 days gives 2.
            return (seconds / 60 / 60 / 24 / 7).toInt()
        }

        /**
         * Gets the age category of our child
         * Age categories are the following: "tr1", "tr2", "tr3", "0", "1", "2", "3" and "3+"
         */
        fun getAgeCategoryForChild(childModel: ChildModel): String {
            val calendar = Calendar.getInstance()
            calendar.time = childModel.birthDate!!
            // estimated conception time: 280 days before birth
            calendar.add(Calendar.DATE, -Globals.CHILD_BIRTH_WEEK_THRESHOLD_IN_DAYS)
            // Whole weeks from the estimated conception to now. Weeks 0 to 39 fall before the
            // expected birth date.
            val weeks = calculateWeekDifferenceBetweenSpecificDateAndToday(calendar.time)

            // A birth date more than 280 days ahead gives negative weeks and lands in the else
            // branch as "tr1". Truncation toward zero also maps up to 6 days ahead to week 0.
            return when (weeks) {
                in 0..13 -> {
                    "tr1"
                }
                in 14..27 -> {
                    "tr2"
                }
                in 28..40 -> {
                    // Birth is placed exactly 40 weeks after conception, so week 40 is split: a
                    // child already born counts as "0", otherwise still "tr3".
                    if (weeks == 40 && childModel.birthDate!!.before(Date())) {
                        "0"
                    } else {
                        "tr3"
                    }
                }
                in 41..92 -> {
                    "0"
                }
                in 93..145 -> {
                    "1"
                }
                in 146..198 -> {
                    "2"
                }
                in 199..251 -> {
                    "3"
                }
                else ->
                    if (weeks > 251) {
                        "3+"
                    } else {
                        "tr1"
                    }
            }
        }

        /**
         * Formats the given date to the following format: year. month name day. (day with leading zero)
         */
        fun formatDateToStringWithMonthName(date: Date): String {
            // formatDateToString gives "yyyy.MM.dd", so the parts are year, two-digit month and
            // two-digit day. The else branch is reached only if the month part is not 01 to 12.
            val textDate = formatDateToString(date).split(".")
            var ret = textDate[0] + ". "
            ret += when (textDate[1]) {
                "01" -> {
                    "január"
                }
                "02" -> {
                    "február"
                }
                "03" -> {
                    "március"
                }
                "04" -> {
                    "április"
                }
                "05" -> {
                    "május"
                }
                "06" -> {
                    "június"
                }
                "07" -> {
                    "július"
                }
                "08" -> {
                    "augusztus"
                }
                "09" -> {
                    "szeptember"
                }
                "10" -> {
                    "október"
                }
                "11" -> {
                    "november"
                }
                "12" -> {
                    "december"
                }
                else -> {
                    "január"
                }
            }

            // The day keeps its leading zero and is followed by a dot, e.g. "05.".
            ret += " ${textDate[2]}."

            return ret
        }

        /**
         * Formats the given "year. month name day." string to "year.month number.day." form.
         * Basically it swaps month names with their month number equivalent
         */
        fun formatStringWithMonthNameToString(date: String): String {
            var ret = ""
            // Expects three space-separated tokens, year with its dot, month name and day with its
            // dot. Fewer tokens throw IndexOutOfBoundsException.
            val splittedDate = date.split(" ")
            // The year token already ends with ".", so no separator is added before the month
            // number.
            ret += splittedDate[0]

            // An unknown month name becomes "01" rather than failing.
            ret += when (splittedDate[1]) {
                "január" -> {
                    "01"
                }
                "február" -> {
                    "02"
                }
                "március" -> {
                    "03"
                }
                "április" -> {
                    "04"
                }
                "május" -> {
                    "05"
                }
                "június" -> {
                    "06"
                }
                "július" -> {
                    "07"
                }
                "augusztus" -> {
                    "08"
                }
                "szeptember" -> {
                    "09"
                }
                "október" -> {
                    "10"
                }
                "november" -> {
                    "11"
                }
                "december" -> {
                    "12"
                }
                else -> {
                    "01"
                }
            }

            // The day token keeps its own trailing dot, so the result ends in ".".
            ret += "." + splittedDate[2]

            return ret
        }
    }
}
