/*
 * Checks the year overview grid, the month and year averages shown as mood icons, the year picker
 * dialog and the graphs opened from the averages. A seeding helper fills one year with three rated
 * days, one with text and one flagged important. The other helpers read which resource a view's
 * background came from, collect the x values of the graph's first series, and choose a year with
 * one of the picker's buttons. Grid cells are found by resource name, month name plus day.
 */
package de.melsatro.rateyourday;

import static de.melsatro.rateyourday.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest
{
    /**
     * Seeds three days: two in January rated good (4 points) and better (5 points), and one in
     * March rated bad (2 points). The text and the important flag feed the grid markers.
     */
    private static void rated2021()
    {
        prefs().edit().putInt("overview_lastyear", 2021)
            .putString("mood_2021_0_3", "good").putString("text_2021_0_3", "Snow")
            .putString("mood_2021_0_4", "better").putBoolean("thisDay_important2021_0_4", true)
            .putString("mood_2021_2_10", "bad").commit();
    }

    private static int background(MainActivity a, int id)
    {
        // Returns the resource id the background drawable was created from, which tells which icon
        // is shown. Tests that expect no background use assertNull on the background instead of
        // this helper.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static List<Double> graphPoints(MainActivity a)
    {
        GraphView graph = a.findViewById(R.id.StatisticsFragment_graph);
        List<Double> xs = new ArrayList<>();
        // The year graph's x uses 31 slots a month, which tops out at 12 × 31 = 372, so 0 to 1000
        // covers every point.
        Iterator<? extends DataPointInterface> it = graph.getSeries().get(0).getValues(0, 1000);
        while (it.hasNext()) xs.add(it.next().getX());
        return xs;
    }

    private static void chooseYear(MainActivity a, int year, int button)
    {
        tap(a, R.id.txtOverview_selectedYear);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.dialog_number_picker);
        // The picker is expected to offer the years 1975 to 2999 only.
        assertEquals(1975, picker.getMinValue());
        assertEquals(2999, picker.getMaxValue());
        picker.setValue(year);
        // The positive button applies the year and the negative one discards it; the test below
        // checks both.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void gridShowsMoodsMarkersAndAverages()
    {
        rated2021();
        MainActivity a = start();
        // The selected year is expected between two runs of seven underscores.
        assertEquals("_______ 2021 _______", text(a, R.id.txtOverview_selectedYear));
        assertEquals(R.drawable.ic_good, cellLayer(a, "txtJanuary3", 0));
        assertEquals(R.drawable.ic_marker_text, cellLayer(a, "txtJanuary3", 1));
        assertEquals(R.drawable.ic_better, cellLayer(a, "txtJanuary4", 0));
        assertEquals(R.drawable.ic_marker_important, cellLayer(a, "txtJanuary4", 1));
        // An unrated day shows a transparent layer, while a day its month lacks, such as the 29th
        // of February in a non-leap year, shows the unavailable icon.
        assertEquals(R.drawable.transparent, cellLayer(a, "txtJanuary5", 0));
        assertEquals(R.drawable.unavailable, cellLayer(a, "txtFebruary29", 0));
        // January (4 + 5) / 2 = 4.5 rounds up to "better"; the year (4 + 5 + 2) / 3 = 3.67 to "good"
        assertEquals(R.drawable.ic_better, background(a, R.id.txtJanuaryAverage));
        assertEquals(R.drawable.ic_bad, background(a, R.id.txtMarchAverage));
        // February has no ratings, so no average icon is drawn for it.
        assertNull(a.findViewById(R.id.txtFebruaryAverage).getBackground());
        assertEquals(R.drawable.ic_good, background(a, R.id.ivOverview_yearsAverage));
        assertEquals("Average", text(a, R.id.txtOverview_yearsAverage));
    }

    @Test
    public void choosingAYearRedrawsTheOverviewForThatYearAlone()
    {
        rated2021();
        MainActivity a = start();
        // Cancelling leaves both the stored year and the heading at the seeded year.
        chooseYear(a, 2022, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2021, prefs().getInt("overview_lastyear", 0));
        assertEquals("_______ 2021 _______", text(a, R.id.txtOverview_selectedYear));

        chooseYear(a, 2022, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2022, prefs().getInt("overview_lastyear", 0));
        assertEquals("_______ 2022 _______", text(a, R.id.txtOverview_selectedYear));
        assertEquals(R.drawable.transparent, cellLayer(a, "txtJanuary3", 0));
        // With no ratings in the chosen year, the whole row of month averages is hidden and the
        // year average has neither icon nor label.
        assertEquals(View.GONE, a.findViewById(R.id.llOverview_monthAverage).getVisibility());
        assertNull(a.findViewById(R.id.ivOverview_yearsAverage).getBackground());
        assertEquals("", text(a, R.id.txtOverview_yearsAverage));
        tap(a, R.id.ivOverview_yearsAverage);
        // Tapping the empty year average opens no graph.
        assertTrue(a.findViewById(R.id.StatisticsFragment_graph) == null);

        // Seeded while 2022 is already on screen, so choosing the same year again is what redraws
        // it. Month 5 is June, and "extreme_bad" shows the very bad icon.
        prefs().edit().putString("mood_2022_5_1", "extreme_bad").commit();
        chooseYear(a, 2022, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llOverview_monthAverage).getVisibility());
        assertEquals(R.drawable.ic_verry_bad, background(a, R.id.txtJuneAverage));
        assertNull(a.findViewById(R.id.txtJanuaryAverage).getBackground());
        // A month without ratings has no average, and tapping it opens no graph.
        tap(a, R.id.txtJanuaryAverage);
        assertTrue(a.findViewById(R.id.StatisticsFragment_graph) == null);
        tap(a, R.id.ivOverview_yearsAverage);
        assertEquals("Days in 2022", text(a, R.id.StaticticsFragment_titleX));
    }

    @Test
    public void monthGraphHasItsRatedDaysAndBackReturns()
    {
        rated2021();
        MainActivity a = start();
        // Opens a March day first, so the back press has a known editor date to return to.
        tap(a, id(a, "txtMarch10"));
        tap(a, R.id.txtJanuaryAverage);
        assertEquals("Day in January", text(a, R.id.StaticticsFragment_titleX));
        assertEquals("Mood", text(a, R.id.StaticticsFragment_titleY));
        // The month graph plots only the rated days, with x as the day of the month: the 3rd and
        // the 4th.
        assertEquals(List.of(3.0, 4.0), graphPoints(a));
        a.onBackPressed();
        idle();
        assertEquals("10. March 2021", text(a, R.id.txtThisDayFragment_date));
    }

    @Test
    public void yearGraphHasEveryRatedDay()
    {
        // Twenty good days in January and twenty bad ones in February, forty points in all.
        SharedPreferences.Editor e = prefs().edit().putInt("overview_lastyear", 2021);
        for (int day = 1; day <= 20; day++)
        {
            e.putString("mood_2021_0_" + day, "good").putString("mood_2021_1_" + day, "bad");
        }
        e.commit();
        MainActivity a = start();
        tap(a, R.id.ivOverview_yearsAverage);
        List<Double> xs = graphPoints(a);
        assertEquals(40, xs.size());
        // x counts 31 slots a month: 1 February is 32
        assertEquals(1.0, xs.get(0), 0);
        // The first twenty points are January's, so index 20 is the first February day.
        assertEquals(32.0, xs.get(20), 0);
    }
}
