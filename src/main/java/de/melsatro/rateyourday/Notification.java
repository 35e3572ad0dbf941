/*
 * Persists reminder settings in the shared preferences file: an on/off flag, an hour and minute,
 * and a separate day, month and year. Setters write with commit(), so the values are stored before
 * they return. Each loader reads with a fallback default inside a try, because getInt and
 * getBoolean throw ClassCastException when the key holds a value of another type. In that case the
 * loader logs the error and returns its initial value. The keys are plain strings such as "hour"
 * that sit in the same preferences file as the other app keys, so they must not collide with those
 * keys.
 */
package de.melsatro.rateyourday;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Notification {

    public static final String TAG = "Notification";
    /**
     * Key of the reminder on/off flag; isNotificationEnabled treats a missing key as on.
     */
    public static final String NOTIFICATION_ENABLED = "notificationEnabled";
    public static final String NOTIFICATION_HOUR = "hour";
    public static final String NOTIFICATION_MINUTE = "minute";
    public static final String NOTIFICATION_YEAR = "notificationYear";
    public static final String NOTIFICATION_MONTH = "notificationMonth";
    public static final String NOTIFICATION_DAY = "notificationDay";

    /**
     * All three date parts are written in one commit, so they are stored together rather than one
     * by one.
     */
    public static void saveRateDayTime(Context context, int day, int month, int year) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(NOTIFICATION_DAY, day);
        editor.putInt(NOTIFICATION_MONTH, month);
        editor.putInt(NOTIFICATION_YEAR, year);
        editor.commit();
    }

    public static void saveNotificationTime(Context context, int hour, int minute) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(NOTIFICATION_HOUR, hour);
        editor.putInt(NOTIFICATION_MINUTE, minute);
        editor.commit();
    }

    /**
     * Defaults to true, so reminders count as enabled until the user switches them off.
     */
    public static boolean isNotificationEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        boolean enabled = true;

        try {
            // Throws ClassCastException if the key holds a non-boolean; the catch then keeps the
            // initial true.
            enabled = sharedPreferences.getBoolean(NOTIFICATION_ENABLED, true);
        } catch (Exception e) {
            Log.e(TAG, "Couldn't load NOTIFICATION_ENABLED from SharedPreferences: \n" + e);
        }

        return enabled;
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(NOTIFICATION_ENABLED, enabled);
        editor.commit();
    }


    public static int loadNotificationYear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // 0 doubles as "no date stored" and "read failed" for year, month and day alike.
        int year = 0;

        try {
            year = sharedPreferences.getInt(NOTIFICATION_YEAR, 0);
        } catch (Exception e) {
            Log.e(TAG, "Couldn't load NOTIFICATION_YEAR from SharedPreferences: \n" + e);
        }

        return year;
    }

    public static int loadNotificationMonth(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        int month = 0;

        try {
            month = sharedPreferences.getInt(NOTIFICATION_MONTH, 0);
        } catch (Exception e) {
            Log.e(TAG, "Couldn't load NOTIFICATION_MONTH from SharedPreferences: \n" + e);
        }

        return month;
    }

    public static int loadNotificationDay(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        int day = 0;

        try {
            day = sharedPreferences.getInt(NOTIFICATION_DAY, 0);
        } catch (Exception e) {
            Log.e(TAG, "Couldn't load NOTIFICATION_DAY from SharedPreferences: \n" + e);
        }

        return day;
    }

    public static int loadNotificationHour(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // 20 is used both when the key is absent and when reading it fails.
        int hour = 20;

        try {
            hour = sharedPreferences.getInt(NOTIFICATION_HOUR, 20);
        } catch (Exception e) {
            Log.e(TAG, "Couldn't load NOTIFICATION_HOUR from SharedPreferences: \n" + e);
        }

        return hour;
    }

    public static int loadNotificationMinute(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        int minute = 20;

        try {
            minute = sharedPreferences.getInt(NOTIFICATION_MINUTE, 0);
        } catch (Exception e) {
            Log.e(TAG, "Couldn't load NOTIFICATION_MINUTE from SharedPreferences: \n" + e);
        }

        return minute;
    }
}
