package org.veltevo.veltevo2.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.veltevo.veltevo2.R;

/**
 * Abstracts the calendar object for common operations within the app
 */
public class CalendarUtil {

    /**
     * Splits a server-formatted date (yyyy-MM-dd'T'HH:mm:ss)
     * @param serverDate the server date string
     * @return a String array where index 0 is the date (MMM dd) and index 1 is the time (hh:mmaa)
     */
    public static String[] splitServerDateToDateAndTime(String serverDate) {
        // Returns null when the string does not match the pattern, so callers must check before
        // indexing. Parsing and formatting use the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date result = sdf.parse(serverDate);
            SimpleDateFormat dateSdf = new SimpleDateFormat("MMM dd");
            SimpleDateFormat timeSdf = new SimpleDateFormat("hh:mmaa");
            return new String[]{dateSdf.format(result), timeSdf.format(result)};
        } catch (ParseException e) {
            Log.e("VelteVo", "Unable to parse server Date");
        }

        return null;
    }
    /**
     * Splits a Date into distinct date and time view independently
     * @param dateTime the date to parse
     * @return a String array where index 0 is the date (MMM dd, or "Today") and index 1 is the lowercase time (h:mmaa)
     */
    public static String[] splitDateAndTime(Date dateTime) {
        SimpleDateFormat dateSdf = new SimpleDateFormat("MMM dd");
        SimpleDateFormat timeSdf = new SimpleDateFormat("h:mmaa");
        // The time is lowercased, e.g. "3:07PM" becomes "3:07pm". Single h means there is no
        // leading zero.
        String[] ret = {dateSdf.format(dateTime), timeSdf.format(dateTime).toLowerCase()};
        // Only the date part is replaced by "Today", and the time is kept. Whether it is today is
        // judged by the device's current day.
        if (DateUtils.isToday(dateTime.getTime())) {
            ret[0] = "Today";
        }
        return ret;
    }

    /**
     * Parses a server date and returns it as a readable date including the year
     * @param serverDate the serverDate
     * @return the readable date string, or null if the date cannot be parsed
     */
    public static String getReadableDate(Context context, String serverDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'H:mm:ss");

        try {
            Date result = sdf.parse(serverDate);
            return getReadableDate(context, result, true);
        } catch (ParseException e) {
            Log.e("VelteVo", "Unable to parse server Date");
        }

        return null;
    }

    /**
     * Retrieves a readable date string (e.g. November 5, 2014) from a given date object
     * @param context the Context for retrieving resources
     * @param dateTime the date to parse
     * @return the readable date string
     */
    public static String getReadableDate(Context context, Date dateTime, boolean displayYear) {
        // Calendar.MONTH is zero-based (JANUARY is 0), so it indexes this array directly. For
        // example, November is 10, which gives R.string.november.
        final int[] months = new int[]{ R.string.january, R.string.february, R.string.march, R.string.april, R.string.may, R.string.june, R.string.july, R.string.august, R.string.september, R.string.october, R.string.november, R.string.december };
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        // The day has no leading zero, e.g. "November 5" without the year, or the same followed by
        // ", " and the year.
        return (displayYear) ? String.format("%s %d, %d", context.getResources().getString(months[month]), day, year) : String.format("%s %d", context.getResources().getString(months[month]), day);
    }

    public static String getMonthAndDayFromString(String serverTime) {

        // An unparseable string yields 0 millis, so the result is the month and day of the epoch
        // in the device time zone.
        return getMonthAndDayFromMillis(getServerTimeInMillis(serverTime));
    }

    public static String getMonthAndDayFromMillis(long timeInMillis){
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM ");
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timeInMillis));

        Date date = new Date(timeInMillis);

        String month = monthFormat.format(date);

        // The trailing space in the "MMM " pattern separates the upper-cased month from the day
        // text.
        return month.toUpperCase() + Units.ordinalSuffix(cal.get(Calendar.DATE));
    }

    public static long getServerTimeInMillis(String serverTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'H:mm:ss");

        // 0 is returned on a parse failure, and callers cannot tell it apart from the epoch
        // itself.
        long millis = 0;

        try {
            Date result = sdf.parse(serverTime);

            millis = result.getTime();

        } catch (ParseException e) {
            Log.e("VelteVo", "Unable to parse server Date");
        }

        return millis;
    }

    /**
     * Retrieves the age in years of a given person
     * @param serverTime The person's date of birth (yyyy-MM-dd'T'H:mm:ss)
     * @return int representing the age in years, or -1 if the date cannot be parsed
     */
    public static int getAgeInYears(String serverTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'H:mm:ss");
        try {
            final Calendar today = Calendar.getInstance();
            final Calendar dob = Calendar.getInstance();

            dob.setTime(sdf.parse(serverTime));
            // The plain year difference overcounts when this year's birthday is still ahead, so
            // the checks below subtract one. For example, someone born in December is one year
            // younger in November than the year difference says.
            int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

            if(today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
                age--;
            } else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)) {
                if (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                    age--;
                }
            }

            return age;
        } catch (ParseException e) {
            Log.e("VelteVo", "Unable to parse server Date");
        }

        return -1;
    }

    /**
     * Retrieves a calendar object that represents the active days of a user
     * @param createdOnDate the created on date
     * @return a Calendar object
     */
    public static Calendar getActiveDaysCalendar(String createdOnDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'H:mm:ss");
        try {
            // Returns null on a parse failure. The time of day comes from the string, not
            // midnight.
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(createdOnDate));

            return c;
        } catch (ParseException e) {
            Log.e("VelteVo", "Unable to parse server Date");
        }

        return null;
    }

    /**
     * Retrieves a Calendar object that represents today time
     * @return Calendar object of today
     */
    public static Calendar getToday() {
        return Calendar.getInstance();
    }

    /**
     * Creates a calendar object that is 7 days behind the current date
     * @return the Calendar object
     */
    private static Calendar get7Days() {
        final Calendar c = Calendar.getInstance();
        // Goes back 7 calendar days and keeps the current time of day.
        c.add(Calendar.DATE, -7);

        return c;
    }

    /**
     * Creates a calendar object that is one month behind the current date
     * @return the Calendar object
     */
    private static Calendar get30Days() {
        final Calendar c = Calendar.getInstance();
        // Goes back one calendar month, not 30 days. From the 31st of a month after a shorter one,
        // Calendar clamps the day to that month's last day.
        c.add(Calendar.MONTH, -1);

        return c;
    }

    private static Calendar getYearToDate() {
        // The time of day is kept; getDashboardStartDates uses only the yyyy-MM-dd part.
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_YEAR, 1);

        return c;
    }

    /**
     * Start dates of the last 7 days, the last month and the current year
     * @return [0] 7 days ago [1] One month ago [2] Start of year
     */
    public static String[] getDashboardStartDates() {
        final String[] ret = new String[3];
        // All three are formatted in GMT by format(String, Date), so near midnight a date can
        // differ from the local calendar date.
        ret[0] = format("yyyy-MM-dd", get7Days()); // 7 days ago
        ret[1] = format("yyyy-MM-dd", get30Days()); // One month ago
        ret[2] = format("yyyy-MM-dd", getYearToDate()); // Start of year

        return ret;
    }

    /**
     * Formats a given date to the API format
     * @param d the date to format
     * @return the date formatted as yyyy-MM-dd
     */
    public static String formatYMD(final Date d) {
        return format("yyyy-MM-dd", d);
    }

    /**
     * Formats a given date to the API format
     * @param d the date to format
     * @return the date formatted as yyyy-MM-dd'T'HH:mm
     */
    public static String formatYMDHM(final Date d) {
        // HH is the 24-hour field, so an afternoon time shows as 15:07, not 03:07.
        return format("yyyy-MM-dd'T'HH:mm", d);
    }

    public static String format(final String pattern, final Calendar c) {
        return format(pattern, c.getTime());
    }

    private static String format(final String pattern, final Date d) {
        // A new SimpleDateFormat on each call means no formatter instance is shared between
        // threads.
        final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT "));

        return sdf.format(d);
    }

    /**
     * Compares year and day of year in the device time zone, so times within the same day are
     * ignored.
     */
    public static boolean areSameDay(Date day1, Date day2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(day1);
        cal2.setTime(day2);
        boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        return sameDay;
    }
}
