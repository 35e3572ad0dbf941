/*
 * Drives the day editor. Choosing a mood frames it, and saving stores mood and text under keys
 * built from year, zero-based month and day. The grid then shows what was saved. Other tests cover
 * saving with no network, where a progress dialog shows until a one-second wait has passed, the
 * confirmation before a delete, and how soft keyboard insets hide and restore part of the editor.
 * Each test seeds the shared preferences before start, because the activity reads them while it is
 * set up.
 */
package de.melsatro.rateyourday;

import static de.melsatro.rateyourday.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class DayEditorTest
{
    /**
     * Taps the given mood button, checks that it is framed green at once, then types the text and
     * saves.
     */
    private static void rate(MainActivity a, int mood, String text)
    {
        tap(a, mood);
        // Green is the frame while emoji colours are off; the settings test expects black once
        // they are on.
        assertEquals(Color.GREEN, frame(a, mood));
        ((EditText) a.findViewById(R.id.txtThisDayFragment_dayText)).setText(text);
        tap(a, R.id.ivThisDayFragment_save);
    }

    @Test
    public void ratesAndSavesTodayAgainAndAgain()
    {
        MainActivity a = start();
        rate(a, R.id.ivThisDayFragment_cBad, "Rain all day");
        assertEquals("bad", prefs().getString("mood_" + today(), null));
        assertEquals("Rain all day", prefs().getString("text_" + today(), null));
        assertEquals("Saved", latestToast());
        // Expects the toast to use the app's own view with a dark grey ColorDrawable background.
        assertEquals(0xFF303030, ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
        assertEquals("Rain all day", text(a, R.id.txtThisDayFragment_dayText));
        assertEquals(Color.GREEN, frame(a, R.id.ivThisDayFragment_cBad));

        // A second rating on the same day overwrites both keys; the very good button stores
        // "extreme_good".
        rate(a, R.id.ivThisDayFragment_cVeryGood, "Sun after all");
        assertEquals("extreme_good", prefs().getString("mood_" + today(), null));
        assertEquals("Sun after all", prefs().getString("text_" + today(), null));
        assertEquals("Sun after all", text(a, R.id.txtThisDayFragment_dayText));
        assertEquals(Color.GREEN, frame(a, R.id.ivThisDayFragment_cVeryGood));
    }

    @Test
    public void savesOfflineWhenNoAdLoads()
    {
        // With no active network the ad can't load, so the save has to go ahead without it.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
            .setActiveNetworkInfo(null);
        MainActivity a = start();
        tap(a, R.id.ivThisDayFragment_cBad);
        tap(a, R.id.ivThisDayFragment_save);
        // Right after the tap the progress dialog is showing. Moving the main looper on by one
        // second lets the save finish and the dialog close.
        assertTrue(a.pDialog.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("bad", prefs().getString("mood_" + today(), null));
        assertFalse(a.pDialog.isShowing());
    }

    @Test
    public void opensADayFromTheGridWithItsMoodAndKeepsItOnSave()
    {
        // The overview year is set to 2020 so the grid shows the seeded day, month 2 being March.
        // LAST_MOOD holds a different mood, which shows that opening a day selects that day's
        // stored mood instead.
        prefs().edit().putInt("overview_lastyear", 2020).putString("mood_2020_2_5", "bad")
            .putString("text_2020_2_5", "Dentist").putString("LAST_MOOD", "neutral").commit();
        MainActivity a = start();
        tap(a, id(a, "txtMarch5"));
        assertEquals("5. March 2020", text(a, R.id.txtThisDayFragment_date));
        assertEquals("Dentist", text(a, R.id.txtThisDayFragment_dayText));
        assertEquals(Color.GREEN, frame(a, R.id.ivThisDayFragment_cBad));
        // 0 from the frame helper means not framed, so only the stored mood is selected.
        assertEquals(0, frame(a, R.id.ivThisDayFragment_cOk));

        tap(a, R.id.cbThisDayFragment_important);
        // The important checkbox writes its flag as soon as it is tapped, before any save.
        assertTrue(prefs().getBoolean("thisDay_important2020_2_5", false));
        ((EditText) a.findViewById(R.id.txtThisDayFragment_dayText)).setText("Dentist, no pain");
        tap(a, R.id.ivThisDayFragment_save);
        assertEquals("bad", prefs().getString("mood_2020_2_5", null));
        assertEquals("Dentist, no pain", prefs().getString("text_2020_2_5", null));
        // Layer 0 of a cell is the mood icon and layer 1 the marker. With the day flagged
        // important, the marker is the important one even though the day also has text.
        assertEquals(R.drawable.ic_bad, cellLayer(a, "txtMarch5", 0));
        assertEquals(R.drawable.ic_marker_important, cellLayer(a, "txtMarch5", 1));

        // 30 February doesn't exist: unavailable, and a tap opens nothing
        assertEquals(R.drawable.unavailable, cellLayer(a, "txtFebruary30", 0));
        tap(a, id(a, "txtFebruary30"));
        // The editor still shows the earlier day, so the tap on the nonexistent day changed
        // nothing.
        assertEquals("5. March 2020", text(a, R.id.txtThisDayFragment_date));
    }

    @Test
    public void deleteAsksFirst()
    {
        prefs().edit().putString("mood_" + today(), "good").putString("text_" + today(), "Walk").commit();
        MainActivity a = start();
        tap(a, R.id.ivThisDayFragment_delete);
        // The negative button cancels, so both stored values must remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("good", prefs().getString("mood_" + today(), null));
        assertEquals("Walk", prefs().getString("text_" + today(), null));

        tap(a, R.id.ivThisDayFragment_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete entry", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A delete stores empty strings rather than removing the keys; getString with a null
        // default returns "" here.
        assertEquals("", prefs().getString("mood_" + today(), null));
        assertEquals("", prefs().getString("text_" + today(), null));
        assertEquals("", text(a, R.id.txtThisDayFragment_dayText));
    }

    @Test
    public void theKeyboardHidesTheOverview()
    {
        MainActivity a = start();
        View window = a.getWindow().getDecorView();
        // Sends insets to the decor view as the platform would when the keyboard opens. Visible
        // IME insets should hide the container, and a second dispatch with the IME not visible
        // should show it again.
        window.dispatchApplyWindowInsets(new WindowInsets.Builder()
            .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 700)).setVisible(WindowInsets.Type.ime(), true).build());
        assertEquals(View.GONE, a.findViewById(R.id.clThisDayFragment_hidingContainer).getVisibility());
        window.dispatchApplyWindowInsets(new WindowInsets.Builder().setVisible(WindowInsets.Type.ime(), false).build());
        assertEquals(View.VISIBLE, a.findViewById(R.id.clThisDayFragment_hidingContainer).getVisibility());
    }
}
