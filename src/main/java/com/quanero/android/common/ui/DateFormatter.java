/*
 * Formats dates into Swedish-locale UI strings: absolute dates with today and yesterday shortcuts,
 * time ago, time until a start, labels relative to a reference date, and clock-style durations.
 * The relative formatters read the current time from the static clock, which returns a new
 * Calendar on each call. Because of that, now, the date's calendar and the shifted calendars never
 * share state. isInFuture, isAfter and formatRelativeTo read the system clock directly instead.
 */
package com.quanero.android.common.ui;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import se.quanero.android.R;

/**
 * Class to format dates that need to be shown in UI.
 */
public class DateFormatter {

    public static final Locale SWEDISH_LOCALE = createSwedishLocale();

    /**
     * Default time source: each call returns a fresh Calendar for the current moment, so callers
     * may change it. Being a private static field, it is shared by all the formatting methods.
     */
    private static TimeSource clock = new TimeSource() {
        @Override
        public Calendar getCurrentTime() {
            return Calendar.getInstance();
        }
    };

    private static Locale createSwedishLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Locale.forLanguageTag("sv");
        } else {
            return new Locale("sv");
        }
    }

    /**
     * @param upperCase if true, then toUpperCase is done on the first letter of the string. Otherwise to lower
     */
    public static String formatDateWithCase(Context context, Date date, boolean upperCase) {
        String formatted = formatDate(context, date);
        if (formatted == null) {
            return null;
        }
        if (upperCase) {
            // Only the first character changes case, using Swedish rules, and the rest of the text
            // stays as formatted.
            return formatted.substring(0, 1).toUpperCase(SWEDISH_LOCALE) + formatted.substring(1);
        } else {
            return formatted.substring(0, 1).toLowerCase(SWEDISH_LOCALE) + formatted.substring(1);
        }
    }

    public static String formatDate(Context context, Date date) {
        if (date == null) {
            return null;
        }

        Calendar now = clock.getCurrentTime();

        // A second fresh Calendar is set to the date so its year, month and day can be compared
        // with now in the same time zone.
        Calendar calendarToFormat = clock.getCurrentTime();
        calendarToFormat.setTime(date);

        // Checks run from nearest to farthest. Today and yesterday give a localized string with
        // HH:mm, the same year gives day, month and time, and otherwise day, month and year. For
        // example, on 5 March a date of 3 March 14:00 formats as "3 mars 14:00".
        if (isSameDay(now, calendarToFormat)) {
            String time = new SimpleDateFormat("HH:mm", SWEDISH_LOCALE).format(date);
            return context.getString(R.string.common_today, time);
        }

        Calendar yesterday = clock.getCurrentTime();
        // Yesterday is found by stepping a copy of now back one calendar day, which also crosses
        // month and year boundaries.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        if (isSameDay(yesterday, calendarToFormat)) {
            String time = new SimpleDateFormat("HH:mm", SWEDISH_LOCALE).format(date);
            return context.getString(R.string.common_yesterday, time);
        }

        if (isSameYear(now, calendarToFormat)) {
            // Day, Month time
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM HH:mm", SWEDISH_LOCALE);
            dateFormat.setTimeZone(TimeZone.getDefault());
            return dateFormat.format(date);
        } else {
            // Else show day, month and year
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM y", SWEDISH_LOCALE);
            dateFormat.setTimeZone(TimeZone.getDefault());
            return dateFormat.format(date);
        }
    }


    /**
     * @param upperCase if true, then toUpperCase is done on the first letter of the string.
     */
    public static String formatTimeAgoWithCase(Context context, Date date, boolean upperCase) {
        String formatted = formatTimeAgo(context, date);
        if (formatted == null) {
            return null;
        }
        if (upperCase) {
            return formatted.substring(0, 1).toUpperCase(SWEDISH_LOCALE) + formatted.substring(1);
        }
        return formatted;
    }

    public static String formatTimeAgo(Context context, Date date) {
        if (date == null) {
            return null;
        }

        Calendar now = clock.getCurrentTime();

        Calendar calendarToFormat = clock.getCurrentTime();
        calendarToFormat.setTime(date);

        long milliseconds = date.getTime();

        // The difference is truncated toward zero, so 59.9 minutes counts as 59 and stays in the
        // minutes branch. Dates in the future give zero or a negative count and return there too.
        double minutesAgoDecimal = ((now.getTimeInMillis() - milliseconds) / 1000.0 / 60.0);

        int minutesAgo = (int) minutesAgoDecimal;

        if (minutesAgo < 60) {
            // X minutes ago
            return context.getString(R.string.common_minutes_ago, String.valueOf(minutesAgo));
        }

        if (isSameDay(now, calendarToFormat)) {
            // Today at a given time
            String time = new SimpleDateFormat("HH:mm", SWEDISH_LOCALE).format(date);
            return context.getString(R.string.common_today, time);
        }

        Calendar yesterday = clock.getCurrentTime();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        if (isSameDay(yesterday, calendarToFormat)) {
            // Yesterday at a given time
            String time = new SimpleDateFormat("HH:mm", SWEDISH_LOCALE).format(date);
            return context.getString(R.string.common_yesterday, time);
        }

        // A date after the instant exactly seven days ago, but before yesterday, shows the weekday
        // and time. Older dates in the current year show weekday, day and short month, and earlier
        // years show month and year. These three branches capitalize with the default locale, not
        // SWEDISH_LOCALE.
        Calendar lastWeek = clock.getCurrentTime();
        lastWeek.add(Calendar.DAY_OF_MONTH, -7);

        if (lastWeek.before(calendarToFormat)) {
            // Weekday e.g. tis 10:40
            SimpleDateFormat dateFormat = new SimpleDateFormat("E HH:mm", SWEDISH_LOCALE);
            dateFormat.setTimeZone(TimeZone.getDefault());
            String day = dateFormat.format(date);
            return day.substring(0,1).toUpperCase() + day.substring(1);
        }

        if (isSameYear(now, calendarToFormat)) {
            // Weekday, day and month
            SimpleDateFormat dateFormat = new SimpleDateFormat("E d MMM", SWEDISH_LOCALE);
            dateFormat.setTimeZone(TimeZone.getDefault());
            String day = dateFormat.format(date);
            return day.substring(0,1).toUpperCase() + day.substring(1);
        } else {
            // Else show month and year
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM y", SWEDISH_LOCALE);
            dateFormat.setTimeZone(TimeZone.getDefault());
            String day = dateFormat.format(date);
            return day.substring(0,1).toUpperCase() + day.substring(1);
        }
    }

    /**
     * @param startDate start time to format
     * @return Formatted relative to now
     */
    public static String formatTimeUntil(Context context, Date startDate) {

        long now = clock.getCurrentTime().getTimeInMillis();
        double minutesLeftDecimal = ((startDate.getTime() - now) / 1000.0 / 60.0);
        double hoursLeftDecimal = minutesLeftDecimal / 60.0;

        String dateFormatted;

        // The day count is floored, so anything within 24 hours is 0 and a past start is negative.
        // Past starts and starts 30 or more days away show an absolute date, 0 days falls through
        // to hours and then minutes, and 1 day and 2 to 29 days pick the singular or plural day
        // string. For example, 90 minutes ahead floors to 1 hour and picks the singular hour
        // string, while 1.5 minutes gives the singular minute string.
        int daysLeft = daysUntil(startDate);
        if (daysLeft < 0 || daysLeft >= 30) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM HH:mm", SWEDISH_LOCALE);
            dateFormat.setTimeZone(TimeZone.getDefault());
            dateFormatted = dateFormat.format(startDate);
        } else if (daysLeft < 1) {
            int hoursLeft = (int) Math.floor(hoursLeftDecimal);
            if (hoursLeft > 1) {
                // program starts in (less than a day) $X hours.
                dateFormatted = context.getString(R.string.startpage_hours_left_plural, hoursLeft);
            } else if (hoursLeft == 1){
                // The last hour before the program starts
                dateFormatted = context.getString(R.string.startpage_hours_left_singular);
            } else {
                int minutesLeft = (int) Math.floor(minutesLeftDecimal);
                if (minutesLeft > 1) {
                    // program starts in (less than an hour) $X minutes
                    dateFormatted = context.getString(R.string.startpage_minutes_left_plural, minutesLeft);
                } else {
                    // The last minute before the program starts
                    dateFormatted = context.getString(R.string.startpage_minutes_left_singular);
                }
            }
        } else {
            if (daysLeft == 1) {
                // Program starts in one day (24 to 48 hours away)
                dateFormatted = context.getString(R.string.startpage_days_left_singular);
            } else {
                // Program starts in $x days (fewer than 30)
                dateFormatted = context.getString(R.string.startpage_days_left_plural, daysLeft);
            }
        }
        return dateFormatted;
    }

    /**
     * Math.floor rounds toward negative infinity, so a start one hour in the past gives -1 rather
     * than 0.
     */
    private static int daysUntil(Date startDate) {
        long now = clock.getCurrentTime().getTimeInMillis();
        double daysDecimal = ((startDate.getTime() - now) / 1000.0 / 60.0 / 60.0 / 24.0);
        return (int) Math.floor(daysDecimal);
    }

    /**
     * Determines whether the two specified {@link Calendar Calendars} represent the same day.
     */
    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        // Only compare [year,month,day]
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Determines whether the two specified {@link Calendar Calendars} represent the same year.
     */
    private static boolean isSameYear(Calendar calendar1, Calendar calendar2) {
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    /**
     * Compares against Calendar.getInstance() rather than clock. It returns false for null or for
     * a date equal to now, because after is strict.
     */
    public static boolean isInFuture(Date date) {
        if (date == null) return false;
        Calendar now = Calendar.getInstance();

        Calendar calendarToFormat = Calendar.getInstance();
        calendarToFormat.setTime(date);
        return calendarToFormat.after(now);
    }

    /**
     * @param referenceDate find if date comes after this reference date
     * @return Compare if `date` comes after `referenceDate`
     */
    public static boolean isAfter(Date date, Date referenceDate) {
        // Null on either side gives false, and equal instants also give false because after is
        // strict.
        if (date == null || referenceDate == null) return false;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(referenceDate);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date);
        return calendar2.after(calendar);

    }

    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm", SWEDISH_LOCALE).format(date);
    }


    /**
     * Formats date relative to another date
     * @param context the context holding the strings for translation
     * @param dateToFormat date we want to format relative to reference date
     * @param referenceDate the date we want to compare with
     */
    public static CharSequence formatRelativeTo(Context context, Date dateToFormat, Date referenceDate) {
        if (dateToFormat == null || referenceDate == null) return null;

        // Order matters: the earlier-today check runs before the plain today check, so a date
        // today at or before the reference gets the earlier string. Yesterday and tomorrow are
        // detected by shifting the date one day and asking whether the result is today, all
        // against the system clock.
        if (DateUtils.isToday(dateToFormat.getTime()) && !isAfter(dateToFormat, referenceDate))
            return context.getString(R.string.date_earlier);

        if (DateUtils.isToday(dateToFormat.getTime()))
            return context.getString(R.string.date_today);

        if (DateUtils.isToday(dateToFormat.getTime() + DateUtils.DAY_IN_MILLIS))
            return context.getString(R.string.date_yesterday);

        if (DateUtils.isToday(dateToFormat.getTime() - DateUtils.DAY_IN_MILLIS))
            return context.getString(R.string.date_tomorrow);

        // if the difference between two dates is less than 1 week, show weekday
        long diffInMillis = Math.abs(dateToFormat.getTime() - referenceDate.getTime());
        // TimeUnit truncates, so 6 days 23 hours counts as 6 and still shows the weekday. The
        // difference is measured from referenceDate, not from now.
        long diffInDays = TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);
        if (diffInDays < 7)
            return new SimpleDateFormat("EEEE", DateFormatter.SWEDISH_LOCALE).format(dateToFormat);

        return new SimpleDateFormat("MMM d", DateFormatter.SWEDISH_LOCALE).format(dateToFormat);
    }

    public static String formatDuration(long milliseconds) {
        // Milliseconds are truncated to whole seconds, and hours appear only when non-zero:
        // 3725000 gives "01:02:05" and 125000 gives "02:05". Hours are not wrapped at 24.
        int totalSeconds = (int) (milliseconds / 1000);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format(SWEDISH_LOCALE, "%02d:%02d:%02d", hours, minutes, seconds);
        }

        return String.format(SWEDISH_LOCALE, "%02d:%02d", minutes, seconds);
    }

    /**
     * Abstraction over the current time used by clock; each call is expected to return a Calendar
     * the caller may change.
     */
    protected interface TimeSource {
        Calendar getCurrentTime();
    }
}
