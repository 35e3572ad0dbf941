/*
 * Posts a daily reminder notification and schedules or cancels the repeating alarm that triggers
 * it. setAlarmManager reads the stored hour and minute and sets an RTC_WAKEUP alarm repeating
 * every day. Its broadcast comes back to onReceive, which builds and posts the notification and
 * then saves today's date through Notification.
 */
package de.melsatro.rateyourday.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import de.melsatro.rateyourday.Constant;
import de.melsatro.rateyourday.MainActivity;
import de.melsatro.rateyourday.Notification;
import de.melsatro.rateyourday.R;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Shared by the builder and the channel, so posted notifications go to the channel created
     * below.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    /**
     * Never changed, so each new notification replaces any earlier one still shown.
     */
    private int MID = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        sendNotification(context);
    }

    /**
     * True schedules the daily alarm and false cancels it; a null Boolean throws when unboxed.
     */
    public static void setAlarmManager(Context context, Boolean setAlarm) {
        // Set alarm to get notification
        AlarmManager mAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent pintent = new Intent(context, AlarmReceiver.class);
        // Built the same way in both branches, so cancel matches the PendingIntent that
        // setRepeating registered, and scheduling again replaces the earlier alarm instead of
        // adding a second one.
        PendingIntent mAlarmIntentRcvr = PendingIntent.getBroadcast(context, 0, pintent, PendingIntent.FLAG_UPDATE_CURRENT);

        if(setAlarm) {
            Calendar calendar = Calendar.getInstance();

            int hour = Notification.loadNotificationHour(context);
            int minute = Notification.loadNotificationMinute(context);

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // When that time has already passed today, the first trigger is the same time tomorrow.
            calendar.set(Calendar.SECOND, 0);
            // For example, with 20:00 stored and the clock at 21:15, the trigger moves to 20:00
            // tomorrow instead of firing at once for a time already past.
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Repeat daily at the configured time
            mAlarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTime().getTime(), AlarmManager.INTERVAL_DAY,
                    mAlarmIntentRcvr);
        }
        else {
            mAlarmMgr.cancel(mAlarmIntentRcvr);
        }
    }

    private void sendNotification(Context context){
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra(Constant.INTENT_CONTENTID, Constant.CONTENTID_NOTIFICATION);
        // If MainActivity is already in the task, the activities above it are closed and it is
        // brought to the front.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Milliseconds: wait 500, vibrate 500, pause 1000.
        long[] pattern = {500,500,1000};

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

        builder.setSmallIcon(R.drawable.notification_icon);
        builder
                .setContentTitle(context.getString(R.string.notification_howWasYourDay_title))
                .setContentText(context.getString(R.string.notification_howWasYourDay_text))
                .setAutoCancel(true)
                .setLights(Color.YELLOW,1000,1000)
                .setVibrate(pattern)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        NotificationManager nManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist from Android O on; there the channel's lights and vibration apply, and
        // below it the builder's settings do.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Rate your day default channel", importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.YELLOW);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(pattern);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            nManager.createNotificationChannel(mChannel);
        }

        nManager.notify(MID, builder.build());

        Calendar calendar = Calendar.getInstance();
        // Records the date the reminder was posted; Calendar.MONTH is zero-based, so January is
        // saved as 0.
        Notification.saveRateDayTime(context,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR));
    }
}
