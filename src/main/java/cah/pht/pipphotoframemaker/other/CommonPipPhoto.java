package cah.pht.pipphotoframemaker.other;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * State and helpers shared by the screens: the app folder, the picked photo, permissions,
 * bitmap helpers and the rate dialog.
 */
public class CommonPipPhoto {

    /** filesDir/PIPPhoto, where the asset zip is extracted; set by the splash. */
    public static File BASE_PATH;
    /** The photo picked on the main screen. */
    public static Uri seluri;
    /** True until the first text sticker has shown its tutorial. */
    public static boolean isFirstTime = true;

    /**
     * Returns true when the permission is held; otherwise requests it with request code 2 and
     * returns false.
     */
    public static boolean checkPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 2);
        return false;
    }

    /** Explains why the permission is needed and opens this app's settings page. */
    public static void openPermissionSettingDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Permission needed")
                .setMessage("Storage permission is needed to pick and save photos. Allow it in the app settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Turns the bitmap upright as the EXIF orientation of the image behind the uri says. */
    public static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri uri) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        ExifInterface ei = new ExifInterface(input);
        input.close();
        switch (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    /** Scales the bitmap so that its longer side is maxSize, keeping the aspect ratio. */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        float ratio = (float) width / (float) height;
        if (ratio > 1) {
            width = maxSize;
            height = Math.round(width / ratio);
        } else {
            height = maxSize;
            width = Math.round(height * ratio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public static Bitmap getBitmapFromAssets(AssetManager assetManager, String path) throws IOException {
        InputStream input = assetManager.open(path);
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        input.close();
        return bitmap;
    }

    /** The display density: dp times this gives pixels. */
    public static float getDp(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Asks to rate the app; either choice closes the calling screen, Rate opens its store page. */
    public static void rateUs(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage("If you like this app, please rate us")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                })
                .show();
    }
}
