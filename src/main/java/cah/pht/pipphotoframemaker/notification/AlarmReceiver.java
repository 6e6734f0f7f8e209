/*
 * Posts the daily reminder for the app unless the "noti" value in the "noticheck" preferences
 * equals today's date. The notification is built on its own channel and, when tapped, opens
 * SplashActivityPipPhoto in a fresh task.
 */
package cah.pht.pipphotoframemaker.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cah.pht.pipphotoframemaker.R;
import cah.pht.pipphotoframemaker.SplashActivityPipPhoto;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The daily 11:00 reminder scheduled by the splash: posts a notification that opens the app,
 * unless the app was already opened today.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "pip_photo_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check is plain string equality, so the stored value has to use this same dd-MM-yyyy
        // format to suppress the reminder.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        if (today.equals(context.getSharedPreferences("noticheck", Context.MODE_PRIVATE).getString("noti", ""))) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one with an id that already exists keeps
        // that one channel, so calling this on every alarm is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent openIntent = new Intent(context, SplashActivityPipPhoto.class);
        // NEW_TASK is needed to start from a receiver's context; CLEAR_TASK drops any screens
        // already open so the app starts again at the splash.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Make a new PIP photo today")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The fixed id 0 makes a new reminder replace the last one instead of stacking.
        notificationManager.notify(0, builder.build());
    }
}
