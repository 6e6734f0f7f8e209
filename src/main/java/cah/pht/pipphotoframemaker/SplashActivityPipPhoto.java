/*
 * Shows a full-screen animated splash for four seconds, then opens the main screen and closes
 * itself. Before that, onCreate stores today's date in a private preference file and schedules a
 * repeating daily broadcast to AlarmReceiver. initView then loads the GIF, sets the shared base
 * path and calls startHome to queue the hand-off. The single handler is shared by startHome, which
 * posts the delayed hand-off, and onDestroy, which drops it.
 */
package cah.pht.pipphotoframemaker;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cah.pht.pipphotoframemaker.activities.MainActivityPipPhoto;
import cah.pht.pipphotoframemaker.notification.AlarmReceiver;
import cah.pht.pipphotoframemaker.other.CommonPipPhoto;
import cah.pht.pipphotoframemaker.other.PrefManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.droidsonroids.gif.GifDrawable;

public class SplashActivityPipPhoto extends Activity {
    private Context mContextPp;
    private final Handler handlerPp = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which is why the window is
        // set up before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_splash_pip_photo);


        Calendar mCalendarPp = Calendar.getInstance();
        // The pattern gives a two-digit day, a two-digit month and a four-digit year, joined by
        // dashes, in the device's default locale.
        SimpleDateFormat mSimpleDateFormatPp = new SimpleDateFormat("dd-MM-yyyy");
        String mDatePp= mSimpleDateFormatPp.format(mCalendarPp.getTime());
        // commit() writes synchronously, so the date is stored before the alarm is set.
        SharedPreferences mSharedPreferencesPP=getSharedPreferences("noticheck",MODE_PRIVATE);
        SharedPreferences.Editor mEditorPp=mSharedPreferencesPP.edit();
        mEditorPp.putString("noti",mDatePp);
        mEditorPp.commit();



        // The calendar still holds the current day, so only the time changes. If 11:00 has already
        // passed today, the first reminder moves to 11:00 tomorrow, then every INTERVAL_DAY.
        mCalendarPp.set(Calendar.HOUR_OF_DAY,11);
        mCalendarPp.set(Calendar.MINUTE,0);
        mCalendarPp.set(Calendar.SECOND,0);
        if (mCalendarPp.getTimeInMillis() <= System.currentTimeMillis()) mCalendarPp.add(Calendar.DAY_OF_YEAR,1);

        Intent alarmIntentPp=new Intent(SplashActivityPipPhoto.this,AlarmReceiver.class);
        // The request code is always 0 and the intent always targets the same receiver, so each
        // launch gets a matching PendingIntent. setRepeating then replaces the earlier alarm
        // instead of stacking a second one.
        PendingIntent pendingIntentPp=PendingIntent.getBroadcast(SplashActivityPipPhoto.this,0,alarmIntentPp,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManagerPp=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device when the alarm fires.
        alarmManagerPp.setRepeating(AlarmManager.RTC_WAKEUP,mCalendarPp.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pendingIntentPp);


        initView();
    }


    private void initView() {
        mContextPp = this;
        // The new instance is not kept. Only its construction with this context matters before
        // later PrefManager calls.
        new PrefManager(mContextPp);
        ImageView mImageViewPp = findViewById(R.id.imgSplashPp);

        try {
            // If the asset is missing or cannot be read, the stack trace is printed and the view
            // keeps whatever drawable the layout gave it. The timed hand-off below still runs.
            GifDrawable gifFromAssetPp = new GifDrawable( getAssets(), "splash_pip_photo.gif" );
            mImageViewPp.setImageDrawable(gifFromAssetPp);
        } catch (IOException e) {
            e.printStackTrace();
        }

        /**
         * Used to get path of app
         */
        CommonPipPhoto.BASE_PATH = new File(getFilesDir(), "PIPPhoto");

        startHome();
    }

    private void startHome() {
        // The runnable runs on the main thread after 4000 ms. finish() takes the splash off the
        // back stack, so Back from the main screen does not return here.
        handlerPp.postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(mContextPp, MainActivityPipPhoto.class));
                finish();
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early cancels the pending open of the main screen.
        handlerPp.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
