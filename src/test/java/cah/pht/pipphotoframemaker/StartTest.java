/*
 * Drives the launcher splash under Robolectric with the default time zone shifted so the local
 * clock reads 15:xx, then checks what it leaves behind: today's date in the noticheck preferences,
 * BASE_PATH under the files directory, a daily alarm at 11:00 aimed at AlarmReceiver, and a start
 * of the main screen exactly 4000 ms after launch. The default time zone is JVM-wide state, so
 * restoreZone puts back the zone captured when the test instance was built. The main screen
 * reached this way is then drawn to target/screens/main.png.
 */
package cah.pht.pipphotoframemaker;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import cah.pht.pipphotoframemaker.activities.MainActivityPipPhoto;
import cah.pht.pipphotoframemaker.notification.AlarmReceiver;
import cah.pht.pipphotoframemaker.other.CommonPipPhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher splash records the day, sets the daily alarm and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void splashSchedulesReminderAndOpensMainScreen() throws Exception {
        // Launched at 15:xx local time, past today's 11:00.
        int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        // The offset turns the current UTC hour into a local 15:xx: at 20:00 UTC, (15 - 20 + 24) %
        // 24 = 19, folded to 19 - 24 = -5, giving "GMT-5". Folding offsets above 11 keeps the ID
        // between GMT-12 and GMT+11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 11 ? offset - 24 : offset)));
        // Read before setup() so the 4000 ms hand-off window below counts from a moment no later
        // than the splash's own start.
        long start = SystemClock.uptimeMillis();
        ActivityController<SplashActivityPipPhoto> splash = Robolectric.buildActivity(SplashActivityPipPhoto.class).setup();
        SplashActivityPipPhoto activity = splash.get();

        // Formatted in the shifted default zone and in the same dd-MM-yyyy pattern the splash
        // stores, so both sides name the same day.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(today, activity.getSharedPreferences("noticheck", 0).getString("noti", null));
        assertEquals(new File(activity.getFilesDir(), "PIPPhoto"), CommonPipPhoto.BASE_PATH);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Takes the earliest alarm the shadow holds, which here is the splash's reminder.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        // The hour is read in the shifted zone, so 11 means 11:00 on the local clock.
        assertEquals(11, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, trigger.get(Calendar.MINUTE));
        // The first reminder is tomorrow's 11:00, not one at once.
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // Launched at 15:30, today's 11:00 has passed, so the wait must be about 19.5 hours: above
        // zero and under one day.
        assertTrue(wait > 0 && wait < AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Advances the paused main looper to 3999 ms after start, one millisecond short of the
        // splash's delay, so no activity may have started yet; the next 1 ms step crosses the 4000
        // ms mark.
        shadowOf(activity.getMainLooper()).idleFor(start + 3999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // This intent is passed to buildActivity below so the main screen starts with the extras
        // the splash gave it.
        assertEquals(MainActivityPipPhoto.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The screen the start reaches, saved as a picture (see README).
        MainActivityPipPhoto main = Robolectric.buildActivity(MainActivityPipPhoto.class, next).setup().get();
        assertFalse(main.isFinishing());
        View root = main.getWindow().getDecorView();
        // Sized from the decor view's layout after setup(), so the picture matches the window as
        // laid out.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File dir = new File("target/screens");
        // The directory is relative to the working directory of the test run, and its mkdirs
        // result is not checked because it may already exist.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
