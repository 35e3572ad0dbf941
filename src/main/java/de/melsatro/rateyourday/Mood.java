/*
 * Stores and reads three per-day records in the app's private SharedPreferences file: a mood
 * string, a free-text note and an importance flag. Each record's key is a prefix constant followed
 * directly by the caller's date string, so the same date format must be used for saving and
 * loading, or the keys will not match. It also turns a mood string into a numeric score for
 * charts.
 */
package de.melsatro.rateyourday;

import android.content.Context;
import android.content.SharedPreferences;

public class Mood {

    public static final String MOOD_VERY_GOOD = "extreme_good";
    public static final String MOOD_GOOD = "good";
    public static final String MOOD_OK = "neutral";
    public static final String MOOD_BETTER = "better";
    public static final String MOOD_BAD = "bad";
    public static final String MOOD_VERY_BAD = "extreme_bad";

    /**
     * Returns "none" when no mood was stored for that date; convertMoodToPoints turns "none" into
     * 0.
     */
    public static String loadMood(Context context, String date) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(Constant.SAVE_PREFIX_MOOD + date, "none");
    }

    public static void saveMood(Context context, String date, String mood) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(Constant.SAVE_PREFIX_MOOD + date, mood);
        // commit() writes synchronously and blocks the calling thread until the value is on disk.
        editor.commit();
    }

    public static void saveDayText(Context context, String date, String text) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(Constant.SAVE_PREFIX_DAYTEXT + date, text);
        editor.commit();
    }

    public static String loadDayText(Context context, String date) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Returns an empty string when no note exists for that date.
        return sharedPreferences.getString(Constant.SAVE_PREFIX_DAYTEXT + date, "");
    }

    public static void saveImportantDaySetting(Context context, String date, boolean isImportant) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        // The date follows THISDAY_IMPORTANT directly, with no separator.
        editor.putBoolean(Constant.THISDAY_IMPORTANT + date, isImportant);
        editor.commit();
    }

    public static boolean loadImportantDaySetting(Context context, String date) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // A day counts as not important until it is explicitly saved as important.
        return sharedPreferences.getBoolean(Constant.THISDAY_IMPORTANT + date, false);
    }

    /**
     * Scores follow the case values, not the order in which the constants are declared: "better"
     * scores 5, above "good" at 4. Any other string, including "none", falls through and scores 0.
     * A null mood throws NullPointerException from the string switch.
     */
    public static int convertMoodToPoints(String mood) {
        int point = 0;

        switch(mood) {
            case MOOD_VERY_GOOD: point = 6; break;
            case MOOD_GOOD: point = 4; break;
            case MOOD_BETTER: point = 5; break;
            case MOOD_OK: point = 3; break;
            case MOOD_BAD: point = 2; break;
            case MOOD_VERY_BAD: point = 1; break;
        }

        return point;
    }
}
