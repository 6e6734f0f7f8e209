/*
 * Runs a square photo editor that loads the picked photo in the background, shows it as a
 * foreground picture over blurred background layers, and lets the user change those layers, add a
 * frame, an overlay, image stickers and text stickers, then save the composed square. A horizontal
 * menu either toggles the foreground crop, opens the text input panel, or hides itself and opens a
 * tool panel, and onBackPressed closes whichever panel is open before it offers to leave. The
 * pieces share state through fields: the blur level, the three working bitmaps, and selection tags
 * kept on the tool RecyclerViews, where "-1" means nothing is chosen and any other value is an
 * index into that tool's file list. setBgImg redraws the background layers and setFrontImage
 * redraws the foreground. Saving snapshots the editor frame, writes a PNG and opens
 * PreviewActivity.
 */
package cah.pht.pipphotoframemaker.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cah.pht.pipphotoframemaker.R;
import cah.pht.pipphotoframemaker.multitouch.MultiTouchListener;
import cah.pht.pipphotoframemaker.other.CommonPipPhoto;
import cah.pht.pipphotoframemaker.sticker.BitmapStickerIcon;
import cah.pht.pipphotoframemaker.sticker.DeleteIconEvent;
import cah.pht.pipphotoframemaker.sticker.DrawableSticker;
import cah.pht.pipphotoframemaker.sticker.Sticker;
import cah.pht.pipphotoframemaker.sticker.StickerIconEvent;
import cah.pht.pipphotoframemaker.sticker.StickerView;
import cah.pht.pipphotoframemaker.sticker.TextSticker;
import cah.pht.pipphotoframemaker.sticker.ZoomIconEvent;
import cah.pht.pipphotoframemaker.sticker.textsticker.EditTextSticker;
import cah.pht.pipphotoframemaker.utils.CustomBiCompresPipPhone;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.vansuita.gaussianblur.GaussianBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SquarePhotoActivityPipPhoto extends AppCompatActivity implements View.OnClickListener {

    private Context mContextPp;
    private Toolbar toolbarSquarePp;
    private ImageView imgBackPp, imgDonePp;
    private RecyclerView rvSquareMenuPp;

    /**
     * Blur radius shared by both background paths in setBgImg and mirrored on sbBlur and
     * sbCasadeBlurPp. The seek bar listener maps progress 0 to 1, so a user-chosen value is never
     * 0. Picking a background image resets it to 1.
     */
    private int blurLevel = 5;
    /**
     * Tiled 400x400 drawable of the chosen background image. It is non-null only after a pick in
     * BgAdpt and is set back to null when a colour is picked, and setBgImg uses that to choose
     * between its two branches.
     */
    BitmapDrawable bitmapDrawableBg = null;

    private FrameLayout flEditorPp;
    /**
     * imgBgPp fills the editor frame, and imgBgPp2 to imgBgPp5 are the inset squares that
     * setCasade shows for the cascade effect. imgFrontPp holds the foreground photo and is moved
     * by the MultiTouchListener attached in initView.
     */
    private ImageView imgBgPp, imgBgPp2, imgBgPp3, imgBgPp4, imgBgPp5, imgFrontPp;
    private LinearLayout llBottomMenuPp, llBgPp, llBlurPp, llCasadePp, llFramePp, llBgColorPp;
    private RecyclerView rvBgPp, rvBgColorPp;
    private ImageView imgBgCheckPp, imgBgColorClosePp, imgBlurCheck, imgCasadeCheckPp, imgFrameCheckPp, imgStickerClosePp;

    private SeekBar sbBlur;
    /**
     * File paths collected from folders under CommonPipPhoto.BASE_PATH, plus colour strings for
     * the colour picker. Adapter positions index into these lists, and the same indices are what
     * the RecyclerView tags store.
     */
    private ArrayList<String> arrayListFrame, arrayListBg, arrayListBgColor, arrayListSticker, arrayListOverlay;

    BgAdpt bgAdpt;
    BgColorAdpt bgColorAdpt;

    private SeekBar sbCasadeBlurPp, sbSquareCountPp, sbOverlayOpacityPp;

    private LinearLayout llOverlayPp, llStickersPp, llOverlayOpacityPp;
    private RecyclerView rvFramePp, rvStickersPp, rvOverlayPp;
    private ImageView imgOverlayCheckPp;

    DisplayMetrics metricsobjPp;
    /**
     * Screen size in pixels, read in initView. The editor frame is wid by wid, photos are resized
     * and cropped against wid, and hei is used only as a decode bound for background images.
     */
    int wid, hei;

    /**
     * bitmapMain is the rotated and resized photo. bitmapFront is what the foreground shows before
     * a frame or overlay is added: the same object as bitmapMain, or a crop of it. bitmapBg is a
     * mutable copy that the colour picker paints over.
     */
    private Bitmap bitmapMain, bitmapFront, bitmapBg;

    public StickerView stickerViewPp;
    private RelativeLayout llAddText;
    ArrayList<Integer> colorArrayList;
    ArrayList<String> arrayListFont;
    /**
     * One map per text sticker, found by the sticker's view id. Each map holds the sticker's
     * current "color" index into colorArrayList and its current "font" index into arrayListFont.
     */
    ArrayList<HashMap<String, Integer>> arrayListTextStickerSelected;
    BitmapStickerIcon deleteIcon;
    BitmapStickerIcon zoomIcon;
    BitmapStickerIcon stickerRotateIcon;

    InterstitialAd cahInterstitialAd;
    private AdView cahAdView;
    private LinearLayout llTextStickerTutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_photo_pip_photo);

        // Starts the ads SDK and requests an interstitial at once, so that one may already be
        // loaded when saveImage finishes.
        MobileAds.initialize(this, getString(R.string.app_id));
        cahInterstitialAd = new InterstitialAd(this);
        cahInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        cahInterstitialAd.loadAd(new AdRequest.Builder().build());
        // A new interstitial is requested each time one is closed, so that a loaded ad can be
        // available again for a later save.
        cahInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                cahInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        cahAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        cahAdView.loadAd(adRequest);

        // Replaces the process VM policy with one that is built with no detections enabled, so no
        // VM-level StrictMode checks remain active.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initView has to run after setContentView, because it looks up every view by id.
        initView();
    }

    private void initView() {
        mContextPp = this;
        toolbarSquarePp = findViewById(R.id.toolbarSquarePp);
        imgBackPp = findViewById(R.id.imgBackPp);
        imgDonePp = findViewById(R.id.imgDonePp);
        rvSquareMenuPp = findViewById(R.id.rvSquareMenuPp);
        flEditorPp = findViewById(R.id.flEditorPp);
        imgBgPp = findViewById(R.id.imgBgPp);
        imgBgPp2 = findViewById(R.id.imgBgPp2);
        imgBgPp3 = findViewById(R.id.imgBgPp3);
        imgBgPp4 = findViewById(R.id.imgBgPp4);
        imgBgPp5 = findViewById(R.id.imgBgPp5);
        imgFrontPp = findViewById(R.id.imgFrontPp);
        llBottomMenuPp = findViewById(R.id.llBottomMenuPp);

        llBgPp = findViewById(R.id.llBgPp);
        rvBgPp = findViewById(R.id.rvBgPp);
        imgBgCheckPp = findViewById(R.id.imgBgCheckPp);
        imgBgColorClosePp = findViewById(R.id.imgBgColorClosePp);
        llBgColorPp = findViewById(R.id.llBgColorPp);
        rvBgColorPp = findViewById(R.id.rvBgColorPp);
        llBlurPp = findViewById(R.id.llBlurPp);
        sbBlur = findViewById(R.id.sbBlur);
        // Both blur bars start at the initial blurLevel of 5, so the bars and the first blur in
        // setData agree.
        sbBlur.setProgress(blurLevel);
        sbBlur.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        sbBlur.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        imgBlurCheck = findViewById(R.id.imgBlurCheck);

        llCasadePp = findViewById(R.id.llCasadePp);
        sbCasadeBlurPp = findViewById(R.id.sbCasadeBlurPp);
        sbSquareCountPp = findViewById(R.id.sbSquareCountPp);
        imgCasadeCheckPp = findViewById(R.id.imgCasadeCheckPp);
        sbCasadeBlurPp.setProgress(blurLevel);
        sbCasadeBlurPp.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        sbCasadeBlurPp.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        sbSquareCountPp.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        sbSquareCountPp.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        llFramePp = findViewById(R.id.llFramePp);
        imgFrameCheckPp = findViewById(R.id.imgFrameCheckPp);
        rvFramePp = findViewById(R.id.rvFramePp);

        llStickersPp = findViewById(R.id.llStickersPp);
        imgStickerClosePp = findViewById(R.id.imgStickerClosePp);
        rvStickersPp = findViewById(R.id.rvStickersPp);

        llOverlayPp = findViewById(R.id.llOverlayPp);
        imgOverlayCheckPp = findViewById(R.id.imgOverlayCheckPp);
        rvOverlayPp = findViewById(R.id.rvOverlayPp);

        llOverlayOpacityPp = findViewById(R.id.llOverlayOpacityPp);
        sbOverlayOpacityPp = findViewById(R.id.sbOverlayOpacityPp);
        sbOverlayOpacityPp.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        sbOverlayOpacityPp.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        llTextStickerTutorial = findViewById(R.id.llTextStickerTutorial);
        llAddText = findViewById(R.id.llAddText);

        imgBackPp.setOnClickListener(this);
        imgDonePp.setOnClickListener(this);
        imgBgCheckPp.setOnClickListener(this);
        imgBgColorClosePp.setOnClickListener(this);
        imgBlurCheck.setOnClickListener(this);
        imgCasadeCheckPp.setOnClickListener(this);
        imgFrameCheckPp.setOnClickListener(this);
        imgStickerClosePp.setOnClickListener(this);
        imgOverlayCheckPp.setOnClickListener(this);
        llTextStickerTutorial.setOnClickListener(this);

        // The foreground picture can be dragged and zoomed. frontImageSizeScaleInvalidate later
        // overwrites those transforms when the square/original toggle is used.
        imgFrontPp.setOnTouchListener(new MultiTouchListener(this));

        // Each bar gets its own listener instance, but they all run the same code, and
        // onProgressChanged tells the bars apart by comparing object identity.
        sbBlur.setOnSeekBarChangeListener(onSeekBarChangeListener());
        sbCasadeBlurPp.setOnSeekBarChangeListener(onSeekBarChangeListener());
        sbSquareCountPp.setOnSeekBarChangeListener(onSeekBarChangeListener());
        sbOverlayOpacityPp.setOnSeekBarChangeListener(onSeekBarChangeListener());

        rvSquareMenuPp.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvSquareMenuPp.setAdapter(new MenuAdpt());

        // Makes the editor frame a square as wide as the screen. For example, a 1080 px wide
        // screen gives a 1080x1080 frame, and the inset sizes in setCasade and setData are
        // measured against that frame.
        metricsobjPp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metricsobjPp);
        wid = metricsobjPp.widthPixels;
        hei = metricsobjPp.heightPixels;
        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(wid, wid);
        flEditorPp.setLayoutParams(frameLayoutParams);

        // setData only starts the photo load, so the lists and adapters are built while decoding
        // runs. getBackground creates bgColorAdpt, which BgAdpt clicks notify later. setSticker
        // assigns stickerViewPp, which the menu and adapter click handlers use.
        setData();
        getBackground();
        getFrames();
        getOverlayImg();
        getStickers();
        setSticker();
    }

    /**
     * Decodes the photo from CommonPipPhoto.seluri on a background thread behind a progress dialog
     * that cannot be cancelled. It then blurs a square copy into the main background layer and
     * shows the photo in front.
     */
    @SuppressLint("StaticFieldLeak")
    private void setData() {
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(mContextPp);
                progressDialog.setMessage("Applying");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // If seluri is null or any step below throws, bitmapBg stays null, and
                // onPostExecute then closes the screen with a message.
                if (CommonPipPhoto.seluri != null) {
                    Uri uri = CommonPipPhoto.seluri;
                    try {
                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        bitmapMain = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // Rotation and resizing against the screen width are done before anything
                        // else is derived from the photo, so the foreground and the background
                        // start from the same corrected image.
                        bitmapMain = CommonPipPhoto.rotateImageIfRequired(SquarePhotoActivityPipPhoto.this, bitmapMain, uri);
                        bitmapMain = CommonPipPhoto.getResizedBitmap(bitmapMain, wid);
                        // bitmapFront is the same object as bitmapMain, not a copy, until menu
                        // item 0 replaces it with a crop.
                        bitmapFront = bitmapMain;

                        bitmapBg = CustomBiCompresPipPhone.scaleCenterCrop(bitmapMain, wid, wid);
                        // The copy is a mutable ARGB_8888 bitmap because BgColorAdpt later paints
                        // a solid colour into bitmapBg through a Canvas, and a Canvas can draw
                        // only into a mutable bitmap.
                        bitmapBg = bitmapBg.copy(Bitmap.Config.ARGB_8888, true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressDialog.dismiss();
                // A non-null bitmapBg means the whole load succeeded, because it is assigned last
                // in doInBackground.
                if (bitmapBg != null) {
                    GaussianBlur.with(mContextPp)
                            .size(300)
                            .radius(blurLevel)
                            .put(bitmapBg, imgBgPp);
                    imgFrontPp.setImageBitmap(bitmapFront);

                    // Only a square foreground gets a fixed size, with an 80 px margin on every
                    // side. For example, a 1080x1080 photo becomes a 920x920 view from 80 to 1000.
                    // Non-square photos keep the size set in the layout.
                    if (bitmapFront.getWidth() == bitmapFront.getHeight()) {
                        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(bitmapFront.getWidth() - 160, bitmapFront.getHeight() - 160);
                        frameLayoutParams.setMargins(80, 80, 80, 80);
                        imgFrontPp.setLayoutParams(frameLayoutParams);
                    }
                } else {
                    Toast.makeText(mContextPp, "Please select another image", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }.execute();
    }

    /**
     * Sets up the sticker view, the text colour palette, the font list and the three sticker
     * handle icons. It also makes every background layer clear sticker handles and text focus when
     * touched.
     */
    private void setSticker() {
        stickerViewPp = findViewById(R.id.stickerViewPp);
        stickerViewPp.setBackgroundColor(Color.WHITE);
        stickerViewPp.setLocked(false);
        stickerViewPp.setConstrained(true);
        arrayListTextStickerSelected = new ArrayList<>();

        // Twenty-three text colours in a fixed order. New text stickers start at index 5, the
        // R.color.red entry, and onClickChangeFontColorSticker steps through the list from there.
        colorArrayList = new ArrayList<>();
        colorArrayList.add(getResources().getColor(R.color.white));
        colorArrayList.add(getResources().getColor(R.color.black));
        colorArrayList.add(getResources().getColor(R.color.orange));
        colorArrayList.add(getResources().getColor(R.color.green));
        colorArrayList.add(getResources().getColor(R.color.purple));
        colorArrayList.add(getResources().getColor(R.color.red));
        colorArrayList.add(getResources().getColor(R.color.pink));
        colorArrayList.add(getResources().getColor(R.color.blue));
        colorArrayList.add(getResources().getColor(R.color.yelloe));
        colorArrayList.add(getResources().getColor(R.color.DeepPink));
        colorArrayList.add(getResources().getColor(R.color.SandyBrown));
        colorArrayList.add(getResources().getColor(R.color.DarkSalmon));
        colorArrayList.add(getResources().getColor(R.color.PowderBlue));
        colorArrayList.add(getResources().getColor(R.color.GreenYellow));
        colorArrayList.add(getResources().getColor(R.color.Brown));
        colorArrayList.add(getResources().getColor(R.color.Indigo));
        colorArrayList.add(getResources().getColor(R.color.Navy));
        colorArrayList.add(getResources().getColor(R.color.Olive));
        colorArrayList.add(getResources().getColor(R.color.DarkGreen));
        colorArrayList.add(getResources().getColor(R.color.Maroon));
        colorArrayList.add(getResources().getColor(R.color.PaleTurquoise));
        colorArrayList.add(getResources().getColor(R.color.DarkGoldenrod));
        colorArrayList.add(getResources().getColor(R.color.Silver));

        arrayListFont = new ArrayList<>();
        // Every file in the font folder is taken without an extension check, unlike the other
        // asset folders. If the folder is missing, the list stays empty and font cycling does
        // nothing.
        File file = new File(CommonPipPhoto.BASE_PATH + "/font");
        if (file.exists()) {
            for (String aList : file.list()) {
                File file1 = new File(file.getPath() + "/" + aList);
                arrayListFont.add(file1.getAbsolutePath());
            }
        }

        // Handle icons are 30 density-independent pixels. For example, a density of 3 gives 90x90
        // px bitmaps.
        float scale = mContextPp.getResources().getDisplayMetrics().density;
        int iconSize = (int) (scale * 30);
        Bitmap bitmapDelete = ((BitmapDrawable) ContextCompat.getDrawable(mContextPp, R.drawable.ic_sticker_close)).getBitmap();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapDelete, iconSize, iconSize, true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
        // The numbers 0, 1 and 3 passed to BitmapStickerIcon are kept as given for the delete,
        // rotate and zoom handles.
        deleteIcon = new BitmapStickerIcon(bitmapDrawable, 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        Bitmap bitmapRotate = ((BitmapDrawable) ContextCompat.getDrawable(mContextPp, R.drawable.img_sticker_rotate)).getBitmap();
        Bitmap scaledBitmap2 = Bitmap.createScaledBitmap(bitmapRotate, iconSize, iconSize, true);
        BitmapDrawable bitmapDrawableRotate = new BitmapDrawable(getResources(), scaledBitmap2);
        stickerRotateIcon = new BitmapStickerIcon(bitmapDrawableRotate, 1);
        // Dragging the rotate handle rotates the current sticker on every move event. On release,
        // the handle reports through onStickerZoomFinished of the operation listener, if one is
        // set.
        stickerRotateIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {
            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {
                stickerViewPp.rotateSticker(event);
            }

            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                if (stickerView.getOnStickerOperationListener() != null) {
                    stickerView.getOnStickerOperationListener().onStickerZoomFinished(stickerView.getCurrentSticker());
                }
            }
        });

        Bitmap bitmapZoom = ((BitmapDrawable) ContextCompat.getDrawable(mContextPp, R.drawable.ic_sticker_resize)).getBitmap();
        Bitmap scaledBitmap3 = Bitmap.createScaledBitmap(bitmapZoom, iconSize, iconSize, true);
        BitmapDrawable bitmapDrawableZoom = new BitmapDrawable(getResources(), scaledBitmap3);
        zoomIcon = new BitmapStickerIcon(bitmapDrawableZoom, 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        stickerViewPp.setOnStickerOperationListener(onStickerOperationListener());
        // Each background layer gets a touch listener that strips sticker handles and text focus
        // on touch-down, so touching the backdrop deselects everything.
        imgBgPp.setOnTouchListener(onTouchListener());
        imgBgPp2.setOnTouchListener(onTouchListener());
        imgBgPp3.setOnTouchListener(onTouchListener());
        imgBgPp4.setOnTouchListener(onTouchListener());
        imgBgPp5.setOnTouchListener(onTouchListener());

        // The same three icons are set again in onStickerTouchedDown and after an image sticker is
        // added, because removeIconsAndBorder takes them away.
        stickerViewPp.setIcons(Arrays.asList(deleteIcon, zoomIcon, stickerRotateIcon));
    }

    /**
     * Hooks sticker events back into the activity. Only adding, clicking and touching down do
     * anything: they route text stickers through replace and drop text-sticker focus.
     */
    private StickerView.OnStickerOperationListener onStickerOperationListener() {
        return new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                // A TextSticker is passed to replace as soon as it is added and the view is
                // redrawn. Other sticker types need no extra step here.
                if (sticker instanceof TextSticker) {
                    stickerViewPp.replace(sticker);
                    stickerViewPp.invalidate();
                }
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                disableAllFocus();
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                // Touching a sticker takes focus away from the text stickers, then brings back the
                // border and the handles, which background touches and menu clicks remove.
                disableAllFocus();
                stickerViewPp.showborder();
                stickerViewPp.setIcons(Arrays.asList(deleteIcon, zoomIcon, stickerRotateIcon));
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
            }
        };
    }

    /**
     * Returns false, so the touch is not consumed and the view's normal handling still runs. Only
     * ACTION_DOWN triggers the clean-up.
     */
    private View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stickerViewPp.removeIconsAndBorder();
                        disableAllFocus();
                        break;
                }
                return false;
            }
        };
    }

    /**
     * Walks the direct children of flEditorPp, and for each EditTextSticker ends editing, puts
     * back placeholder text if the sticker is empty, and hides the soft keyboard. Children of any
     * other type are left alone.
     */
    public void disableAllFocus() {
        for (int count = 0; count < flEditorPp.getChildCount(); count++) {
            if (flEditorPp.getChildAt(count) instanceof EditTextSticker) {
                // The sticker is looked up again by the id that addTextSticker gave it, which is
                // its index in arrayListTextStickerSelected.
                EditTextSticker editTextSticker = findViewById(flEditorPp.getChildAt(count).getId());
                editTextSticker.disableAll();

                // An emptied sticker gets the prompt text back, so it still shows something that
                // can be double-tapped.
                if (editTextSticker.textViewArt.getText().toString().isEmpty()) {
                    editTextSticker.setstring("Double Tap To Enter Text");
                }
                View view = ((Activity) mContextPp).getCurrentFocus();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Lists the .jpg and .png files in the background folder and sets up the image and colour
     * pickers. The suffix check is case-sensitive, so a file such as "a.JPG" is skipped.
     */
    private void getBackground() {
        arrayListBg = new ArrayList<>();
        File file = new File(CommonPipPhoto.BASE_PATH + "/background");
        if (file.exists()) {
            for (String aList : file.list()) {
                File file1 = new File(file.getPath() + "/" + aList);
                if (file1.getName().endsWith("jpg") || file1.getName().endsWith("png")) {
                    arrayListBg.add(file1.getPath());
                }
            }
        }
        bgAdpt = new BgAdpt();
        rvBgPp.setLayoutManager(new LinearLayoutManager(SquarePhotoActivityPipPhoto.this, LinearLayoutManager.HORIZONTAL, false));
        rvBgPp.setAdapter(bgAdpt);

        arrayListBgColor = new ArrayList<>();
        // Colour swatches come from the colorcode string array. BgColorAdpt passes each entry to
        // Color.parseColor, so each entry must be a string that method accepts.
        arrayListBgColor.addAll(Arrays.asList(getResources().getStringArray(R.array.colorcode)));
        rvBgColorPp.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgColorAdpt = new BgColorAdpt();
        rvBgColorPp.setAdapter(bgColorAdpt);
    }

    /**
     * Collects frame image paths with the same case-sensitive .jpg and .png filter, then attaches
     * FrameAdpt. A missing folder gives an empty, scrollable list.
     */
    private void getFrames() {
        arrayListFrame = new ArrayList<>();
        File file = new File(CommonPipPhoto.BASE_PATH + "/frame");
        if (file.exists()) {
            for (String aList : file.list()) {
                File file1 = new File(file.getPath() + "/" + aList);
                if (file1.getName().endsWith("jpg") || file1.getName().endsWith("png")) {
                    arrayListFrame.add(file1.getPath());
                }
            }
        }
        FrameAdpt frameAdpt = new FrameAdpt();
        rvFramePp.setLayoutManager(new LinearLayoutManager(SquarePhotoActivityPipPhoto.this, LinearLayoutManager.HORIZONTAL, false));
        rvFramePp.setAdapter(frameAdpt);
    }

    /**
     * Collects overlay image paths with the same suffix filter as the other asset folders and
     * attaches OverlayAdpt.
     */
    private void getOverlayImg() {
        arrayListOverlay = new ArrayList<>();
        File file = new File(CommonPipPhoto.BASE_PATH + "/overlay");
        if (file.exists()) {
            for (String aList : file.list()) {
                File file1 = new File(file.getPath() + "/" + aList);
                if (file1.getName().endsWith("jpg") || file1.getName().endsWith("png")) {
                    arrayListOverlay.add(file1.getPath());
                }
            }
        }
        rvOverlayPp.setLayoutManager(new LinearLayoutManager(SquarePhotoActivityPipPhoto.this, LinearLayoutManager.HORIZONTAL, false));
        rvOverlayPp.setAdapter(new OverlayAdpt());
    }

    /**
     * Collects image sticker paths with the same suffix filter and attaches StickersAdpt. Tapping
     * an item adds a DrawableSticker to stickerViewPp.
     */
    private void getStickers() {
        arrayListSticker = new ArrayList<>();
        File file = new File(CommonPipPhoto.BASE_PATH + "/sticker");
        if (file.exists()) {
            for (String aList : file.list()) {
                File file1 = new File(file.getPath() + "/" + aList);
                if (file1.getName().endsWith("jpg") || file1.getName().endsWith("png")) {
                    arrayListSticker.add(file1.getPath());
                }
            }
        }
        rvStickersPp.setLayoutManager(new LinearLayoutManager(SquarePhotoActivityPipPhoto.this, LinearLayoutManager.HORIZONTAL, false));
        rvStickersPp.setAdapter(new StickersAdpt());
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The two blur bars mirror each other. Setting the other bar fires this listener
                // once more, and the exchange stops there because setting a bar to its current
                // value raises no change. For example, moving sbBlur to 0 sets both bars to 0,
                // makes blurLevel 1, and runs setBgImg on each of the two calls.
                if (seekBar == sbBlur || seekBar == sbCasadeBlurPp) {
                    if (seekBar == sbBlur) {
                        sbCasadeBlurPp.setProgress(progress);
                    } else {
                        sbBlur.setProgress(progress);
                    }
                    blurLevel = (progress == 0) ? 1 : progress;
                    setBgImg();
                } else if (seekBar == sbSquareCountPp) {
                    // The cascade bar only decides how many inset layers are visible. setCasade
                    // reads its progress directly.
                    setCasade();
                } else if (seekBar == sbOverlayOpacityPp) {
                    // Opacity changes recompose the foreground only when an overlay is selected.
                    // With the tag at "-1", setFrontImage would have nothing to blend.
                    if (!rvOverlayPp.getTag().toString().equals("-1")) {
                        setFrontImage();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * Hides all four inset layers, then shows as many as sbSquareCountPp asks for, each centred by
     * equal margins, and finally redraws every layer through setBgImg. Any exception, such as
     * bitmapBg being null, is caught and printed.
     */
    public void setCasade() {
        try {
            imgBgPp2.setVisibility(View.GONE);
            imgBgPp3.setVisibility(View.GONE);
            imgBgPp4.setVisibility(View.GONE);
            imgBgPp5.setVisibility(View.GONE);

            // A progress of 0 shows no inset layers, and values above 4 match no branch, so they
            // also show none. For 2 to 4 layers the inset step is 120 divided by the count (60, 40
            // and 30 px per side), with the innermost always at 120 px. A single layer uses 80 px.
            // For example, with 3 layers and a 1080 px bitmapBg, the sizes are 1000, 920 and 840.
            if (sbSquareCountPp.getProgress() != 0) {
                if (sbSquareCountPp.getProgress() == 1) {
                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(bitmapBg.getWidth() - 160, bitmapBg.getHeight() - 160);
                    params1.setMargins(80, 80, 80, 80);
                    imgBgPp2.setLayoutParams(params1);
                    imgBgPp2.setVisibility(View.VISIBLE);
                } else if (sbSquareCountPp.getProgress() == 2) {
                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(bitmapBg.getWidth() - 120, bitmapBg.getHeight() - 120);
                    params1.setMargins(60, 60, 60, 60);
                    imgBgPp2.setLayoutParams(params1);
                    imgBgPp2.invalidate();
                    imgBgPp2.setVisibility(View.VISIBLE);

                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(bitmapBg.getWidth() - 240, bitmapBg.getHeight() - 240);
                    params2.setMargins(120, 120, 120, 120);
                    imgBgPp3.setLayoutParams(params2);
                    imgBgPp3.invalidate();
                    imgBgPp3.setVisibility(View.VISIBLE);
                } else if (sbSquareCountPp.getProgress() == 3) {
                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(bitmapBg.getWidth() - 80, bitmapBg.getHeight() - 80);
                    params1.setMargins(40, 40, 40, 40);
                    imgBgPp2.setLayoutParams(params1);
                    imgBgPp2.invalidate();
                    imgBgPp2.setVisibility(View.VISIBLE);

                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(bitmapBg.getWidth() - 160, bitmapBg.getHeight() - 160);
                    params2.setMargins(80, 80, 80, 80);
                    imgBgPp3.setLayoutParams(params2);
                    imgBgPp3.invalidate();
                    imgBgPp3.setVisibility(View.VISIBLE);

                    FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(bitmapBg.getWidth() - 240, bitmapBg.getHeight() - 240);
                    params3.setMargins(120, 120, 120, 120);
                    imgBgPp4.setLayoutParams(params3);
                    imgBgPp4.invalidate();
                    imgBgPp4.setVisibility(View.VISIBLE);
                } else if (sbSquareCountPp.getProgress() == 4) {
                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(bitmapBg.getWidth() - 60, bitmapBg.getHeight() - 60);
                    params1.setMargins(30, 30, 30, 30);
                    imgBgPp2.setLayoutParams(params1);
                    imgBgPp2.invalidate();
                    imgBgPp2.setVisibility(View.VISIBLE);

                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(bitmapBg.getWidth() - 120, bitmapBg.getHeight() - 120);
                    params2.setMargins(60, 60, 60, 60);
                    imgBgPp3.setLayoutParams(params2);
                    imgBgPp3.invalidate();
                    imgBgPp3.setVisibility(View.VISIBLE);

                    FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(bitmapBg.getWidth() - 180, bitmapBg.getHeight() - 180);
                    params3.setMargins(90, 90, 90, 90);
                    imgBgPp4.setLayoutParams(params3);
                    imgBgPp4.invalidate();
                    imgBgPp4.setVisibility(View.VISIBLE);

                    FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(bitmapBg.getWidth() - 240, bitmapBg.getHeight() - 240);
                    params4.setMargins(120, 120, 120, 120);
                    imgBgPp5.setLayoutParams(params4);
                    imgBgPp5.invalidate();
                    imgBgPp5.setVisibility(View.VISIBLE);
                }
            }
            // Runs after the visibility changes, so the inset layers that were just shown receive
            // the current background.
            setBgImg();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws all five background layers. With a background image chosen, it blurs the tiled
     * drawable off the main thread and sets it as each layer's background. Otherwise it blurs
     * bitmapBg, which is the photo or a painted colour, into each layer's image.
     */
    @SuppressLint("StaticFieldLeak")
    private void setBgImg() {
        // Both conditions must hold. A colour pick sets the tag to "-1" and the drawable to null,
        // so after a colour pick the bitmapBg branch runs.
        if (!rvBgPp.getTag().toString().equals("-1") && bitmapDrawableBg != null) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    // The blurred render is scaled to a fixed 400x400 with filtering turned off,
                    // so the tile size is the same whatever the source image size was.
                    Bitmap bitmap = GaussianBlur.with(mContextPp).radius(blurLevel).render(bitmapDrawableBg);
                    bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, false);
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // Images are cleared so that the tiled backgrounds set below are not covered
                    // by an earlier blurred photo.
                    imgBgPp.setImageBitmap(null);
                    imgBgPp2.setImageBitmap(null);
                    imgBgPp3.setImageBitmap(null);
                    imgBgPp4.setImageBitmap(null);
                    imgBgPp5.setImageBitmap(null);

                    // Each view gets its own BitmapDrawable over the same bitmap, because one
                    // Drawable instance holds its bounds and callback for a single view. Repeat
                    // tiling fills layers larger than 400 px.
                    BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                    bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    BitmapDrawable bd2 = new BitmapDrawable(getResources(), bitmap);
                    bd2.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    BitmapDrawable bd3 = new BitmapDrawable(getResources(), bitmap);
                    bd3.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    BitmapDrawable bd4 = new BitmapDrawable(getResources(), bitmap);
                    bd4.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    BitmapDrawable bd5 = new BitmapDrawable(getResources(), bitmap);
                    bd5.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                    imgBgPp.setBackground(bd);
                    imgBgPp2.setBackground(bd2);
                    imgBgPp3.setBackground(bd3);
                    imgBgPp4.setBackground(bd4);
                    imgBgPp5.setBackground(bd5);
                }
            }.execute();
        } else {
            // Uses the same size and radius for each layer, so the inset squares match the full
            // layer and the cascade reads as one repeated image.
            GaussianBlur.with(mContextPp)
                    .size(300)
                    .radius(blurLevel)
                    .put(bitmapBg, imgBgPp);
            GaussianBlur.with(mContextPp)
                    .size(300)
                    .radius(blurLevel)
                    .put(bitmapBg, imgBgPp2);
            GaussianBlur.with(mContextPp)
                    .size(300)
                    .radius(blurLevel)
                    .put(bitmapBg, imgBgPp3);
            GaussianBlur.with(mContextPp)
                    .size(300)
                    .radius(blurLevel)
                    .put(bitmapBg, imgBgPp4);
            GaussianBlur.with(mContextPp)
                    .size(300)
                    .radius(blurLevel)
                    .put(bitmapBg, imgBgPp5);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == imgBackPp.getId()) {
            onBackPressed();
        } else if (view.getId() == imgDonePp.getId()) {
            // Text focus, sticker handles and the border are removed before the snapshot, so they
            // do not appear in the saved image.
            disableAllFocus();
            stickerViewPp.removeIconsAndBorder();

            saveImage();
        } else if (view.getId() == imgBlurCheck.getId()) {
            onBackPressed();
        } else if (view.getId() == imgCasadeCheckPp.getId()) {
            onBackPressed();
        } else if (view.getId() == imgBgCheckPp.getId()) {
            onBackPressed();
        } else if (view.getId() == imgBgColorClosePp.getId()) {
            onBackPressed();
        } else if (view.getId() == imgFrameCheckPp.getId()) {
            onBackPressed();
        } else if (view.getId() == imgStickerClosePp.getId()) {
            onBackPressed();
        } else if (view.getId() == imgOverlayCheckPp.getId()) {
            onBackPressed();
        } else if (view.getId() == llTextStickerTutorial.getId()) {
            llTextStickerTutorial.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the shared text input panel in add mode and forces the keyboard up. The listeners
     * installed here replace the ones editTextSticker installs, because both methods use the same
     * views.
     */
    private void addTextSticker() {
        ImageView imgClosePp = findViewById(R.id.imgCloseAddTextPp);
        final EditText edtData = findViewById(R.id.edtData);
        final ImageView imgClearPp = findViewById(R.id.imgClearPp);
        final ImageView imgAddPp = findViewById(R.id.imgAddPp);

        final ImageView imgTitlePp = findViewById(R.id.imgTitlePp);
        imgTitlePp.setImageResource(R.drawable.img_addtext_pp);
        imgAddPp.setImageResource(R.drawable.img_add_btn);

        edtData.setError(null);
        edtData.setText("");
        edtData.requestFocus();
        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInputFromWindow(edtData.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == imgClearPp.getId()) {
                    edtData.setText("");
                } else if (v.getId() == imgAddPp.getId()) {
                    // TextUtils.isEmpty rejects only empty text, so whitespace-only text is
                    // accepted here. Editing an existing sticker trims the text before checking.
                    if (TextUtils.isEmpty(edtData.getText())) {
                        edtData.setError("Please enter text");
                        edtData.requestFocus();
                    } else {
                        // The tutorial overlay is shown only while CommonPipPhoto.isFirstTime is
                        // true, and the flag is cleared here at the first added text.
                        if (CommonPipPhoto.isFirstTime){
                            CommonPipPhoto.isFirstTime = false;
                            llTextStickerTutorial.setVisibility(View.VISIBLE);
                        }
                        EditTextSticker editTextSticker = new EditTextSticker(SquarePhotoActivityPipPhoto.this.mContextPp, SquarePhotoActivityPipPhoto.this.onButtonClickListner());
                        editTextSticker.setstring(edtData.getText().toString());
                        editTextSticker.setColorText(colorArrayList.get(5));
                        // The id is the list size before the add, so stickers get ids 0, 1, 2 in
                        // creation order. Each id equals the index of the map added just below,
                        // and the colour and font handlers look maps up by that id.
                        editTextSticker.setId(arrayListTextStickerSelected.size());
                        flEditorPp.addView(editTextSticker);

                        HashMap<String, Integer> hashMap = new HashMap<>();
                        // The default colour index 5 matches the colour set above. The font index
                        // starts at 0 although no typeface is applied yet, so the first font tap
                        // moves to index 1.
                        hashMap.put("color", 5);
                        hashMap.put("font", 0);
                        edtData.setText("");
                        arrayListTextStickerSelected.add(hashMap);

                        View view = ((Activity) mContextPp).getCurrentFocus();
                        if (view != null) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        llAddText.setVisibility(View.GONE);
                    }
                } else if (v.getId() == imgClosePp.getId()) {
                    View view = ((Activity) mContextPp).getCurrentFocus();
                    if (view != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    llAddText.setVisibility(View.GONE);
                }
            }
        };

        //add click
        imgClosePp.setOnClickListener(onClickListener);
        imgClearPp.setOnClickListener(onClickListener);
        imgAddPp.setOnClickListener(onClickListener);

        llAddText.setVisibility(View.VISIBLE);
    }

    /**
     * Reopens the shared text panel in edit mode, filled with the sticker's current text and with
     * the cursor at the end. Confirming writes the text back to that same sticker.
     */
    private void editTextSticker(final EditTextSticker editTextSticker) {
        ImageView imgClosePp = findViewById(R.id.imgCloseAddTextPp);
        final EditText edtData = findViewById(R.id.edtData);
        final ImageView imgTitlePp = findViewById(R.id.imgTitlePp);
        final ImageView imgClearPp = findViewById(R.id.imgClearPp);
        final ImageView imgEditPp = findViewById(R.id.imgAddPp);
        imgTitlePp.setImageResource(R.drawable.img_edittext_pp);
        imgEditPp.setImageResource(R.drawable.img_edit_btn);

        edtData.setError(null);
        edtData.setText(editTextSticker.textViewArt.getText().toString());
        edtData.setSelection(editTextSticker.textViewArt.getText().toString().length());
        edtData.requestFocus();
        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInputFromWindow(edtData.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == imgClearPp.getId()) {
                    edtData.setText("");
                } else if (v.getId() == imgEditPp.getId()) {
                    // Whitespace-only input is rejected here because the text is trimmed before
                    // the check.
                    if (edtData.getText().toString().trim().equals("")) {
                        edtData.setError("Please enter text");
                        edtData.requestFocus();
                    } else {
                        editTextSticker.setstring(edtData.getText().toString());
                        edtData.setText("");

                        View view = ((Activity) mContextPp).getCurrentFocus();
                        if (view != null) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        llAddText.setVisibility(View.GONE);
                    }
                } else if (v.getId() == imgClosePp.getId()) {
                    View view = ((Activity) mContextPp).getCurrentFocus();
                    if (view != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    llAddText.setVisibility(View.GONE);
                }
            }
        };

        //add click
        imgClosePp.setOnClickListener(onClickListener);
        imgClearPp.setOnClickListener(onClickListener);
        imgEditPp.setOnClickListener(onClickListener);

        llAddText.setVisibility(View.VISIBLE);
    }


    /**
     * Saves the composed square as a PNG. The snapshot is taken in onPreExecute on the main
     * thread, and only the file writing runs in doInBackground. A null result means the write
     * failed and leaves the screen open.
     */
    @SuppressLint("StaticFieldLeak")
    private void saveImage() {
        new AsyncTask<Void, Void, File>() {
            ProgressDialog progressDialog;
            Bitmap selectedImage;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(mContextPp);
                progressDialog.setMessage("Please wait");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The snapshot reads views, so it must be taken on the main thread before the
                // background step uses selectedImage.
                selectedImage = getFrameBitmap();
            }

            @Override
            protected File doInBackground(Void... voids) {
                // The folder is named after app_name at the root of external storage. mkdir
                // creates only that last level.
                File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
                if (!myDir.exists()) {
                    myDir.mkdir();
                }

                // Files are named "IMG-" plus the current millisecond count, so saves made at
                // different milliseconds do not overwrite each other.
                String name = "IMG-" + System.currentTimeMillis() + ".png";
                File file = new File(myDir, name);
                try {
                    file.createNewFile();
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    // PNG is lossless, so the encoder ignores the quality value of 50.
                    selectedImage.compress(Bitmap.CompressFormat.PNG, 50, fileOutput);
                    fileOutput.flush();
                    fileOutput.close();
                    // The media scanner is told about the new file so that gallery apps can list
                    // it.
                    MediaScannerConnection.scanFile(mContextPp, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
                    return file;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(File file) {
                progressDialog.dismiss();
                // On success this opens the preview with the file path as "imagePath", closes the
                // editor, and then shows the interstitial only if one has finished loading.
                if (file != null) {
                    Intent intent = new Intent(mContextPp, PreviewActivity.class);
                    intent.putExtra("imagePath", file.getPath());
                    startActivity(intent);
                    finish();
                    if (cahInterstitialAd.isLoaded()) {
                        cahInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                } else {
                    Toast.makeText(mContextPp, "Try again", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Captures flEditorPp as it is currently drawn, through its drawing cache, after hiding the
     * sticker border. The copy is made before destroyDrawingCache releases the cache.
     */
    public Bitmap getFrameBitmap() {
        Bitmap bitmap = null;
        stickerViewPp.hideborder();
        flEditorPp.postInvalidate();
        flEditorPp.setDrawingCacheEnabled(true);
        flEditorPp.buildDrawingCache();
        bitmap = Bitmap.createBitmap(flEditorPp.getDrawingCache());
        flEditorPp.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Copies pivot, scale, translation and rotation from imgBgPp onto imgFrontPp. Any drag, zoom
     * or turn the MultiTouchListener applied to the foreground is replaced by imgBgPp's current
     * values.
     */
    private void frontImageSizeScaleInvalidate() {
        imgFrontPp.setPivotX(imgBgPp.getPivotX());
        imgFrontPp.setPivotY(imgBgPp.getPivotY());
        imgFrontPp.setScaleX(imgBgPp.getScaleX());
        imgFrontPp.setScaleY(imgBgPp.getScaleY());
        imgFrontPp.setTranslationX(imgBgPp.getTranslationX());
        imgFrontPp.setTranslationY(imgBgPp.getTranslationY());
        imgFrontPp.setRotation(imgBgPp.getRotation());
        imgFrontPp.setRotationX(imgBgPp.getRotationX());
        imgFrontPp.setRotationY(imgBgPp.getRotationY());
        imgFrontPp.invalidate();
    }

    /**
     * Builds the foreground off the main thread: bitmapFront, then the selected overlay blended at
     * the opacity bar's alpha, then the selected frame on top. If neither is selected or both
     * fail, the plain bitmapFront is shown.
     */
    @SuppressLint("StaticFieldLeak")
    private void setFrontImage() {
        new AsyncTask<Void, Void, Void>() {
            Bitmap bmOverlay = null;

            @Override
            protected Void doInBackground(Void... voids) {
                Canvas canvas = null;

                if (!rvOverlayPp.getTag().toString().equals("-1")) {
                    try {
                        // The overlay file is decoded with the foreground size as its bound, then
                        // scaled again below.
                        Bitmap back = CustomBiCompresPipPhone.decodeFile(new File(arrayListOverlay.get(Integer.parseInt(rvOverlayPp.getTag().toString()))), bitmapFront.getWidth(), bitmapFront.getHeight());

                        // The overlay becomes a square as large as the longer side and is drawn at
                        // the top-left. For example, for an 800x600 foreground it is scaled to
                        // 800x800 and its bottom 200 rows fall outside the canvas.
                        int frontSize;
                        if (bitmapFront.getWidth() > bitmapFront.getHeight()) {
                            frontSize = bitmapFront.getWidth();
                        } else {
                            frontSize = bitmapFront.getHeight();
                        }
                        back = Bitmap.createScaledBitmap(back, frontSize, frontSize, false);
                        bmOverlay = Bitmap.createBitmap(bitmapFront.getWidth(), bitmapFront.getHeight(), bitmapFront.getConfig());
                        canvas = new Canvas(bmOverlay);
                        canvas.drawBitmap(bitmapFront, new Matrix(), null);
                        Paint paint = new Paint();
                        // The bar's progress is used directly as the Paint alpha, on a 0 to 255
                        // scale. For example, progress 100 draws the overlay at 100/255, about 39
                        // percent.
                        paint.setAlpha(sbOverlayOpacityPp.getProgress());
                        canvas.drawBitmap(back, new Matrix(), paint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The frame is scaled to exactly the foreground's width and height, so it lines up
                // with the edges.
                if (!rvFramePp.getTag().toString().equals("-1")) {
                    try {
                        Bitmap back = CustomBiCompresPipPhone.decodeFile(new File(arrayListFrame.get(Integer.parseInt(rvFramePp.getTag().toString()))), bitmapFront.getWidth(), bitmapFront.getHeight());
                        back = Bitmap.createScaledBitmap(back, bitmapFront.getWidth(), bitmapFront.getHeight(), false);
                        // The canvas is reused when an overlay was already drawn, so the frame
                        // lands on top of the overlay rather than replacing it.
                        if (bmOverlay == null) {
                            bmOverlay = Bitmap.createBitmap(bitmapFront.getWidth(), bitmapFront.getHeight(), bitmapFront.getConfig());
                            canvas = new Canvas(bmOverlay);
                            canvas.drawBitmap(bitmapFront, new Matrix(), null);
                        }
                        canvas.drawBitmap(back, new Matrix(), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (bmOverlay == null) {
                    imgFrontPp.setImageBitmap(bitmapFront);
                } else {
                    imgFrontPp.setImageBitmap(bmOverlay);
                }
            }
        }.execute();
    }

    /**
     * Handles events from text stickers. A touch clears focus and sticker handles, a tap on the
     * text opens edit mode, and the colour and font buttons step the indices stored in that
     * sticker's map.
     */
    private EditTextSticker.OnButtonClickListner onButtonClickListner() {
        return new EditTextSticker.OnButtonClickListner() {
            @Override
            public void onTouch() {
                disableAllFocus();
                stickerViewPp.removeIconsAndBorder();

            }

            @Override
            public void onClickEditText(EditTextSticker editTextSticker) {
                editTextSticker(editTextSticker);
            }

            @Override
            public void onClickChangeFontColorSticker(EditTextSticker editTextSticker) {
                HashMap<String, Integer> hashMap = arrayListTextStickerSelected.get(editTextSticker.getId());
                // The colour index wraps around at the end of the list. With 23 colours, index 22
                // goes to 0, and any other index goes up by 1.
                if ((colorArrayList.size() - 1) == hashMap.get("color")) {
                    hashMap.put("color", 0);
                } else {
                    hashMap.put("color", hashMap.get("color") + 1);
                }
                editTextSticker.setTextColor(colorArrayList.get(hashMap.get("color")));
                arrayListTextStickerSelected.set(editTextSticker.getId(), hashMap);
            }

            @Override
            public void onClickFontChangeSticker(EditTextSticker editTextSticker) {
                // With no font files there is nothing to cycle through.
                if (arrayListFont.isEmpty()) return;
                HashMap<String, Integer> hashMap = arrayListTextStickerSelected.get(editTextSticker.getId());
                // The font index wraps the same way. For example, with 3 fonts the sequence is 0,
                // 1, 2, 0, and each step loads the typeface from its file path.
                if ((arrayListFont.size() - 1) == hashMap.get("font")) {
                    hashMap.put("font", 0);
                } else {
                    hashMap.put("font", hashMap.get("font") + 1);
                }
                editTextSticker.setTypeface(Typeface.createFromFile(arrayListFont.get(hashMap.get("font"))));
                arrayListTextStickerSelected.set(editTextSticker.getId(), hashMap);
            }
        };
    }

    /**
     * Nine fixed menu entries. Item 0 toggles the foreground between the original and a centre
     * crop, items 1 to 7 hide the menu and open a tool panel, and item 8 opens the text input
     * panel.
     */
    private class MenuAdpt extends RecyclerView.Adapter<MenuAdpt.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_square_menu, null));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, final int position) {
            if (position == 0) {
                holder.imgMenuPp.setImageResource(R.drawable.img_menu_original_normal_pp);
                // Only item 0 keeps a tag: "0" means the original photo is shown, and "1" means
                // the square crop.
                holder.imgMenuPp.setTag("0");
            } else if (position == 1) {
                holder.imgMenuPp.setImageResource(R.drawable.img_menu_frame_normal_pp);
            } else if (position == 2) {
                holder.imgMenuPp.setImageResource(R.drawable.img_menu_bg_normal_pp);
            } else if (position == 3) {
                holder.imgMenuPp.setImageResource(R.drawable.img_menu_bg_color_pp);
            } else if (position == 4) {
                holder.imgMenuPp.setImageResource(R.drawable.img_menu_blur_normal_pp);
            } else if (position == 5) {
                holder.imgMenuPp.setImageResource(R.drawable.img_menu_casade_normal_pp);
            } else if (position == 6) {
                holder.imgMenuPp.setImageResource(R.drawable.img_menu_overlay_normal_pp);
            } else if (position == 7) {
                holder.imgMenuPp.setImageResource(R.drawable.img_menu_sticker_normal_pp);
            } else if (position == 8) {
                holder.imgMenuPp.setImageResource(R.drawable.img_menu_text_normal_pp);
            }

            holder.llMainPp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every menu tap first strips the sticker handles and text focus, so a tool
                    // never opens with a selection still active.
                    stickerViewPp.removeIconsAndBorder();
                    disableAllFocus();
                    if (position == 0) {
                        // The foreground transform is reset before the bitmap and its size change,
                        // so a view that was zoomed earlier does not keep an old offset.
                        frontImageSizeScaleInvalidate();
                        int margin = 0;
                        // The original photo gets an 80 px margin and the crop gets 0. For
                        // example, with a 1080 px square frame this gives 920x920 for the original
                        // and 1080x1080 for the crop.
                        if (holder.imgMenuPp.getTag().equals("1")) {
                            holder.imgMenuPp.setImageResource(R.drawable.img_menu_original_normal_pp);
                            holder.imgMenuPp.setTag("0");
                            bitmapFront = bitmapMain;
                            margin = 80;
                        } else {
                            holder.imgMenuPp.setImageResource(R.drawable.img_menu_squareeffect_normal_pp);
                            holder.imgMenuPp.setTag("1");
                            bitmapFront = CustomBiCompresPipPhone.scaleCenterCrop(bitmapMain, wid, wid);
                        }

                        if (bitmapFront.getWidth() == bitmapFront.getHeight()) {
                            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(bitmapFront.getWidth() - (margin * 2), bitmapFront.getHeight() - (margin * 2));
                            frameLayoutParams.setMargins(margin, margin, margin, margin);
                            imgFrontPp.setLayoutParams(frameLayoutParams);
                        }
                        // The frame and overlay are applied again to the new bitmapFront.
                        // Otherwise the view would still show the composite built from the
                        // previous bitmap.
                        setFrontImage();
                    } else if (position == 1) {
                        // Items 1, 2 and 6 also hide the toolbar. onBackPressed shows it again
                        // whichever panel was open.
                        toolbarSquarePp.setVisibility(View.GONE);
                        llBottomMenuPp.setVisibility(View.GONE);
                        llFramePp.setVisibility(View.VISIBLE);
                    } else if (position == 2) {
                        toolbarSquarePp.setVisibility(View.GONE);
                        llBottomMenuPp.setVisibility(View.GONE);
                        llBgPp.setVisibility(View.VISIBLE);
                    } else if (position == 3) {
                        llBottomMenuPp.setVisibility(View.GONE);
                        llBgColorPp.setVisibility(View.VISIBLE);
                    } else if (position == 4) {
                        llBottomMenuPp.setVisibility(View.GONE);
                        llBlurPp.setVisibility(View.VISIBLE);
                    } else if (position == 5) {
                        llBottomMenuPp.setVisibility(View.GONE);
                        llCasadePp.setVisibility(View.VISIBLE);
                    } else if (position == 6) {
                        toolbarSquarePp.setVisibility(View.GONE);
                        llBottomMenuPp.setVisibility(View.GONE);
                        llOverlayPp.setVisibility(View.VISIBLE);
                    } else if (position == 7) {
                        llBottomMenuPp.setVisibility(View.GONE);
                        llStickersPp.setVisibility(View.VISIBLE);
                    } else if (position == 8) {
                        addTextSticker();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return 9;
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView imgMenuPp;
            LinearLayout llMainPp;

            public Holder(@NonNull View itemView) {
                super(itemView);

                imgMenuPp = itemView.findViewById(R.id.imgMenuPp);
                llMainPp = itemView.findViewById(R.id.llMainPp);
            }
        }
    }


    /**
     * Lists background images. Tapping one decodes it, stores a tiled 400x400 drawable, clears any
     * colour selection, resets the blur to 1 and rebuilds the cascade.
     */
    private class BgAdpt extends RecyclerView.Adapter<BgAdpt.Holder> {
        /**
         * Display options for the list thumbnails: the launcher icon while loading or for an empty
         * URI, power-of-two downsampling, RGB_565 and a 100 ms delay.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        ImageLoader imageLoader;

        /**
         * Configures the shared ImageLoader instance with a weak memory cache and fade-in default
         * options. The frame, overlay, sticker and colour adapters run the same setup in their
         * constructors.
         */
        BgAdpt() {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(defaultOptions).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pip_frame, null));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, final int position) {
            imageLoader.displayImage(Uri.parse("file://" + arrayListBg.get(position)).toString(), holder.ivFramePp, options);

            holder.cvFrameBorderPp.setRadius(0.0f);
            holder.cvFrameBorderPp2.setRadius(0.0f);
            // The tag can hold an Integer (set here) or a String (set by the colour picker), so it
            // is compared through toString against the position text.
            if (rvBgPp.getTag().toString().equals("" + position)) {
                holder.cvFrameBorderPp.setCardBackgroundColor(mContextPp.getResources().getColor(R.color.pip_frame_border));
            } else {
                holder.cvFrameBorderPp.setCardBackgroundColor(mContextPp.getResources().getColor(R.color.white));
            }

            holder.llMainPp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the item that is already selected does nothing.
                    if (rvBgPp.getTag().toString().equals("" + position)) {

                    } else {
                        rvBgPp.setTag(position);
                        notifyDataSetChanged();
                        // Choosing an image clears the colour selection and refreshes that list,
                        // so at most one of the two pickers shows a highlight.
                        rvBgColorPp.setTag("-1");
                        rvBgColorPp.scrollToPosition(0);
                        bgColorAdpt.notifyDataSetChanged();
                        try {
                            imgBgPp2.setVisibility(View.GONE);
                            imgBgPp3.setVisibility(View.GONE);
                            imgBgPp4.setVisibility(View.GONE);
                            imgBgPp5.setVisibility(View.GONE);

                            // The file is decoded with the screen size as its bound, then scaled
                            // to 400x400 without filtering to match the tile size that setBgImg
                            // uses.
                            Bitmap bitmap = CustomBiCompresPipPhone.decodeFile(new File(arrayListBg.get(position)), wid, hei);
                            bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, false);

                            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                            bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            bitmapDrawableBg = bd;
                            // Setting the bars fires the shared listener when the value changes,
                            // which already runs setBgImg. setCasade then lays out the inset
                            // layers and redraws them.
                            blurLevel = 1;
                            sbBlur.setProgress(blurLevel);
                            sbCasadeBlurPp.setProgress(blurLevel);
                            setCasade();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayListBg.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            LinearLayout llMainPp;
            ImageView ivFramePp;
            CardView cvFrameBorderPp, cvFrameBorderPp2;

            Holder(@NonNull View itemView) {
                super(itemView);

                llMainPp = itemView.findViewById(R.id.llMainPp);
                ivFramePp = itemView.findViewById(R.id.ivPiptinyPp);
                cvFrameBorderPp = itemView.findViewById(R.id.cvPipFrameBorderPp);
                cvFrameBorderPp2 = itemView.findViewById(R.id.cvPipFrameBorderPp2);
            }
        }
    }

    /**
     * Lists solid colour swatches. Tapping one paints bitmapBg in that colour, clears any
     * background-image selection and rebuilds the cascade from the painted bitmap.
     */
    private class BgColorAdpt extends RecyclerView.Adapter<BgColorAdpt.Holder> {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        ImageLoader imageLoader;

        BgColorAdpt() {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(defaultOptions).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pip_frame, null));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, final int position) {
            holder.ivFramePp.setBackgroundColor(Color.parseColor(arrayListBgColor.get(position)));

            // Swatches are 25 by 60 times the value returned by CommonPipPhoto.getDp.
            holder.ivFramePp.getLayoutParams().width = (int) (CommonPipPhoto.getDp(mContextPp) * 25);
            holder.ivFramePp.getLayoutParams().height = (int) (CommonPipPhoto.getDp(mContextPp) * 60);

            holder.cvFrameBorderPp.setRadius(0.0f);
            holder.cvFrameBorderPp2.setRadius(0.0f);
            if (rvBgColorPp.getTag().toString().equals("" + position)) {
                holder.cvFrameBorderPp.setCardBackgroundColor(mContextPp.getResources().getColor(R.color.pip_frame_border));
            } else {
                holder.cvFrameBorderPp.setCardBackgroundColor(mContextPp.getResources().getColor(R.color.white));
            }

            holder.llMainPp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rvBgColorPp.getTag().toString().equals("" + position)) {

                    } else {

                        // The tag is stored as a String of the position. BgAdpt stores an Integer,
                        // and both forms compare the same way through toString.
                        rvBgColorPp.setTag(position + "");
                        rvBgPp.setTag("-1");
                        rvBgPp.scrollToPosition(0);
                        bgAdpt.notifyDataSetChanged();

                        notifyDataSetChanged();
                        // The whole of bitmapBg is overwritten, so the original photo pixels are
                        // gone from it, and later blurs in either setBgImg branch start from the
                        // flat colour.
                        Canvas canvas = new Canvas(bitmapBg);
                        canvas.drawColor(Color.parseColor(arrayListBgColor.get(position)));
                        // Clearing the drawable makes setBgImg take its bitmapBg branch, even if a
                        // background image tag were still set.
                        bitmapDrawableBg = null;
                        setCasade();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayListBgColor.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            LinearLayout llMainPp;
            ImageView ivFramePp;
            CardView cvFrameBorderPp, cvFrameBorderPp2;

            Holder(@NonNull View itemView) {
                super(itemView);

                llMainPp = itemView.findViewById(R.id.llMainPp);
                ivFramePp = itemView.findViewById(R.id.ivPiptinyPp);
                cvFrameBorderPp = itemView.findViewById(R.id.cvPipFrameBorderPp);
                cvFrameBorderPp2 = itemView.findViewById(R.id.cvPipFrameBorderPp2);
            }
        }
    }

    /**
     * Lists frame images. Tapping a new one records its index in the tag and recomposes the
     * foreground through setFrontImage.
     */
    private class FrameAdpt extends RecyclerView.Adapter<FrameAdpt.Holder> {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        ImageLoader imageLoader;

        FrameAdpt() {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(defaultOptions).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pip_frame, null));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, final int position) {
            // A fixed thumbnail drawable is set as the background behind each frame image in the
            // list.
            holder.ivFramePp.setBackgroundResource(R.drawable.img_frame_thumb);
            imageLoader.displayImage(Uri.parse("file://" + arrayListFrame.get(position)).toString(), holder.ivFramePp, options);

            holder.cvFrameBorderPp.setRadius(0.0f);
            holder.cvFrameBorderPp2.setRadius(0.0f);
            // The selected frame's card gets the border colour and every other card gets white.
            // notifyDataSetChanged after a pick rebinds every card, so only one stays highlighted.
            if (rvFramePp.getTag().toString().equals("" + position)) {
                holder.cvFrameBorderPp.setCardBackgroundColor(mContextPp.getResources().getColor(R.color.pip_frame_border));
            } else {
                holder.cvFrameBorderPp.setCardBackgroundColor(mContextPp.getResources().getColor(R.color.white));
            }

            holder.llMainPp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rvFramePp.getTag().toString().equals("" + position)) {

                    } else {
                        rvFramePp.setTag(position);
                        notifyDataSetChanged();

                        setFrontImage();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayListFrame.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            LinearLayout llMainPp;
            ImageView ivFramePp;
            CardView cvFrameBorderPp, cvFrameBorderPp2;

            Holder(@NonNull View itemView) {
                super(itemView);

                llMainPp = itemView.findViewById(R.id.llMainPp);
                ivFramePp = itemView.findViewById(R.id.ivPiptinyPp);
                cvFrameBorderPp = itemView.findViewById(R.id.cvPipFrameBorderPp);
                cvFrameBorderPp2 = itemView.findViewById(R.id.cvPipFrameBorderPp2);
            }
        }
    }

    /**
     * Lists overlay images. Picking one records its index, sets the opacity bar to 100, and
     * recomposes the foreground.
     */
    private class OverlayAdpt extends RecyclerView.Adapter<OverlayAdpt.Holder> {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        ImageLoader imageLoader;

        OverlayAdpt() {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(defaultOptions).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_overlay_pip_photo, null));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, final int position) {
            imageLoader.displayImage(Uri.parse("file://" + arrayListOverlay.get(position)).toString(), holder.ivFramePp, options);

            holder.cvFrameBorderPp.setRadius(0.0f);
            holder.cvFrameBorderPp2.setRadius(0.0f);
            if (rvOverlayPp.getTag().toString().equals("" + position)) {
                holder.cvFrameBorderPp.setCardBackgroundColor(mContextPp.getResources().getColor(R.color.pip_frame_border));
                // The opacity bar is made visible only when the selected item is bound, so it
                // stays hidden until an overlay has been picked.
                llOverlayOpacityPp.setVisibility(View.VISIBLE);
            } else {
                holder.cvFrameBorderPp.setCardBackgroundColor(mContextPp.getResources().getColor(R.color.white));
            }

            holder.llMainPp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rvOverlayPp.getTag().toString().equals("" + position)) {
                    } else {
                        rvOverlayPp.setTag(position);
                        notifyDataSetChanged();

                        // The opacity starts at 100 for each new overlay. If that changes the
                        // bar's value, the listener also starts a recomposition, because the tag
                        // was already set above.
                        sbOverlayOpacityPp.setProgress(100);
                        setFrontImage();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayListOverlay.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            LinearLayout llMainPp;
            ImageView ivFramePp;
            CardView cvFrameBorderPp, cvFrameBorderPp2;

            Holder(@NonNull View itemView) {
                super(itemView);

                llMainPp = itemView.findViewById(R.id.llMainPp);
                ivFramePp = itemView.findViewById(R.id.ivPiptinyPp);
                cvFrameBorderPp = itemView.findViewById(R.id.cvPipFrameBorderPp);
                cvFrameBorderPp2 = itemView.findViewById(R.id.cvPipFrameBorderPp2);
            }
        }
    }

    /**
     * Lists image stickers. Each tap adds a new sticker, so tapping the same item twice adds two.
     */
    private class StickersAdpt extends RecyclerView.Adapter<StickersAdpt.Holder> {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        ImageLoader imageLoader;

        StickersAdpt() {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(defaultOptions).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pip_frame, null));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, final int position) {
            // Thumbnails are forced to a 60 by 60 getDp-scaled square and stretched with FIT_XY,
            // whatever the sticker's proportions.
            holder.ivPiptinyPp.getLayoutParams().width = (int) (CommonPipPhoto.getDp(mContextPp) * 60);
            holder.ivPiptinyPp.getLayoutParams().height = (int) (CommonPipPhoto.getDp(mContextPp) * 60);
            holder.ivPiptinyPp.setAdjustViewBounds(true);
            holder.ivPiptinyPp.setScaleType(ImageView.ScaleType.FIT_XY);

            imageLoader.displayImage(Uri.parse("file://" + arrayListSticker.get(position)).toString(), holder.ivPiptinyPp, options);

            holder.llMainPp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Stickers are decoded with a 150x150 bound, then added with their border
                        // and all three handles visible so they can be moved at once.
                        Bitmap bitmap = CustomBiCompresPipPhone.decodeFile(new File(arrayListSticker.get(position)), 150, 150);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                        stickerViewPp.addSticker(new DrawableSticker(bitmapDrawable));
                        stickerViewPp.showborder();
                        stickerViewPp.setIcons(Arrays.asList(deleteIcon, zoomIcon, stickerRotateIcon));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayListSticker.size();
        }

        private class Holder extends RecyclerView.ViewHolder {
            ImageView ivPiptinyPp;
            LinearLayout llMainPp;

            public Holder(@NonNull View itemView) {
                super(itemView);

                llMainPp = itemView.findViewById(R.id.llMainPp);
                ivPiptinyPp = itemView.findViewById(R.id.ivPiptinyPp);
            }
        }
    }

    /**
     * Shows the toolbar and menu again, then closes only the first open panel in a fixed order:
     * background, colour, blur, cascade, frame, overlay, stickers, tutorial, text input. If none
     * is open, it asks before leaving without saving.
     */
    @Override
    public void onBackPressed() {
        toolbarSquarePp.setVisibility(View.VISIBLE);
        llBottomMenuPp.setVisibility(View.VISIBLE);

        if (llBgPp.getVisibility() == View.VISIBLE) {
            llBgPp.setVisibility(View.GONE);
        } else if (llBgColorPp.getVisibility() == View.VISIBLE) {
            llBgColorPp.setVisibility(View.GONE);
        } else if (llBlurPp.getVisibility() == View.VISIBLE) {
            llBlurPp.setVisibility(View.GONE);
        } else if (llCasadePp.getVisibility() == View.VISIBLE) {
            llCasadePp.setVisibility(View.GONE);
        } else if (llFramePp.getVisibility() == View.VISIBLE) {
            llFramePp.setVisibility(View.GONE);
        } else if (llOverlayPp.getVisibility() == View.VISIBLE) {
            llOverlayPp.setVisibility(View.GONE);
        } else if (llStickersPp.getVisibility() == View.VISIBLE) {
            llStickersPp.setVisibility(View.GONE);
        } else if (llTextStickerTutorial.getVisibility() == View.VISIBLE) {
            // The tutorial is closed through its own click handler, which hides it, so both ways
            // of closing it take the same path.
            llTextStickerTutorial.callOnClick();
        } else if (llAddText.getVisibility() == View.VISIBLE) {
            llAddText.setVisibility(View.GONE);
        } else {
            // Choosing "Yes" closes the editor without saving, and choosing "No" just dismisses
            // the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContextPp);
            builder.setMessage("Do you want to exit the editing screen without saving image?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton("No", null);
            builder.show();
        }
    }
}
