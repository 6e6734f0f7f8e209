/*
 * Shows one saved image, taken from the "imagePath" extra, and lets the user share it or delete
 * it. Sharing sends the file and a text message through a chooser. Deleting asks for confirmation,
 * removes the file and its media store row, shows a toast and leaves the screen. The back icon and
 * the back key both go to CommonPipPhoto.rateUs instead of the default back handling, while a
 * confirmed delete calls the superclass back directly.
 */
package cah.pht.pipphotoframemaker.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cah.pht.pipphotoframemaker.R;
import cah.pht.pipphotoframemaker.other.CommonPipPhoto;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContextPp;
    private ImageView imgBackPp, imgSharePp, imgDeletePp, imgPreviewPp;
    private String imgPath;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is in front.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_preview);
        MobileAds.initialize(this, getString(R.string.app_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequestAdView = new AdRequest.Builder().build();
        mAdView.loadAd(adRequestAdView);
        initView();
    }

    private void initView() {
        mContextPp = this;
        imgBackPp = findViewById(R.id.imgBackPp);
        imgSharePp = findViewById(R.id.imgSharePp);
        imgDeletePp = findViewById(R.id.imgDeletePp);
        imgPreviewPp = findViewById(R.id.imgPreviewPp);

        imgBackPp.setOnClickListener(this);
        imgSharePp.setOnClickListener(this);
        imgDeletePp.setOnClickListener(this);

        // The path is read once here and reused by share and delete. It is null if the extra is
        // missing.
        imgPath = getIntent().getStringExtra("imagePath");
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        // decodeFile returns null for a missing or undecodable file, which leaves the preview
        // empty. Otherwise the copy is a mutable ARGB_8888 bitmap.
        if (bitmap != null) bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        imgPreviewPp.setImageBitmap(bitmap);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == imgBackPp.getId()) {
            onBackPressed();
        } else if (v.getId() == imgSharePp.getId()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "I created pip photo using this app, would you like to do it?" +
                    " then download this app\n" + "[http://play.google.com/store/apps/details?id=" + getPackageName() + "]");
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
            startActivity(Intent.createChooser(intent, "Share via"));
        } else if (v.getId() == imgDeletePp.getId()) {
            deleteImage();
        }
    }

    private void deleteImage() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContextPp);
        dialog.setMessage("Are you sure to delete?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        File file = new File(imgPath);
                        // The media store row is removed only when the file existed; the toast and
                        // the exit below run either way.
                        if (file.exists()) {
                            file.delete();
                            deleteFileFromMediaStore(getApplicationContext().getContentResolver(), file);
                        }

                        Toast.makeText(getApplicationContext(), "Your PIP photo is deleted", Toast.LENGTH_SHORT).show();
                        // Calls the superclass back directly, which skips this class's override,
                        // so the rateUs step is not run after a delete.
                        PreviewActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Removes the media store entry whose DATA column equals the file path, so lists built from
     * the media store stop showing the deleted image. It first matches the canonical path. If that
     * deletes no rows and the absolute path differs, as when the folder is reached through a
     * symbolic link, it retries with the absolute path. If getCanonicalPath throws, the absolute
     * path is used for both, so no retry happens.
     */
    private void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    @Override
    public void onBackPressed() {
        CommonPipPhoto.rateUs(mContextPp);
    }
}
