package cah.pht.pipphotoframemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cah.pht.pipphotoframemaker.activities.MainActivityPipPhoto;
import cah.pht.pipphotoframemaker.other.CommonPipPhoto;

/** Shared by the tests: a photo the test makes, the bundled assets extracted, inline AsyncTasks. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs each AsyncTask's doInBackground at execute(); its onPostExecute waits on the main looper. */
    public static void inlineAsyncTasks() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A w x h PNG photo, red on the left half and blue on the right, as a file Uri. */
    public static Uri writePhoto(Context context, String name, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawRect(w / 2f, 0, w, h, paint);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Extracts assets/PIPPhoto.zip the way the main screen does, and points BASE_PATH at it. */
    public static void extractAssets() {
        MainActivityPipPhoto main = Robolectric.buildActivity(MainActivityPipPhoto.class).create().get();
        main.unzipfile("PIPPhoto.zip", main.getString(R.string.assets_zip_pass), "PIPPhoto.zip");
        CommonPipPhoto.BASE_PATH = new File(main.getFilesDir(), "PIPPhoto");
    }
}
