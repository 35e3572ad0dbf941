/*
 * Launches MainActivity with the launcher intent the package manager builds for the app. It then
 * prints each visible, non-empty text under the content frame and checks the first screen. The
 * editor is expected to show today's date as day, English month name and year. Each of the 12 × 31
 * = 372 grid cells, named by month and day 1 to 31, must carry a drawable, including days a month
 * lacks.
 */
package de.melsatro.rateyourday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Starts the app from the manifest's launcher intent and prints the texts its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void startsOnTodayWithTheYearGrid()
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View root = activity.findViewById(R.id.content_frame);
        printTexts(root);

        String[] months = {"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + ". " + months[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR),
            ((TextView) root.findViewById(R.id.txtThisDayFragment_date)).getText().toString());
        for (String m : months)
        {
            for (int day = 1; day <= 31; day++)
            {
                // Cells are found by the name "txt" + month + day, such as txtFebruary30, which
                // exists even though that day doesn't.
                int id = activity.getResources().getIdentifier("txt" + m + day, "id", activity.getPackageName());
                ImageView cell = root.findViewById(id);
                assertNotNull(m + day, cell.getDrawable());
            }
        }
    }

    private static void printTexts(View view)
    {
        // Only shown views with text are printed, so hidden or empty labels stay out of the
        // output.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
        {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                // Recurses depth first, so texts print in layout order.
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
