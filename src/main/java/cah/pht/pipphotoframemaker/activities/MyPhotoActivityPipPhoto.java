/*
 * Lists the app's saved PIP photos in a two-column grid and opens one in PreviewActivity when it
 * is tapped. Each time the screen starts, GetPipPhotoImage scans the folder named after the app on
 * external storage on a background thread. Back on the main thread, it swaps the found list into
 * arrayListMyImagePp and sets a fresh MyPhotoAdpt, which reads that field for its item count and
 * paths. A banner ad loads on create, and an interstitial is reloaded after each close so that it
 * can be shown after a photo is opened.
 */
package cah.pht.pipphotoframemaker.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cah.pht.pipphotoframemaker.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyPhotoActivityPipPhoto extends AppCompatActivity implements View.OnClickListener {

    private Context mContextPp;
    private ImageView imgBackPp;
    private RecyclerView rcMyPhotoPp;
    private TextView txtNoImageAvailablePp;
    /**
     * Paths of the images shown in the grid. It is null until the first scan finishes, and each
     * scan replaces it with a new list instead of editing it in place.
     */
    private ArrayList<String> arrayListMyImagePp;
    /**
     * Shared by onCreate and the grid's click listener. Its listener reloads it after every close,
     * so a later tap can show it again.
     */
    InterstitialAd mInterstitialAd;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo_pip_photo);
        MobileAds.initialize(this, getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequestAdView = new AdRequest.Builder().build();
        mAdView.loadAd(adRequestAdView);
        // initView must run after setContentView, because it looks up views in that layout.
        initView();
    }

    private void initView() {
        mContextPp = this;
        imgBackPp = findViewById(R.id.imgBackPp);
        rcMyPhotoPp = findViewById(R.id.rcMyPhotoPp);

        txtNoImageAvailablePp = findViewById(R.id.txtNoImageAvailablePp);
        imgBackPp.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so the grid is rebuilt when the user comes
        // back, for example after a photo was deleted in PreviewActivity.
        new GetPipPhotoImage().execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == imgBackPp.getId()) {
            onBackPressed();
        }

    }

    /**
     * Adapter for the grid. Each cell is a square image loaded from a file path in
     * arrayListMyImagePp, and a tap opens that same path in the preview.
     */
    class MyPhotoAdpt extends RecyclerView.Adapter<MyPhotoAdpt.Holder> {

        int width;
        ImageLoader imageLoader;

        MyPhotoAdpt() {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Each cell is half of the screen width less 6 pixels. On a 1080 px wide screen, width
            // is 1074, so each image is 537 by 537.
            width = metrics.widthPixels - 6;
            // Universal Image Loader
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory().cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400)).build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext()).memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(defaultOptions).build();

            // The loader is a process-wide singleton, configured here with a weak-reference memory
            // cache and the RGB_565 fade-in options above.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_photo_pip_photo, null));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            imageLoader.displayImage(Uri.parse("file://" +
                            arrayListMyImagePp.get(position)).toString(),
                    holder.ivMyPhotoPp);

            holder.ivMyPhotoPp.setLayoutParams(new LinearLayout.LayoutParams(width / 2,
                    width / 2));

            holder.llMainPp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The preview starts before the interstitial is shown. If no ad has loaded
                    // yet, the tap only opens the preview and logs a debug line.
                    Intent mIntent = new Intent(mContextPp, PreviewActivity.class);
                    mIntent.putExtra("imagePath", arrayListMyImagePp.get(position));
                    startActivity(mIntent);

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the field set by onPostExecute, which assigns it before attaching this
            // adapter, so it is not null here.
            return arrayListMyImagePp.size();
        }

        class Holder extends RecyclerView.ViewHolder {

            LinearLayout llMainPp;
            ImageView ivMyPhotoPp;

            Holder(@NonNull View itemView) {
                super(itemView);
                llMainPp = itemView.findViewById(R.id.llMainPp);
                ivMyPhotoPp = itemView.findViewById(R.id.ivMyPhotoPp);
            }
        }
    }

    /**
     * Scans for saved images off the main thread and publishes the result to the grid. The Boolean
     * result is always true.
     */
    class GetPipPhotoImage extends AsyncTask<Void, Void, Boolean> {

        /**
         * Stays null when the activity was already finishing, which is why onPostExecute checks
         * for null before dismissing.
         */
        ProgressDialog pd = null;
        final ArrayList<String> arrayListFoundPp = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            // No progress dialog is created for an activity that is already finishing.
            if (!((Activity) mContextPp).isFinishing()) {
                pd = new ProgressDialog(mContextPp);
                pd.setMessage("Loading...");
                pd.setCancelable(false);
                pd.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String pathMyPhoto = Environment
                    .getExternalStorageDirectory().getPath() + "/" +
                    getResources().getString(R.string.app_name);
            // A new list is made on each run. The adapter reads the field, so the list is filled
            // here and handed to the field only in onPostExecute, before the new adapter is set.
            File file = new File(pathMyPhoto);
            if (file.exists()) {
                String files[] = file.list();
                // list() returns null when the directory can't be read
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File f = new File(file.getPath()
                                + "/"
                                + files[i]);
                        // Only names ending in lowercase jpg or png are kept. The match is
                        // case-sensitive and includes no dot, so photo.JPG is skipped while a name
                        // such as xjpg is kept.
                        if (f.getName().endsWith("jpg")
                                || f.getName().endsWith("png")) {
                            arrayListFoundPp.add(f.getPath());
                        }
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            arrayListMyImagePp = arrayListFoundPp;
            // Reverses, in place, the order that File.list returned for the new list.
            Collections.reverse(arrayListMyImagePp);
            rcMyPhotoPp.setLayoutManager(new GridLayoutManager(mContextPp, 2));
            rcMyPhotoPp.setAdapter(new MyPhotoAdpt());

            // An empty, missing or unreadable folder hides the grid and shows the no-image text
            // instead.
            if (arrayListMyImagePp.size() > 0) {
                rcMyPhotoPp.setVisibility(View.VISIBLE);
                txtNoImageAvailablePp.setVisibility(View.GONE);
            } else {
                rcMyPhotoPp.setVisibility(View.GONE);
                txtNoImageAvailablePp.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
