/*
 * Gives the tests a shared way to drive the app as a user would. It starts MainActivity through
 * Robolectric's full lifecycle, taps a view and then runs the queued main-looper work, reads texts
 * and toasts, and finds drawables by the resource they were created from. The helpers read the
 * same shared preferences file the app uses, so tests seed it before start and check it after a
 * tap.
 */
package de.melsatro.rateyourday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Drives the app as a user would, under Robolectric. */
class Screen
{
    static SharedPreferences prefs()
    {
        // Mode 0 is the private mode, matching the file the app writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SHARED_PREFERENCES, 0);
    }

    static MainActivity start()
    {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static MainActivity start(Intent intent)
    {
        // setup() runs the activity through create, start, resume and making it visible, so its
        // views exist when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Today's storage key, year_month_day with the month zero-based. */
    static String today()
    {
        Calendar c = Calendar.getInstance();
        // For example, the third of January 2021 gives "2021_0_3", since Calendar.MONTH counts
        // from 0.
        return c.get(Calendar.YEAR) + "_" + c.get(Calendar.MONTH) + "_" + c.get(Calendar.DAY_OF_MONTH);
    }

    static void idle()
    {
        ShadowLooper.idleMainLooper();
    }

    static void tap(Activity activity, int id)
    {
        activity.findViewById(id).performClick();
        // A click often posts its work to the main looper, so idling makes the effects visible to
        // the next assert.
        idle();
    }

    static int id(Activity activity, String name)
    {
        // getIdentifier returns 0 when no id has that name.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String latestToast()
    {
        // Reads the text view inside the toast's own layout, so it works only for a toast shown
        // with a custom view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** The drawable resource of a grid cell's layer: 0 the mood, 1 the marker. */
    static int cellLayer(Activity activity, String cell, int layer)
    {
        Drawable d = ((LayerDrawable) ((ImageView) activity.findViewById(id(activity, cell))).getDrawable()).getDrawable(layer);
        return shadowOf(d).getCreatedFromResId();
    }

    /** The colour framing a mood choice, or 0 when it isn't framed. */
    static int frame(Activity activity, int id)
    {
        ImageView v = activity.findViewById(id);
        // A left padding of 4 is taken as the sign of a framed mood; any other padding gives 0
        // without reading the background.
        return v.getPaddingLeft() == 4 ? ((ColorDrawable) v.getBackground()).getColor() : 0;
    }
}
