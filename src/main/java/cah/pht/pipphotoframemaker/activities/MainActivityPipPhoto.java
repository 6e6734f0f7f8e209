/*
 * Runs the main menu: a banner ad, a navigation drawer with rate, share, more-apps and privacy
 * links, and an animated start button that reveals three options. Two options pick an image from
 * the gallery for one of two editors, and the third opens saved photos. All three first pass a
 * storage write permission check. onClickView remembers which option was tapped, and is kept
 * across recreation through the saved state. onActivityResult, onRequestPermissionsResult and the
 * unzip task's onPostExecute read it to choose the next screen. On a pick, while the preference
 * flag is unset, a password-protected asset zip is copied into internal storage and extracted by a
 * background task before the editor opens.
 */
package cah.pht.pipphotoframemaker.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cah.pht.pipphotoframemaker.R;
import cah.pht.pipphotoframemaker.other.CommonPipPhoto;
import cah.pht.pipphotoframemaker.other.PrefManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class MainActivityPipPhoto extends AppCompatActivity implements View.OnClickListener {
    private DrawerLayout drawerLayoutPp;
    private NavigationView navViewPp;
    private ImageView imgMenuPp, imgStartPp;
    private Context mContextPp;
    private LinearLayout llPp;
    private ImageView imgPipPhotoPp, imgSquarePp, imgMyPhotoPp;
    /**
     * Set only in onRequestPermissionsResult. It holds the result of the last entry in
     * grantResults.
     */
    boolean isPermitted;
    /**
     * Passed with the gallery pick and matched in onActivityResult, so other results are ignored
     * there.
     */
    private final int PP_REQCODE_GALLERY = 101;
    /**
     * Read without a null check by the result handlers and the unzip task, so it must be set in
     * onClick or restored in onCreate before they run.
     */
    private View onClickView;
    private AdView cahAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pip_photo);
        // The SDK is initialised with the app id resource before the banner's first ad request.
        MobileAds.initialize(this, getString(R.string.app_id));
        cahAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        cahAdView.loadAd(adRequest);


        initView();
        // A recreated screen keeps the tapped option for a picker or permission result still due.
        if (savedInstanceState != null) onClickView = findViewById(savedInstanceState.getInt("onClickView"));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the view id is saved. onCreate turns it back into a view of the new layout with
        // findViewById.
        if (onClickView != null) outState.putInt("onClickView", onClickView.getId());
    }

    private void initView() {
        mContextPp = this;
        drawerLayoutPp = findViewById(R.id.drawerLayoutPp);
        navViewPp = findViewById(R.id.navViewPp);
        imgMenuPp = findViewById(R.id.imgMenuPp);
        imgStartPp = findViewById(R.id.imgStartPp);
        imgPipPhotoPp = findViewById(R.id.imgPipPhotoPp);
        imgSquarePp = findViewById(R.id.imgSquarePp);
        imgMyPhotoPp = findViewById(R.id.imgMyPhotoPp);
        llPp = findViewById(R.id.llPp);

        imgMenuPp.setOnClickListener(this);
        imgStartPp.setOnClickListener(this);
        imgPipPhotoPp.setOnClickListener(this);
        imgSquarePp.setOnClickListener(this);
        imgMyPhotoPp.setOnClickListener(this);

        navViewPp.setNavigationItemSelectedListener(onNavigationItemSelectedListener());
        // Start state: the pulsing start button is shown and the option row is hidden until the
        // button is tapped.
        imgStartPp.setVisibility(View.VISIBLE);
        imgStartPp.setAnimation(AnimationUtils.loadAnimation(mContextPp, R.anim.zoom_in_out_anim_pip_photo));
        llPp.setVisibility(View.GONE);

    }

    private NavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener() {
        return new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                if (item.getItemId() == R.id.navRateUsPp) {
                    // The package name is appended at run time, so the link follows whatever id
                    // the app is installed under.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                } else if (item.getItemId() == R.id.navShareAppPp) {
                    Intent msg = new Intent();
                    msg.setAction(Intent.ACTION_SEND);
                    msg.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                    msg.setType("text/plain");
                    startActivity(msg);
                } else if (item.getItemId() == R.id.navMoreAppsPp) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + getString(R.string.developer_name))));
                } else if (item.getItemId() == R.id.navPrivacyPolicyPp) {
                    startActivity(new Intent(mContextPp, PrivacyPolicyActivityPipPhoto.class));
                }

                drawerLayoutPp.closeDrawer(GravityCompat.START);

                // Returning false leaves the tapped item unselected in the drawer. Each item only
                // launches something and closes the drawer.
                return false;
            }
        };
    }


    @Override
    public void onClick(View v) {
        // Stored before branching, so that the callbacks that finish a flow later know which
        // option started it.
        onClickView = v;

        if (v.getId() == imgMenuPp.getId()) {
            drawerLayoutPp.openDrawer(GravityCompat.START);
        } else if (v.getId() == imgStartPp.getId()) {
            imgStartPp.setVisibility(View.GONE);
            imgStartPp.setAnimation(null);
            llPp.setVisibility(View.VISIBLE);
            llPp.setAnimation(AnimationUtils.loadAnimation(mContextPp, R.anim.zoom_out_anim_pip_photo));
        } else if (v.getId() == imgPipPhotoPp.getId() || v.getId() == imgSquarePp.getId() || v.getId() == imgMyPhotoPp.getId()) {
            // If the check returns false, nothing more happens here. The routing is repeated in
            // onRequestPermissionsResult when a result with request code 2 arrives.
            if (CommonPipPhoto.checkPermission(mContextPp, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                System.gc();
                if (v.getId() == imgMyPhotoPp.getId()) {
                    startActivity(new Intent(mContextPp, MyPhotoActivityPipPhoto.class));
                } else {
                    // The picker returns the chosen image's Uri in the result intent, which
                    // onActivityResult reads.
                    Intent LGalleryPp = new Intent(Intent.ACTION_PICK);
                    LGalleryPp.setType("image/*");
                    startActivityForResult(LGalleryPp, PP_REQCODE_GALLERY);
                }
            }
        } else if (v.getId() == imgMyPhotoPp.getId()) {
            startActivity(new Intent(mContextPp, MyPhotoActivityPipPhoto.class));
        }
    }


    /**
     * Runs the asset extraction off the main thread. A blocking dialog is shown in onPreExecute,
     * unzipfile runs in doInBackground, and onPostExecute dismisses the dialog and opens the
     * editor. The outcome travels in check, not in the String result, which is always null.
     */
    class unlockzipfile extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String m_assestzipfilename;
        String m_password;
        String m_outputfilename;
        Boolean check = false;

        unlockzipfile(String m_assestzipfilename, String m_password, String m_outputfilename) {
            this.m_assestzipfilename = m_assestzipfilename;
            this.m_password = m_password;
            this.m_outputfilename = m_outputfilename;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mContextPp);
            progressDialog.setMessage("Please wait preparing activity");
            // A non-cancelable dialog keeps the user from dismissing it and tapping again while
            // the files are being written.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            check = unzipfile(m_assestzipfilename, m_password, m_outputfilename);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // The extraction flag is saved only after a full extraction, so the next pick skips
            // unzipping; a failed one is tried again on the next pick.
            if (check) PrefManager.setAssetsExtract();
            // Same routing as in onActivityResult. It runs whether or not extraction succeeded.
            if (onClickView.getId() == imgPipPhotoPp.getId()) {
                startActivity(new Intent(mContextPp, PipPhotoActivity.class));
            } else if (onClickView.getId() == imgSquarePp.getId()) {
                startActivity(new Intent(mContextPp, SquarePhotoActivityPipPhoto.class));
            }
        }
    }

    /**
     * Copies the named asset to a file of the given name in internal storage, then extracts every
     * entry into the root of the files directory. The password is applied only when the archive
     * reports encryption. The result is true only if extractAll returns without an exception. Any
     * ZipException or IOException is printed and gives false. For example, ("PIPPhoto.zip", pass,
     * "PIPPhoto.zip") writes files/PIPPhoto.zip and unpacks its entries under files/.
     */
    public boolean unzipfile(String input, String password, String outputfile) {
        boolean check = false;
        AssetManager assetManager = this.getAssets();
        InputStream inputStream = null;
        File zipFile = null;
        try {
            inputStream = assetManager.open(input);
            zipFile = this.createFileFromInputStream(inputStream, outputfile);
            try {
                ZipFile zf = new ZipFile(zipFile);
                if (zf.isEncrypted()) {
                    zf.setPassword(password);
                }
                zf.extractAll(this.getFilesDir() + "/");
                check = true;
            } catch (ZipException e) {
                check = false;
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            check = false;
        }
        return check;

    }

    /**
     * Streams the input to the named file in 1024-byte chunks and closes both streams after the
     * copy. It returns the new File, or null if any IOException occurs.
     */
    private File createFileFromInputStream(InputStream inputStream, String f) {

        try {
            // FileOutputStream truncates an existing file of the same name, so each run rewrites
            // the copy from scratch.
            File f1 = new File(this.getFilesDir() + "/" + f);
            OutputStream outputStream = new FileOutputStream(f1);
            byte buffer[] = new byte[1024];
            int length = 0;

            // read returns -1 at end of stream. A non-empty buffer never yields 0, so the loop
            // ends only at the end of the input.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.close();
            inputStream.close();

            return f1;
        } catch (IOException e) {
            // Logging exception
            e.printStackTrace();
        }

        return null;

    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first. Only a closed drawer leads to the exit prompt.
        if (drawerLayoutPp.isDrawerOpen(GravityCompat.START)) {
            drawerLayoutPp.closeDrawer(GravityCompat.START);
        } else {

            AlertDialog.Builder alert = new AlertDialog.Builder(mContextPp);

            alert.setMessage("Do you want to exit PIP photo app?");

            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Resets the shared static flag to true just before this screen closes.
                    CommonPipPhoto.isFirstTime = true;
                    finish();
                }
            });

            alert.setNegativeButton("No", null);

            alert.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves this method without doing anything.
        if (resultCode == RESULT_OK) {
            if (requestCode == PP_REQCODE_GALLERY) {
                // The picked image's Uri goes into a shared static field before either editor is
                // started.
                CommonPipPhoto.seluri = data.getData();
                new PrefManager(MainActivityPipPhoto.this);
                // Successful picks run the one-time extraction until it succeeds, and the editor is
                // then opened from onPostExecute. Later picks open the editor directly.
                if (PrefManager.isAssetsExtract()) {
                    if (onClickView.getId() == imgPipPhotoPp.getId()) {
                        startActivity(new Intent(mContextPp, PipPhotoActivity.class));
                    } else if (onClickView.getId() == imgSquarePp.getId()) {
                        startActivity(new Intent(mContextPp, SquarePhotoActivityPipPhoto.class));
                    }
                } else {
                    // The asset name and the output name are the same, so the copy sits beside the
                    // extracted entries in the files directory. The password comes from a string
                    // resource.
                    new unlockzipfile("PIPPhoto.zip", getString(R.string.assets_zip_pass), "PIPPhoto.zip").execute();
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 is handled. Results with any other code are ignored.
        switch (requestCode) {
            case 2:
                String permission = "";
                boolean permissionReqPhoto = false;
                // permissionReqPhoto turns true if any entry is denied, and permission keeps the
                // last denied name. For example, grants [GRANTED, DENIED] give isPermitted false
                // and name the second permission.
                for (int i = 0; i < grantResults.length; i++) {
                    // Check for granted permission
                    isPermitted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permission = permissions[i];
                        permissionReqPhoto = true;
                    }

                }
                // Show permissionsDenied
                if (permissionReqPhoto) {
                    // A false rationale after a denial sends the user to the settings dialog.
                    // Otherwise the retry alert explains the denial.
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        CommonPipPhoto.openPermissionSettingDialog(mContextPp);
                    } else {
                        alertView();
                    }
                }

                // Repeats onClick's routing for the remembered option once the permission is held.
                if (isPermitted) {
                    System.gc();
                    if (onClickView.getId() == imgMyPhotoPp.getId()) {
                        startActivity(new Intent(mContextPp, MyPhotoActivityPipPhoto.class));
                    } else {
                        Intent LGalleryPp = new Intent(Intent.ACTION_PICK);
                        LGalleryPp.setType("image/*");
                        startActivityForResult(LGalleryPp, PP_REQCODE_GALLERY);
                    }
                }
                break;
        }
    }

    /**
     * Explains a denial. RE-TRY dismisses the dialog and calls the same permission check as
     * onClick.
     */
    private void alertView() {
        new AlertDialog.Builder(mContextPp)
                .setTitle("Permission Denied")
                .setInverseBackgroundForced(true)
                .setMessage("Without those permission the app is unable to access photo")
                .setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CommonPipPhoto.checkPermission(mContextPp, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }).show();
    }
}
