/*
 * Covers the settings screen: the emoji colour switch, the reminder switch and time picker with
 * the daily alarm they schedule, the notification that alarm posts and the day it opens, and the
 * privacy policy link. Alarms are read back through Robolectric's AlarmManager shadow, which keeps
 * scheduled alarms so a test can inspect the next one or fire its PendingIntent. The reminder
 * starts on at 20:00, so the reminder tests switch it off and on again to get a freshly scheduled
 * alarm.
 */
package de.melsatro.rateyourday;

import static de.melsatro.rateyourday.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import de.melsatro.rateyourday.receiver.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    private static ShadowAlarmManager alarms()
    {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static void assertDailyAlarmAt(int hour, int minute)
    {
        // Takes the next scheduled alarm and expects it to repeat daily at the given local hour
        // and minute, with a PendingIntent aimed at AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertEquals(AlarmReceiver.class.getName(),
            shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void emojiColourSwitchColoursEditorAndGrid()
    {
        // One seeded day lets the grid cell show whether the coloured icon set is in use.
        prefs().edit().putInt("overview_lastyear", 2021).putString("mood_2021_0_3", "good").commit();
        MainActivity a = start();
        tap(a, R.id.ivSettings);
        tap(a, R.id.switchSettingsFragment_emojiColor);
        assertTrue(Emoji.isEmojiColorEnabled(a));
        a.onBackPressed();
        idle();
        assertEquals(R.drawable.ic_color_verry_good,
            shadowOf(((ImageView) a.findViewById(R.id.ivThisDayFragment_cVeryGood)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_color_good, cellLayer(a, "txtJanuary3", 0));
        tap(a, R.id.ivThisDayFragment_cBad);
        // With colours on, the selection frame is black instead of green.
        assertEquals(Color.BLACK, frame(a, R.id.ivThisDayFragment_cBad));
    }

    @Test
    public void reminderSwitchAndTimeSetTheDailyAlarm()
    {
        MainActivity a = start();
        tap(a, R.id.ivSettings);
        assertEquals("20:00", text(a, R.id.btnSettingsFragment_timePickerTime));

        tap(a, R.id.switchSettingsFragment_notification);
        // Turning the reminder off hides the time controls and cancels the alarm, leaving none
        // scheduled.
        assertEquals(false, Notification.isNotificationEnabled(a));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btnSettingsFragment_timePickerTime).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.txtSettingsFragment_timePickerTextDescription).getVisibility());
        assertNull(alarms().getNextScheduledAlarm());

        // Turning it back on schedules the alarm again at the stored time, still 20:00.
        tap(a, R.id.switchSettingsFragment_notification);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnSettingsFragment_timePickerTime).getVisibility());
        assertDailyAlarmAt(20, 0);

        tap(a, R.id.btnSettingsFragment_timePickerTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 7:05 as a user would and confirms; the button shows it zero-padded as "07:05", and
        // the alarm moves with it.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(7, Notification.loadNotificationHour(a));
        assertEquals(5, Notification.loadNotificationMinute(a));
        assertEquals("07:05", text(a, R.id.btnSettingsFragment_timePickerTime));
        assertDailyAlarmAt(7, 5);

        a.onBackPressed();
        idle();
        // Back returns to the day editor.
        assertTrue(a.findViewById(R.id.txtThisDayFragment_date).isShown());
    }

    @Test
    public void theAlarmPostsTheReminderThatOpensItsDay() throws Exception
    {
        MainActivity a = start();
        tap(a, R.id.ivSettings);
        // Off and then on, so a fresh alarm is scheduled for this test to fire.
        tap(a, R.id.switchSettingsFragment_notification);
        tap(a, R.id.switchSettingsFragment_notification);
        // Sends the alarm's PendingIntent as the system would at the set time, which delivers it
        // to the receiver.
        alarms().getNextScheduledAlarm().operation.send();
        idle();

        NotificationManager manager = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(manager).getAllNotifications().get(0);
        // Expected on channel "10001" and auto-cancelling, so tapping the notification clears it.
        assertEquals("10001", n.getChannelId());
        assertEquals("How was your day?", shadowOf(n).getContentTitle());
        assertEquals("Take a moment to rate your day.", shadowOf(n).getContentText());
        assertTrue((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0);
        Calendar now = Calendar.getInstance();
        // Posting the reminder also stores today's date as the day it is for.
        assertEquals(now.get(Calendar.DAY_OF_MONTH), Notification.loadNotificationDay(a));
        assertEquals(now.get(Calendar.MONTH), Notification.loadNotificationMonth(a));
        assertEquals(now.get(Calendar.YEAR), Notification.loadNotificationYear(a));

        // as if the reminder had been posted on 5 March 2020
        Notification.saveRateDayTime(a, 5, 2, 2020);
        // Starting a new activity from the notification's content intent opens the day stored by
        // saveRateDayTime rather than today; month 2 is March.
        MainActivity opened = start(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("5. March 2020", text(opened, R.id.txtThisDayFragment_date));
    }

    @Test
    public void privacyPolicyOpensTheBrowser()
    {
        MainActivity a = start();
        tap(a, R.id.ivSettings);
        tap(a, R.id.txtSettingsFragment_privacyPolicy);
        // The link is expected to open as a view intent for the policy page.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.app-maker.example/datenschutz.html"), intent.getData());
    }
}
