/*
 * Checks rules that need no screen: the points each mood is worth, leap years and month lengths,
 * month names by zero-based index, the day after today, and loading a bundled font. Only the
 * Robolectric application context is used. A mood with no entry, or an empty one, is expected to
 * count as zero points, below very bad.
 */
package de.melsatro.rateyourday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void moodPointsRankBetterAboveGood()
    {
        assertEquals(6, Mood.convertMoodToPoints(Mood.MOOD_VERY_GOOD));
        assertEquals(5, Mood.convertMoodToPoints(Mood.MOOD_BETTER));
        assertEquals(4, Mood.convertMoodToPoints(Mood.MOOD_GOOD));
        assertEquals(3, Mood.convertMoodToPoints(Mood.MOOD_OK));
        assertEquals(2, Mood.convertMoodToPoints(Mood.MOOD_BAD));
        assertEquals(1, Mood.convertMoodToPoints(Mood.MOOD_VERY_BAD));
        // Nothing is stored for this key in a fresh test, so the loaded mood is expected to be
        // worth zero points.
        assertEquals(0, Mood.convertMoodToPoints(Mood.loadMood(context, "2020_2_5")));
        assertEquals(0, Mood.convertMoodToPoints(""));
    }

    @Test
    public void calendarRules()
    {
        // 2000 is divisible by 400, so it is a leap year; 1900 is divisible by 100 but not by 400,
        // so it isn't.
        assertEquals(29, TimeManager.daysInMonth(2000, Calendar.FEBRUARY));
        assertEquals(28, TimeManager.daysInMonth(1900, Calendar.FEBRUARY));
        assertEquals(29, TimeManager.daysInMonth(2024, Calendar.FEBRUARY));
        assertEquals(28, TimeManager.daysInMonth(2023, Calendar.FEBRUARY));
        assertEquals(30, TimeManager.daysInMonth(2023, Calendar.NOVEMBER));
        assertEquals(31, TimeManager.daysInMonth(2023, Calendar.DECEMBER));
        assertEquals("March", TimeManager.getMonthName(context, 2));
        // Index 12 is past December, so the name falls back to "unknown".
        assertEquals("unknown", TimeManager.getMonthName(context, 12));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The expected value comes from adding one day through Calendar, so it wraps to 1 at the
        // end of a month.
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), TimeManager.getNextDayInt());
        assertTrue(TimeManager.isToday(24, 0));
        assertFalse(TimeManager.isToday(0, 0));
    }

    @Test
    public void theCursiveFontLoads()
    {
        assertNotNull(Font.getFont(context, Font.FONT_HELEVE_CURSIVE));
    }
}
