/*
 * Builds the splash activity with Robolectric, takes the alarm that setup left scheduled, and
 * fires it twice: first with the date the splash just stored, then with that date moved back a
 * day. After each firing, the test counts the posted notifications and, for the second firing,
 * checks where the reminder's tap leads.
 */
package cah.pht.pipphotoframemaker.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import cah.pht.pipphotoframemaker.SplashActivityPipPhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily alarm posts a reminder that opens the app, unless the app was opened today. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void alarmRemindsOnlyWhenAppNotOpenedToday() throws Exception {
        SplashActivityPipPhoto splash = Robolectric.buildActivity(SplashActivityPipPhoto.class).setup().get();
        AlarmManager alarmManager = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        // The test relies on setup() having scheduled an alarm; with none, this lookup yields null
        // and the test fails here.
        PendingIntent alarm = shadowOf(alarmManager).getNextScheduledAlarm().operation;
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE));

        // The splash has just stored today's date: the alarm stays silent.
        alarm.send();
        // send() only queues the broadcast, so the main looper must be idled to run the receiver
        // before counting notifications.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());

        // Last opened yesterday: the alarm posts a reminder whose tap opens the splash.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // commit() writes synchronously, so the next send already reads yesterday's date.
        splash.getSharedPreferences("noticheck", 0).edit()
                .putString("noti", new SimpleDateFormat("dd-MM-yyyy").format(yesterday.getTime())).commit();
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        // The tap must launch an activity, and it must be the splash.
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(SplashActivityPipPhoto.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
