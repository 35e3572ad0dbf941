/*
 * Calendar helpers that use the device's default time zone: month lengths with Gregorian leap
 * years, tomorrow's day of month, localized month names from string resources, and whether a clock
 * time is still ahead today. Months use Calendar's zero-based numbering, where January is 0.
 */
package de.melsatro.rateyourday;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeManager {

    /**
     * Returns only the day-of-month of tomorrow, never its month or year. On 30 April, 31 is
     * greater than 30, so it returns 1. On 28 February 2024, 29 is at most 29, so it returns 29.
     */
    public static int getNextDayInt() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        // 31 applies to every month not listed below.
        int daysInCurrentMonth = 31;
        int currentMonth = calendar.get(Calendar.MONTH);
        switch(currentMonth) {
            case Calendar.FEBRUARY: {
                daysInCurrentMonth = isLeapYear(calendar.get(Calendar.YEAR)) ? 29 : 28;
                break;}
            case Calendar.APRIL: daysInCurrentMonth = 30; break;
            case Calendar.JUNE: daysInCurrentMonth = 30; break;
            case Calendar.SEPTEMBER: daysInCurrentMonth = 30; break;
            case Calendar.NOVEMBER: daysInCurrentMonth = 30; break;
        }

        int tomorrow = (calendar.get(Calendar.DAY_OF_MONTH) + 1);

        if(tomorrow <= daysInCurrentMonth) return tomorrow;
        else return 1;
    }

    /**
     * monthNr must be zero-based like Calendar's constants; daysInMonth(2023, 1) gives 28, while
     * 12 or more falls back to 31.
     */
    public static int daysInMonth(int year, int monthNr) {
        int daysInCurrentMonth = 31;
        switch(monthNr) {
            case Calendar.FEBRUARY: {
                daysInCurrentMonth = isLeapYear(year) ? 29 : 28;
                break;}
            case Calendar.APRIL: daysInCurrentMonth = 30; break;
            case Calendar.JUNE: daysInCurrentMonth = 30; break;
            case Calendar.SEPTEMBER: daysInCurrentMonth = 30; break;
            case Calendar.NOVEMBER: daysInCurrentMonth = 30; break;
        }

        return daysInCurrentMonth;
    }

    public static boolean isLeapYear(int year) {
        // 1900 is divisible by 100 but not by 400, so it is not a leap year; 2000 is.
        return (year % 4 == 0 && ( year % 100 != 0 || year % 400 == 0));
    }

    /**
     * Takes a zero-based month; values outside 0 to 11 return the literal "unknown", which is not
     * localized.
     */
    public static String getMonthName(Context context, int month) {
        switch(month){
            case 0: return context.getString(R.string.calendarBox_january_full);
            case 1: return context.getString(R.string.calendarBox_february_full);
            case 2: return context.getString(R.string.calendarBox_march_full);
            case 3: return context.getString(R.string.calendarBox_april_full);
            case 4: return context.getString(R.string.calendarBox_may_full);
            case 5: return context.getString(R.string.calendarBox_june_full);
            case 6: return context.getString(R.string.calendarBox_july_full);
            case 7: return context.getString(R.string.calendarBox_august_full);
            case 8: return context.getString(R.string.calendarBox_september_full);
            case 9: return context.getString(R.string.calendarBox_october_full);
            case 10: return context.getString(R.string.calendarBox_november_full);
            case 11: return context.getString(R.string.calendarBox_december_full);
        }

        return "unknown";
    }

    /**
     * True only while the current time is strictly before hour:minute on a 24-hour clock. At 19:59
     * with 20:00 it returns true; at 20:00 exactly it returns false.
     */
    public static boolean isToday(int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        if(calendar.get(Calendar.HOUR_OF_DAY) < hour)
            return true;

        if(calendar.get(Calendar.HOUR_OF_DAY) == hour)
            if(calendar.get(Calendar.MINUTE) < minute)
                return true;

        return false;
    }
}
