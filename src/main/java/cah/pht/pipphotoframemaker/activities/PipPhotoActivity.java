/*
 * Builds a picture-in-picture photo editor screen. The chosen photo is shown inside a frame-shaped
 * mask view over a blurred, center-cropped copy of itself, with a frame overlay image, drawable
 * stickers and editable text stickers on top. setData decodes the photo from CommonPipPhoto.seluri
 * in the background and then calls pipMaskingImage, which loads the selected frame's overlay, mask
 * and offsets from files under CommonPipPhoto.BASE_PATH and scales them from a 710-pixel frame
 * space to the screen-width square editor. Bottom-menu buttons open panels (frame strip, sticker
 * strip, blur slider, change-photo chooser, text entry), and onBackPressed closes them in a fixed
 * order before asking whether to leave. Shared fields carry state between steps: bitmapBg is what
 * every blur redraws, pipFrameSelectedPp picks the frame files, and arrayListTextStickerSelected
 * holds each text sticker's colour and font index. saveImage snapshots the editor, writes a PNG
 * and hands its path to PreviewActivity.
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
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cah.pht.pipphotoframemaker.R;
import cah.pht.pipphotoframemaker.bean.CustomFrameBeanPipPhoto;
import cah.pht.pipphotoframemaker.bean.CustomPipBeanPipPhoto;
import cah.pht.pipphotoframemaker.custom_image_view.CustomPanZoomViewPipPhoto;
import cah.pht.pipphotoframemaker.dimens.CustomFrameDimPipPhoto;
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
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Every menu button and panel close button uses this activity as its click listener, so onClick
 * tells them apart by view id.
 */
public class PipPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContextPp;
    private Toolbar toolbarPp;
    private ImageView imgBackPp;
    private ImageView imgDonePp;
    private LinearLayout llBottomMenuPp;
    private ImageView imgPipPp;
    private ImageView imgChangePp;
    private ImageView imgTextPp;
    private ImageView imgDecorationPp;
    private FrameLayout flEditorPp;
    private ImageView ivBackImagePp;
    private CustomPanZoomViewPipPhoto ivMaskImagePp;
    private ImageView ivMobyImagePp;
    private RecyclerView rvPipFramePp;
    private RecyclerView rvStickersPp;
    private ImageView imgPipFrameClosePp;
    private ImageView imgStickersClosePp;
    private ImageView imgBlurPp;
    private LinearLayout llBlurPp;
    private ImageView imgBlurClosePp;
    private LinearLayout llPipFramePp;
    private ArrayList<String> arrayListSticker;
    private ArrayList<CustomFrameBeanPipPhoto> arrayListPipFrame;
    private StickersAdpt stickerAdpt;
    private PipFrameAdpt pipFrameAdpt;
    private StickerView stickerViewPp;
    private LinearLayout llStickersPp;
    private SeekBar sbBlurPp;
    /**
     * Filled from the default display in initView. Only the width is used afterwards, because the
     * height is overwritten to make the editor square.
     */
    DisplayMetrics metricsobjPp;
    /**
     * wid is the screen width in pixels, and hei is then set equal to it. flscrwid and flscrhei
     * are the editor's side lengths, so both end up at the screen width. The background crop,
     * overlay scaling and mask placement all read these.
     */
    int hei, wid, flscrhei, flscrwid;
    /**
     * Photo Uri copied from CommonPipPhoto.seluri when setData runs.
     */
    Uri seluri;
    Uri imguri;
    /**
     * bitmapFront is the sharp photo placed in the mask view. bitmapMask is the current frame's
     * ptrns.png scaled to the editor, and bitmapFrame is its pimg.png overlay stretched to the
     * editor square.
     */
    Bitmap bitmapFront, bitmapMask, bitmapFrame;
    /**
     * Source image for every Gaussian blur of the background. It starts as a crop of bitmapFront
     * and is replaced when the user picks a new background.
     */
    Bitmap bitmapBg;
    /**
     * Offset record (frx, fry) of the selected frame in 710-pixel frame space, taken from
     * CustomFrameDimPipPhoto.pipframelist.
     */
    CustomPipBeanPipPhoto customPip;
    /**
     * Current blur radius. It starts at 12, and the slider maps its position straight onto it,
     * except that 0 becomes 1.
     */
    int blurLevel;
    private RelativeLayout llAddText;
    ArrayList<String> arrayListFont;
    ArrayList<Integer> colorArrayList;
    /**
     * One map per text sticker, holding "color" as an index into colorArrayList and "font" as an
     * index into arrayListFont. A sticker's view id equals its position in this list.
     */
    ArrayList<HashMap<String, Integer>> arrayListTextStickerSelected;
    private LinearLayout llChange;
    /**
     * Request codes that onActivityResult uses to decide which picked image goes where.
     */
    private int REQUEST_CODE_SELECT_STICKER = 105;
    private int REQUEST_CODE_CHANGE_FOREGROUND = 102;
    private int REQUEST_CODE_BACKGROUND = 101;

    /**
     * Width and height of the space in which the frame assets and the frx/fry offsets are
     * expressed. Pixel values are divided by these to map onto the editor.
     */
    private int pipImgW = 710, pipImgH = 710;
    /**
     * Index of the frame in use. It selects both the campip<n> folder read by pipMaskingImage and
     * the highlighted thumbnail in PipFrameAdpt.
     */
    private int pipFrameSelectedPp = 0;
    private LinearLayout llTextStickerTutorial;
    /**
     * Handles shown around the selected sticker. They are built once in setTextSticker and
     * reinstalled on the sticker view whenever the border is shown again.
     */
    BitmapStickerIcon deleteIcon;
    BitmapStickerIcon stickerRotateIcon;
    BitmapStickerIcon zoomIcon;
    InterstitialAd cahInterstitialAd;
    /**
     * Layout parameters that size and place the mask view inside flEditorPp. They are rebuilt each
     * time a frame is applied.
     */
    FrameLayout.LayoutParams maskLayoutParams;
    private AdView cahAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_photo);
        // Initialises the mobile ads SDK with the app id string resource, before the interstitial
        // and banner requests below.
        MobileAds.initialize(this, getString(R.string.app_id));
        cahInterstitialAd = new InterstitialAd(this);
        cahInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        // The first interstitial is requested at startup so one may be ready when saveImage
        // finishes. The listener requests another after each close.
        cahInterstitialAd.loadAd(new AdRequest.Builder().build());
        cahInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                cahInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // The banner is loaded once with a plain request and is not reloaded by this class.
        cahAdView = findViewById(R.id.adView);
        AdRequest mAdRequest = new AdRequest.Builder().build();
        cahAdView.loadAd(mAdRequest);

        // Installs an empty VM policy, replacing any VM-level StrictMode detections set earlier in
        // the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The screen stays on while editing; the flag is cleared again in onStop and onDestroy,
        // and set again in onStart when the editor comes back.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Builds the whole editor. initView ends by starting setData, so the photo appears only
        // after its background task finishes.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        // The keep-screen-on flag is cleared before the activity stops, so a backgrounded editor
        // does not keep the display awake.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Asks for a garbage collection as the screen is torn down, since its fields hold several
        // full-width bitmaps.
        System.gc();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    private void initView() {
        mContextPp = PipPhotoActivity.this;

        // Sets the Calligraphy default font for views inflated through the wrapped context that
        // attachBaseContext installs.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.font_raleway_medium)).setFontAttrId(R.attr.fontPath).build());
        // The starting blur radius. The slider is set to the same value below so the two agree
        // before the user moves it.
        blurLevel = 12;

        toolbarPp = findViewById(R.id.toolbarPp);

        imgBackPp = findViewById(R.id.imgBackPp);
        imgDonePp = findViewById(R.id.imgDonePp);

        llBottomMenuPp = findViewById(R.id.llBottomMenuPp);
        imgPipPp = findViewById(R.id.imgPipPp);
        imgChangePp = findViewById(R.id.imgChangePp);
        llChange = findViewById(R.id.llChange);
        llAddText = findViewById(R.id.llAddText);
        llTextStickerTutorial = findViewById(R.id.llTextStickerTutorial);
        stickerViewPp = findViewById(R.id.stickerViewPp);
        imgTextPp = findViewById(R.id.imgTextPp);
        imgDecorationPp = findViewById(R.id.imgDecorationPp);

        flEditorPp = findViewById(R.id.flEditorPp);
        ivBackImagePp = findViewById(R.id.ivBackImagePp);
        ivMaskImagePp = findViewById(R.id.ivMaskImagePp);
        ivMobyImagePp = findViewById(R.id.ivMobyImagePp);
        llPipFramePp = findViewById(R.id.llPipFramePp);
        rvPipFramePp = findViewById(R.id.rvPipFramePp);
        llStickersPp = findViewById(R.id.llStickersPp);
        rvStickersPp = findViewById(R.id.rvStickersPp);
        imgPipFrameClosePp = findViewById(R.id.imgPipFrameClosePp);
        imgStickersClosePp = findViewById(R.id.imgStickersClosePp);
        imgBlurPp = findViewById(R.id.imgBlurPp);
        llBlurPp = findViewById(R.id.llBlurPp);
        imgBlurClosePp = findViewById(R.id.imgBlurClosePp);
        sbBlurPp = findViewById(R.id.sbBlurPp);

        sbBlurPp.setProgress(blurLevel);
        // Tints both the slider track and its thumb white with SRC_IN, which keeps the drawables'
        // shapes but replaces their colour.
        sbBlurPp.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        sbBlurPp.getThumb().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        sbBlurPp.setOnSeekBarChangeListener(onSeekBarChangeListener());

        imgBackPp.setOnClickListener(this);
        imgDonePp.setOnClickListener(this);
        imgPipPp.setOnClickListener(this);
        imgChangePp.setOnClickListener(this);
        imgTextPp.setOnClickListener(this);
        imgDecorationPp.setOnClickListener(this);
        llTextStickerTutorial.setOnClickListener(this);
        imgPipFrameClosePp.setOnClickListener(this);
        imgStickersClosePp.setOnClickListener(this);
        imgBlurClosePp.setOnClickListener(this);
        imgBlurPp.setOnClickListener(this);

        // Both strips are filled from files on disk and get their adapters before the editor is
        // sized. Their contents do not depend on the screen metrics.
        getPipFrame();
        getStickers();
        metricsobjPp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metricsobjPp);
        hei = metricsobjPp.heightPixels;
        wid = metricsobjPp.widthPixels;
        // Makes the editor square, using the screen width as the side. For example, a 1080×2220
        // screen gives a 1080×1080 editor.
        hei = wid;
        // Frame assets and offsets are laid out for a 710×710 canvas. For a 1080-pixel editor,
        // every asset pixel therefore maps to 1080/710 ≈ 1.52 screen pixels.
        pipImgW = 710;
        pipImgH = 710;
        flscrwid = wid;
        flscrhei = hei;
        // Sizes flEditorPp as a square of the screen width. saveImage snapshots this view, so this
        // is also the size of the saved image.
        flEditorPp.setLayoutParams(new LinearLayout.LayoutParams(flscrwid, flscrwid));
        // Order matters here. The sticker icons, colours and fonts must exist before any text
        // sticker is made, and setData comes last because its tasks read wid, flscrwid and
        // flscrhei set just above.
        setTextSticker();
        setData();


    }

    private void setTextSticker() {
        // The sticker layer gets a white background, and stickers are kept inside its bounds by
        // setConstrained(true).
        stickerViewPp.setBackgroundColor(Color.WHITE);
        stickerViewPp.setLocked(false);
        stickerViewPp.setConstrained(true);
        arrayListTextStickerSelected = new ArrayList<>();
        colorArrayList = new ArrayList<>();
        // The palette order drives text colours. New text stickers start at index 5 (the red
        // entry), and each colour tap moves to the next index. The list holds 23 colours and wraps
        // from the last back to 0.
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
        // Every file in BASE_PATH/font is taken without any extension check. The resulting
        // absolute paths are later passed to Typeface.createFromFile, and their order is whatever
        // File.list returns.
        File pathf = new File(CommonPipPhoto.BASE_PATH + "/font");
        if (pathf.exists()) {
            String[] list = pathf.list();
            for (String aList : list) {
                arrayListFont.add(new File(pathf.getPath() + "/" + aList).getAbsolutePath());
            }
        }

        float density = mContextPp.getResources().getDisplayMetrics().density;
        // The icons are 30 dp: with density 2.75 they are 82 px; with density 3.0 they are 90 px.
        int margin = (int) (density * 30);
        // Each handle bitmap is rescaled to a margin×margin square, so all three handles share the
        // same on-screen size.
        Bitmap bitmapDelete = ((BitmapDrawable) ContextCompat.getDrawable(mContextPp,
                R.drawable.ic_sticker_close)).getBitmap();
        Drawable drawableDelete = new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(bitmapDelete, margin, margin, true));

        deleteIcon = new BitmapStickerIcon(drawableDelete, 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());


        Bitmap bitmapRotate = ((BitmapDrawable) ContextCompat.getDrawable(mContextPp,
                R.drawable.img_sticker_rotate)).getBitmap();
        Drawable drawableRotate = new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(bitmapRotate, margin, margin, true));

        stickerRotateIcon = new BitmapStickerIcon(drawableRotate, 1);
        stickerRotateIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {

            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {
                // Dragging the rotate handle rotates the current sticker on every move event,
                // following the finger.
                stickerViewPp.rotateSticker(event);
            }

            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                // On release, the operation listener is told that a zoom finished, the same notice
                // a resize handle would give. This class's listener does nothing for it.
                if (stickerView.getOnStickerOperationListener() != null) {
                    stickerView
                            .getOnStickerOperationListener()
                            .onStickerZoomFinished(stickerView.getCurrentSticker());
                }
            }
        });


        Bitmap bitmapZoom = ((BitmapDrawable) ContextCompat.getDrawable(mContextPp,
                R.drawable.ic_sticker_resize)).getBitmap();
        Drawable drawableZoom = new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(bitmapZoom, margin, margin, true));

        zoomIcon = new BitmapStickerIcon(drawableZoom, 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        // Sticker events go to the listener built below. The frame overlay gets a touch listener
        // so tapping outside the stickers deselects them.
        stickerViewPp.setOnStickerOperationListener(onStickerOperationListener());
        ivMobyImagePp.setOnTouchListener(onTouchListener());

        // Installs the three handles in the same order that onStickerTouchedDown and the sticker
        // strip use.
        final List<BitmapStickerIcon> icons = new ArrayList<>();
        icons.add(deleteIcon);
        icons.add(zoomIcon);
        icons.add(stickerRotateIcon);

        stickerViewPp.setIcons(icons);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the default font path set in initView is
        // applied when this screen's views are inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Touch listener for the frame overlay image that clears sticker handles and text focus on
     * touch down.
     */
    private View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the first touch of a gesture clears the selection, so moves and releases
                // cost nothing.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onTouchUpSticker();
                    disableAllFocus();
                }
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        };
    }

    /**
     * Removes the sticker border and handles and hides the soft keyboard if a view has focus. It
     * then makes sure the sticker layer accepts touches again.
     */
    private void onTouchUpSticker() {
        stickerViewPp.removeIconsAndBorder();
        View view = ((Activity) mContextPp).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            //noinspection ConstantConditions
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        stickerViewPp.setLocked(false);
    }

    private StickerView.OnStickerOperationListener onStickerOperationListener() {
        return new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                // A newly added TextSticker is passed to replace, which acts on the current
                // sticker, and the view is redrawn. Other sticker types are left as added.
                if (sticker instanceof TextSticker) {
                    stickerViewPp.replace(sticker);
                    stickerViewPp.invalidate();
                }
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // Tapping a sticker ends any text sticker editing, so only one kind of item is
                // active at a time.
                disableAllFocus();
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            // On touch down, the border and the three handles are shown again, after
            // removeIconsAndBorder has taken them away elsewhere in this class.
            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                disableAllFocus();
                stickerViewPp.showborder();
                List<BitmapStickerIcon> icons = new ArrayList<>();

                icons.add(deleteIcon);
                icons.add(zoomIcon);
                icons.add(stickerRotateIcon);
                stickerViewPp.setIcons(icons);
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }
        };
    }

    /**
     * Decodes the starting photo off the UI thread behind a progress dialog that cannot be
     * cancelled. It then builds the background and applies the first frame.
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
                // Each load starts from the first frame, whose files are campip0.
                pipFrameSelectedPp = 0;
                // CommonPipPhoto.seluri carries the photo chosen before this screen opened. If it
                // is null, or decoding throws, bitmapFront stays null and onPostExecute closes the
                // screen with a message.
                if (CommonPipPhoto.seluri != null) {
                    seluri = CommonPipPhoto.seluri;
                    try {
                        InputStream imageStream = getContentResolver().openInputStream(seluri);
                        // Any failure here is logged, leaving bitmapFront null, which closes the
                        // screen in onPostExecute.
                        bitmapFront = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        // The decoded photo is rotated by CommonPipPhoto.rotateImageIfRequired and
                        // then resized to the screen width, so all later crops work from a
                        // width-sized image.
                        bitmapFront = CommonPipPhoto.rotateImageIfRequired(PipPhotoActivity.this, bitmapFront, seluri);
                        bitmapFront = CommonPipPhoto.getResizedBitmap(bitmapFront, wid);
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
                if (bitmapFront != null) {
                    // Replaces the photo with an ARGB_8888 copy created as mutable (second
                    // argument true), which is the bitmap the mask view receives.
                    bitmapFront = bitmapFront.copy(Bitmap.Config.ARGB_8888, true);
                    // The background must exist before pipMaskingImage, whose onPostExecute blurs
                    // bitmapBg into the back image view. It is a crop of the same photo, sized to
                    // the editor square.
                    bitmapBg = CustomBiCompresPipPhone.scaleCenterCrop(bitmapFront, flscrhei, flscrwid);
                    pipMaskingImage();
                } else {
                    Toast.makeText(mContextPp, "Please select another image", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }

            }
        }.execute();


    }


    private void getPipFrame() {
        // Collects frame thumbnails whose names end in "jpg" or "png". The check is case-sensitive
        // and does not look for a dot.
        arrayListPipFrame = new ArrayList<>();
        String path = CommonPipPhoto.BASE_PATH + "/myappframepipthumb";
        File pathf = new File(path);
        if (pathf.exists()) {
            String[] list = pathf.list();
            // Strip position i opens campip<i>, so the thumbnails are listed in name order.
            Arrays.sort(list);
            for (String aList : list) {
                File file = new File(pathf.getPath() + "/" + aList);
                if (file.getName().endsWith("jpg") || file.getName().endsWith("png"))
                    arrayListPipFrame.add(new CustomFrameBeanPipPhoto(file.getPath(), true));
            }
        }

        // The frame strip scrolls horizontally. Its adapter highlights the thumbnail at
        // pipFrameSelectedPp.
        pipFrameAdpt = new PipFrameAdpt();
        rvPipFramePp.setLayoutManager(new LinearLayoutManager(PipPhotoActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rvPipFramePp.setAdapter(pipFrameAdpt);
    }

    private void getStickers() {
        // Sticker files are listed in File.list order without sorting. Each entry's position is
        // what its click handler uses to read the path.
        arrayListSticker = new ArrayList<>();
        File pathp = new File(CommonPipPhoto.BASE_PATH + "/sticker");
        if (pathp.exists()) {
            String[] list = pathp.list();
            for (String aList : list) {
                File file = new File(pathp.getPath() + "/" + aList);
                if (file.getName().endsWith("jpg") || file.getName().endsWith("png"))
                    arrayListSticker.add(file.getPath());
            }
        }
        stickerAdpt = new StickersAdpt();
        rvStickersPp.setLayoutManager(new LinearLayoutManager(PipPhotoActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rvStickersPp.setAdapter(stickerAdpt);
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The listener is only attached to sbBlurPp, but the check keeps other sliders out
                // if it is ever shared.
                if (seekBar == sbBlurPp) {
                    // A slider position of 0 is mapped to radius 1, so the radius passed to the
                    // blur is never 0. Every change re-blurs bitmapBg from scratch rather than
                    // blurring the previous result again.
                    blurLevel = progress == 0 ? 1 : progress;
                    GaussianBlur.with(mContextPp)
                            .size(300)
                            .radius(blurLevel)
                            .put(bitmapBg, ivBackImagePp);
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

    @Override
    public void onClick(View view) {
        // Every button except the tutorial overlay first ends text editing and hides sticker
        // handles. Opening a panel or saving therefore starts from a clean selection, and the
        // saved image carries no handles.
        if (view.getId() != llTextStickerTutorial.getId()) {
            disableAllFocus();
            stickerViewPp.removeIconsAndBorder();

        }
        // The three panel close buttons share the back behaviour, so whichever panel is open is
        // closed by onBackPressed's ordered checks.
        if (view.getId() == imgBackPp.getId()) {
            onBackPressed();
        } else if (view.getId() == imgDonePp.getId()) {
            saveImage();
        } else if (view.getId() == imgPipFrameClosePp.getId() || view.getId() == imgBlurClosePp.getId() || view.getId() == imgStickersClosePp.getId()) {
            onBackPressed();
        } else if (view.getId() == imgPipPp.getId()) {
            // The frame panel replaces both the toolbar and the bottom menu, and the strip scrolls
            // to the current frame so its highlight is in view.
            llPipFramePp.setVisibility(View.VISIBLE);
            llBottomMenuPp.setVisibility(View.GONE);
            toolbarPp.setVisibility(View.GONE);
            pipFrameAdpt.notifyDataSetChanged();
            rvPipFramePp.scrollToPosition(pipFrameSelectedPp);
        } else if (view.getId() == imgChangePp.getId()) {
            changePhotoPp();
        } else if (view.getId() == imgTextPp.getId()) {
            addTextSticker();
        } else if (view.getId() == imgDecorationPp.getId()) {
            // The sticker panel hides only the bottom menu, leaves the toolbar visible and starts
            // the strip from its first entry.
            llStickersPp.setVisibility(View.VISIBLE);
            llBottomMenuPp.setVisibility(View.GONE);
            stickerAdpt.notifyDataSetChanged();
            rvStickersPp.scrollToPosition(0);
        } else if (view.getId() == llTextStickerTutorial.getId()) {
            llTextStickerTutorial.setVisibility(View.GONE);
        } else if (view.getId() == imgBlurPp.getId()) {
            // The blur button toggles. A second press while the slider is showing goes through
            // onBackPressed, which hides the slider and restores the menu.
            if (llBlurPp.getVisibility() == View.VISIBLE) {
                onBackPressed();
            } else {
                llBottomMenuPp.setVisibility(View.GONE);
                llBlurPp.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Opens the shared text panel in "add" mode. On a valid entry it creates a new EditTextSticker
     * inside flEditorPp and records its colour and font indexes.
     */
    private void addTextSticker() {


        // The text panel's views are shared with editTextSticker. Title and button images and all
        // three click listeners are set again on each open, so the most recent caller decides what
        // the buttons do.
        ImageView imgClosePp = findViewById(R.id.imgCloseAddTextPp);
        final EditText edtData = findViewById(R.id.edtData);
        ImageView imgClearPp = findViewById(R.id.imgClearPp);
        final ImageView imgAddPp = findViewById(R.id.imgAddPp);
        final ImageView imgTitlePp = findViewById(R.id.imgTitlePp);
        imgTitlePp.setImageResource(R.drawable.img_addtext_pp);
        imgAddPp.setImageResource(R.drawable.img_add_btn);

        // Clears any error and leftover text from an earlier add or edit before the panel is
        // shown.
        edtData.setError(null);
        edtData.setText("");


        edtData.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open for the text field without waiting for a tap.
        imm.toggleSoftInputFromWindow(edtData.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == imgClearPp.getId()) {
                    edtData.setText("");
                } else if (view.getId() == imgAddPp.getId()) {
                    // TextUtils.isEmpty refuses only an empty field, so text made only of spaces
                    // is accepted here.
                    if (TextUtils.isEmpty(edtData.getText())) {
                        edtData.setError("Please enter text");
                        edtData.requestFocus();
                    } else {
                        // CommonPipPhoto.isFirstTime is cleared on the first added text sticker.
                        // The tutorial overlay therefore shows once while that flag stays false.
                        if (CommonPipPhoto.isFirstTime) {
                            CommonPipPhoto.isFirstTime = false;
                            llTextStickerTutorial.setVisibility(View.VISIBLE);
                        }

                        // The new sticker's id is the current list size, so it indexes its own
                        // colour and font entry. For example, with two stickers already present,
                        // the third gets id 2 and its map lands at position 2.
                        EditTextSticker editTextSticker = new EditTextSticker(mContextPp, onButtonClickListner());
                        editTextSticker.setstring(edtData.getText().toString());
                        // New text starts in colour index 5, and the map below records 5 so the
                        // first colour tap moves to index 6.
                        editTextSticker.setColorText(colorArrayList.get(5));
                        editTextSticker.setId(arrayListTextStickerSelected.size());
                        flEditorPp.addView(editTextSticker);
                        // Font index 0 is recorded without setting a typeface here. The first font
                        // tap therefore moves to index 1, or stays at 0 when only one font exists.
                        HashMap<String, Integer> hashMapColorAndFont = new HashMap<>();
                        hashMapColorAndFont.put("color", 5);
                        hashMapColorAndFont.put("font", 0);
                        edtData.setText("");
                        arrayListTextStickerSelected.add(hashMapColorAndFont);

                        View view1 = ((Activity) mContextPp).getCurrentFocus();
                        if (view1 != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            //noinspection ConstantConditions
                            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                        }
                        llAddText.setVisibility(View.GONE);
                    }
                } else if (view.getId() == imgClosePp.getId()) {
                    View view1 = ((Activity) mContextPp).getCurrentFocus();
                    if (view1 != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        //noinspection ConstantConditions
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                    llAddText.setVisibility(View.GONE);
                }

            }
        };
        imgClosePp.setOnClickListener(onClickListener);
        imgClearPp.setOnClickListener(onClickListener);
        imgAddPp.setOnClickListener(onClickListener);
        llAddText.setVisibility(View.VISIBLE);

    }


    /**
     * Reuses the add-text panel to change an existing sticker's text. The title and button images
     * are swapped to their edit versions, and the field is prefilled with the sticker's current
     * text.
     */
    private void editTextSticker(final EditTextSticker editTextSticker) {
        ImageView imgClosePp = findViewById(R.id.imgCloseAddTextPp);
        final EditText edtData = findViewById(R.id.edtData);
        final ImageView imgTitlePp = findViewById(R.id.imgTitlePp);
        ImageView imgClearPp = findViewById(R.id.imgClearPp);
        final ImageView imgEditPp = findViewById(R.id.imgAddPp);

        imgTitlePp.setImageResource(R.drawable.img_edittext_pp);
        imgEditPp.setImageResource(R.drawable.img_edit_btn);
        edtData.setError(null);
        // The field starts with the sticker's current text and the cursor at its end, ready to
        // append.
        edtData.setText(editTextSticker.textViewArt.getText().toString());
        edtData.setSelection(editTextSticker.textViewArt.getText().toString().length());

        edtData.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(edtData.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == imgClearPp.getId()) {
                    edtData.setText("");
                } else if (view.getId() == imgEditPp.getId()) {
                    // Here text made only of spaces is refused, unlike the add path. The text
                    // actually stored is the untrimmed field content.
                    if (edtData.getText().toString().trim
                            ().equals("")) {
                        edtData.setError("Please enter text");
                        edtData.requestFocus();
                    } else {
                        // Only the text changes. The sticker's colour and font entries in
                        // arrayListTextStickerSelected stay as they were.
                        editTextSticker.setstring(edtData.getText().toString());
                        edtData.setText("");

                        View view1 = ((Activity) mContextPp).getCurrentFocus();
                        if (view1 != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            //noinspection ConstantConditions
                            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                        }
                        llAddText.setVisibility(View.GONE);
                    }
                } else if (view.getId() == imgClosePp.getId()) {
                    View view1 = ((Activity) mContextPp).getCurrentFocus();
                    if (view1 != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        //noinspection ConstantConditions
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                    llAddText.setVisibility(View.GONE);
                }

            }
        };
        imgClosePp.setOnClickListener(onClickListener);
        imgClearPp.setOnClickListener(onClickListener);
        imgEditPp.setOnClickListener(onClickListener);
        llAddText.setVisibility(View.VISIBLE);
    }


    /**
     * Callbacks raised by EditTextSticker buttons. Font and colour changes advance that sticker's
     * stored index and apply the new value.
     */
    private EditTextSticker.OnButtonClickListner onButtonClickListner() {
        return new EditTextSticker.OnButtonClickListner() {
            @Override
            public void onClickFontChangeSticker(EditTextSticker editTextSticker) {
                // With no font files there is nothing to cycle through.
                if (arrayListFont.isEmpty()) return;
                // The sticker's id is its position in arrayListTextStickerSelected, so this
                // fetches its own colour and font map.
                HashMap<String, Integer> hashMapColorAndFont = arrayListTextStickerSelected.get(editTextSticker.getId());
                int fontSelected;
                // Advances the font index and wraps at the end. With three font files, taps go
                // 0→1→2→0.
                if ((arrayListFont.size() - 1) == hashMapColorAndFont.get("font")) {
                    fontSelected = 0;
                    hashMapColorAndFont.put("font", fontSelected);
                } else {
                    fontSelected = hashMapColorAndFont.get("font") + 1;
                    hashMapColorAndFont.put("font", fontSelected);
                }
                // The typeface is loaded from the file path on every tap rather than kept from an
                // earlier load.
                editTextSticker.setTypeface(Typeface.createFromFile(arrayListFont.get(hashMapColorAndFont.get("font"))));
                arrayListTextStickerSelected.set(editTextSticker.getId(), hashMapColorAndFont);
            }

            @Override
            public void onClickChangeFontColorSticker(EditTextSticker editTextSticker) {
                HashMap<String, Integer> hashMapColorAndFont = arrayListTextStickerSelected.get(editTextSticker.getId());
                int indexSelected;
                // Advances through the 23 palette colours and wraps to 0 after the last. A sticker
                // starting at 5 goes 6, 7, … 22, then 0.
                if ((colorArrayList.size() - 1) == hashMapColorAndFont.get("color")) {
                    indexSelected = 0;
                    hashMapColorAndFont.put("color", indexSelected);
                } else {
                    indexSelected = hashMapColorAndFont.get("color") + 1;
                    hashMapColorAndFont.put("color", indexSelected);
                }
                editTextSticker.setTextColor(colorArrayList.get(hashMapColorAndFont.get("color")));
                arrayListTextStickerSelected.set(editTextSticker.getId(), hashMapColorAndFont);
            }


            @Override
            public void onTouch() {
                // Touching a text sticker ends editing on all text stickers and removes the
                // drawable-sticker handles.
                disableAllFocus();
                stickerViewPp.removeIconsAndBorder();

            }

            @Override
            public void onClickEditText(EditTextSticker editTextSticker) {
                // Double-tap editing opens the shared text panel bound to this sticker.
                editTextSticker(editTextSticker);
            }
        };
    }

    /**
     * Walks every EditTextSticker child of the editor, ends its editing state, refills empty ones
     * with a placeholder and hides the keyboard.
     */
    private void disableAllFocus() {
        for (int i = 0, l = flEditorPp.getChildCount(); i < l; i++) {

            if (flEditorPp.getChildAt(i) instanceof EditTextSticker) {
                // The child is looked up again by its id through the activity before disableAll is
                // called on it.
                EditTextSticker editTextSticker = findViewById(flEditorPp.getChildAt(i).getId());
                editTextSticker.disableAll();

                // A sticker left empty gets the placeholder text so it stays visible and can be
                // double-tapped again.
                if (editTextSticker.textViewArt.getText().toString().isEmpty()) {
                    editTextSticker.setstring("Double Tap To Enter Text");
                }

                View view = ((Activity) mContextPp).getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //noinspection ConstantConditions
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Saves the composed editor as a PNG in the background behind a progress dialog. On success it
     * opens PreviewActivity with the file path.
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
                // The snapshot is taken in onPreExecute, which runs on the UI thread, because it
                // reads the view's drawing cache. Only file writing happens in the background.
                selectedImage = getFrameBitmap();
            }

            @Override
            protected File doInBackground(Void... voids) {
                // The folder is named after the app and sits at the root of external storage.
                // mkdir creates only that one level.
                File filef = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + getString(R.string.app_name));
                if (!filef.exists())
                    filef.mkdir();
                // File names use the current time in milliseconds, e.g. IMG-<millis>.png, so
                // separate saves get separate files.
                String imgnamef = "IMG-" + System.currentTimeMillis() + ".png";
                File imagef = new File(filef, imgnamef);
                try {

                    imagef.createNewFile();
                    imguri = Uri.parse("file://" + imagef.getPath());
                    FileOutputStream outf = new FileOutputStream(imagef);
                    // PNG is lossless, and Bitmap.compress ignores the quality value for it, so 50
                    // does not reduce quality.
                    selectedImage.compress(Bitmap.CompressFormat.PNG, 50, outf);
                    outf.flush();
                    outf.close();

                    // Asks the media scanner to index the new file so galleries can list it. No
                    // completion callback is given.
                    MediaScannerConnection.scanFile(mContextPp,
                            new String[]{imagef.getAbsolutePath()},
                            new String[]{"image/png"},
                            null);
                    return imagef;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                // Success is judged only by whether a file came back. An IOException during
                // writing yields null and a retry message.
                progressDialog.dismiss();
                if (file != null) {

                    // The saved path goes to PreviewActivity under the "imagePath" extra, and this
                    // editor finishes. Any loaded interstitial is shown after that.
                    Intent intent = new Intent(mContextPp, PreviewActivity.class);
                    intent.putExtra("imagePath", file.getPath());
                    startActivity(intent);
                    finish();
                    if (cahInterstitialAd.isLoaded())
                        cahInterstitialAd.show();
                    else
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                } else
                    Toast.makeText(mContextPp, "Try again", Toast.LENGTH_SHORT).show();


            }
        }.execute();

    }

    /**
     * Renders flEditorPp into a new bitmap. This is the image written by saveImage.
     */
    public Bitmap getFrameBitmap() {
        // The sticker border is hidden first so it does not appear in the snapshot.
        stickerViewPp.hideborder();
        flEditorPp.postInvalidate();
        flEditorPp.setDrawingCacheEnabled(true);
        flEditorPp.buildDrawingCache();
        // The bitmap is created from the cache before the cache is destroyed, so the returned
        // image stays valid afterwards.
        Bitmap snapshot = Bitmap.createBitmap(flEditorPp.getDrawingCache());
        flEditorPp.destroyDrawingCache();
        return snapshot;
    }

    /**
     * Shows the change-photo chooser and wires its three buttons. Picked images come back through
     * onActivityResult under the matching request code.
     */
    private void changePhotoPp() {
        ImageView imgClosePp = findViewById(R.id.imgClosePp);
        final LinearLayout llChangeBgPp = findViewById(R.id.llChangeBgPp);
        final LinearLayout llChangeForegroundPp = findViewById(R.id.llChangeForegroundPp);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any button hides the chooser first. Close does nothing more, and the other two
                // launch an image picker.
                llChange.setVisibility(View.GONE);

                if (view.getId() == imgClosePp.getId()) {
                } else if (view.getId() == llChangeBgPp.getId()) {
                    // Each picker asks for any image type. The request code decides whether the
                    // result replaces the background or the foreground photo.
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                    pickPhoto.setType("image/*");
                    startActivityForResult(pickPhoto, REQUEST_CODE_BACKGROUND);
                } else if (view.getId() == llChangeForegroundPp.getId()) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                    pickPhoto.setType("image/*");
                    startActivityForResult(pickPhoto, REQUEST_CODE_CHANGE_FOREGROUND);
                }

            }
        };
        imgClosePp.setOnClickListener(onClickListener);
        llChangeBgPp.setOnClickListener(onClickListener);
        llChangeForegroundPp.setOnClickListener(onClickListener);
        llChange.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the frame at pipFrameSelectedPp. It loads the overlay and mask from
     * BASE_PATH/myappcampip/campip<n>, then sizes and places the mask view and shows the photo in
     * it.
     */
    @SuppressLint("StaticFieldLeak")
    private void pipMaskingImage() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // pimg.png is the frame overlay. It is stretched to exactly the editor square
                    // without filtering.
                    bitmapFrame = BitmapFactory.decodeFile(CommonPipPhoto.BASE_PATH + "/myappcampip/campip" + pipFrameSelectedPp + "/pimg.png");
                    bitmapFrame = Bitmap.createScaledBitmap(bitmapFrame, flscrwid, flscrhei, false);


                    CustomFrameDimPipPhoto customFrameDim = new CustomFrameDimPipPhoto();
                    // A new CustomFrameDimPipPhoto is created for each frame change, and the
                    // offsets are read from its pipframelist at the same index as the folder.
                    customPip = customFrameDim.pipframelist.get(pipFrameSelectedPp);

                    bitmapMask = BitmapFactory.decodeFile(CommonPipPhoto.BASE_PATH + "/myappcampip/campip" + pipFrameSelectedPp + "/ptrns.png");
                    // The mask keeps its proportion of the 710 canvas. A 355-pixel-wide mask on a
                    // 1080-pixel editor becomes 1080*355/710 = 540 pixels wide, with integer
                    // division.
                    bitmapMask = Bitmap.createScaledBitmap(bitmapMask, (flscrwid * bitmapMask.getWidth()) / pipImgW, (flscrhei * bitmapMask.getHeight()) / pipImgH, false);

                    ivMaskImagePp.setMask(bitmapMask);

                } catch (Exception e) {
                    e.printStackTrace();

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The background is blurred before the guard below, so it updates even when the
                // frame's mask or offsets failed to load.
                GaussianBlur.with(mContextPp)
                        .size(300)
                        .radius(blurLevel)
                        .put(bitmapBg, ivBackImagePp);
                // A frame whose mask or offset record failed to load leaves the photo unplaced.
                if (bitmapMask == null || customPip == null) return;

                // The mask view takes exactly the scaled mask's size.
                maskLayoutParams = new FrameLayout.LayoutParams(bitmapMask.getWidth(),
                        bitmapMask.getHeight());

                // Offsets scale like the mask. frx = 100 on a 1080-pixel editor gives 1080*100/710
                // = 152 pixels, truncated from 152.1.
                maskLayoutParams.leftMargin = (flscrwid * customPip.frx) / pipImgW;
                maskLayoutParams.topMargin = (flscrhei * customPip.fry) / pipImgH;
                ivMaskImagePp.setLayoutParams(maskLayoutParams);
                // The current photo is set on the repositioned mask view. A foreground picked
                // earlier in onActivityResult is therefore kept across frame changes.
                ivMaskImagePp.setImageBitmap(bitmapFront);
                ivMaskImagePp.invalidate();
                // The overlay image shows the frame above the photo and also carries the
                // deselecting touch listener.
                ivMobyImagePp.setImageBitmap(bitmapFrame);
            }
        }.execute();


    }

    /**
     * Handles images chosen from the change-photo chooser, plus sticker results that carry an
     * asset path.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled or failed picks are ignored, so the current images stay.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_BACKGROUND) {
                new AsyncTask<Void, Void, Bitmap>() {
                    ProgressDialog progressDialog;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = new ProgressDialog(mContextPp);
                        progressDialog.setMessage("Please wait");
                        progressDialog.show();
                    }

                    @Override
                    protected Bitmap doInBackground(Void... voids) {
                        try {
                            Uri selectedImage = data.getData();
                            InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                            imageStream.close();
                            // Rotation errors are swallowed, and the image is then used as
                            // decoded.
                            try {
                                bitmap = CommonPipPhoto.rotateImageIfRequired(PipPhotoActivity.this, bitmap, selectedImage);
                            } catch (Exception e) {
                            }
                            // The new background is center-cropped to the editor and then scaled
                            // to the screen width. Storing it in bitmapBg means later slider moves
                            // blur this image.
                            bitmapBg = CustomBiCompresPipPhone.scaleCenterCrop(bitmap, flscrhei, flscrwid);
                            // The background is center-cropped to the editor square and then
                            // resized to the screen width.
                            bitmapBg = CommonPipPhoto.getResizedBitmap(bitmapBg, wid);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // If opening or closing the stream throws IOException, bitmapBg keeps its
                        // previous image. That earlier image is what gets blurred again below.
                        return bitmapBg;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        // The new background is blurred at the current slider radius, so the
                        // slider's setting carries over to the new image.
                        if (bitmapBg != null) {
                            GaussianBlur.with(mContextPp)
                                    .size(300)
                                    .radius(blurLevel)
                                    .put(bitmapBg, ivBackImagePp);

                        } else
                            Toast.makeText(mContextPp, "Please select another image", Toast.LENGTH_SHORT).show();

                        progressDialog.dismiss();

                    }
                }.execute();
            } else if (requestCode == REQUEST_CODE_CHANGE_FOREGROUND) {
                new AsyncTask<Void, Void, Bitmap>() {
                    ProgressDialog progressDialog;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = new ProgressDialog(mContextPp);
                        progressDialog.setMessage("Please wait");
                        progressDialog.show();
                    }

                    @Override
                    protected Bitmap doInBackground(Void... voids) {
                        try {
                            Uri selectedImage = data.getData();
                            InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                            imageStream.close();
                            try {
                                bitmap = CommonPipPhoto.rotateImageIfRequired(PipPhotoActivity.this, bitmap, selectedImage);
                            } catch (Exception e) {
                            }
                            // The foreground is resized to the screen width but not cropped. It
                            // then fills the mask view at the current frame's size and position.
                            bitmap = CommonPipPhoto.getResizedBitmap(bitmap, wid);
                            return bitmap;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmapFront) {
                        super.onPostExecute(bitmapFront);
                        if (bitmapFront != null) {
                            // Storing the new photo in the field means later frame changes in
                            // pipMaskingImage show this photo rather than the original.
                            PipPhotoActivity.this.bitmapFront = bitmapFront;
                            ivMaskImagePp.setImageBitmap(PipPhotoActivity.this.bitmapFront);
                        } else
                            Toast.makeText(mContextPp, "Please select another image", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }.execute();
            } else if (requestCode == REQUEST_CODE_SELECT_STICKER) {
                if (data != null) {
                    try {
                        Bitmap bitmap = CommonPipPhoto.getBitmapFromAssets(getAssets(), data.getStringExtra("path").replace("assets://", ""));
                        Drawable drawable = new BitmapDrawable(bitmap);
                        stickerViewPp.addSticker(new DrawableSticker(drawable));
                        stickerViewPp.hideborder();


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes one layer per press in this order: frame panel, change chooser, text panel,
        // blur slider, sticker panel, tutorial overlay. Only when none is open does it ask whether
        // to leave without saving.
        if (llPipFramePp.getVisibility() == View.VISIBLE) {
            llPipFramePp.setVisibility(View.GONE);
            llBottomMenuPp.setVisibility(View.VISIBLE);
            toolbarPp.setVisibility(View.VISIBLE);

        } else if (llChange.getVisibility() == View.VISIBLE)
            llChange.setVisibility(View.GONE);
        else if (llAddText.getVisibility() == View.VISIBLE)
            llAddText.setVisibility(View.GONE);
        else if (llBlurPp.getVisibility() == View.VISIBLE) {
            llBlurPp.setVisibility(View.GONE);
            llBottomMenuPp.setVisibility(View.VISIBLE);

        } else if (llStickersPp.getVisibility() == View.VISIBLE) {
            llStickersPp.setVisibility(View.GONE);
            llBottomMenuPp.setVisibility(View.VISIBLE);
            toolbarPp.setVisibility(View.VISIBLE);
        } else if (llTextStickerTutorial.getVisibility() == View.VISIBLE)
            llTextStickerTutorial.callOnClick();
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContextPp);
            builder.setMessage("Do you want to exit the editing screen without saving image?");
            // Choosing "Yes" finishes without saving. "No" just dismisses the dialog.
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

    /**
     * Horizontal strip of frame thumbnails. Tapping one stores its index in pipFrameSelectedPp,
     * reapplies the frame and moves the highlight.
     */
    private class PipFrameAdpt extends RecyclerView.Adapter<PipFrameAdpt.Holder> {
        DisplayImageOptions options;
        ImageLoader imageLoader;

        PipFrameAdpt() {
            // Per-item display options: thumbnails are decoded in RGB_565 with power-of-two
            // subsampling and cached in memory and on disk. The launcher icon is shown while
            // loading.
            options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.mipmap.ic_launcher)
                    .cacheInMemory(true)
                    .showImageOnLoading(R.mipmap.ic_launcher)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(100).displayer(new SimpleBitmapDisplayer()).build();

            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400)).build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();

            // Initialises the shared ImageLoader singleton with the configuration built above.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }


        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflates item_pip_frame for each thumbnail cell.
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pip_frame, null));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int i) {
            holder.ivPiptinyPp.setAdjustViewBounds(true);
            holder.ivPiptinyPp.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.displayImage(Uri.parse
                    ("file://" + arrayListPipFrame.get(i).flpthPp).toString(), holder.ivPiptinyPp, options);

            // The selected frame's card gets the border colour and all others get white.
            // notifyDataSetChanged after a tap repaints both the old and the new selection.
            if (pipFrameSelectedPp == i) {
                holder.cvPipFrameBorderPp.setCardBackgroundColor(mContextPp.getResources().getColor(R.color.pip_frame_border));
            } else {
                holder.cvPipFrameBorderPp.setCardBackgroundColor(mContextPp.getResources().getColor(R.color.white));
            }

            holder.llMainPp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the frame already in use does nothing, which avoids reloading the
                    // same files.
                    if (pipFrameSelectedPp == i)
                        return;
                    pipFrameSelectedPp = i;
                    pipMaskingImage();
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return arrayListPipFrame.size();
        }

        private class Holder extends RecyclerView.ViewHolder {
            LinearLayout llMainPp;
            ImageView ivPiptinyPp;
            CardView cvPipFrameBorderPp;

            Holder(@NonNull View itemView) {
                super(itemView);
                llMainPp = itemView.findViewById(R.id.llMainPp);
                ivPiptinyPp = itemView.findViewById(R.id.ivPiptinyPp);
                cvPipFrameBorderPp = itemView.findViewById(R.id.cvPipFrameBorderPp);
            }
        }
    }

    /**
     * Horizontal strip of sticker images from BASE_PATH/sticker. Tapping one decodes it and adds
     * it to the sticker layer with its handles showing.
     */
    private class StickersAdpt extends RecyclerView.Adapter<StickersAdpt.Holder> {
        DisplayImageOptions options;
        ImageLoader imageLoader;

        StickersAdpt() {
            options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.mipmap.ic_launcher)
                    .cacheInMemory(true)
                    .showImageOnLoading(R.mipmap.ic_launcher)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(100).displayer(new SimpleBitmapDisplayer()).build();

            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400)).build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }


        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Sticker cells reuse the frame item layout.
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pip_frame, null));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int i) {
            // Sticker thumbnails are forced to 60 dp squares, using CommonPipPhoto.getDp as the
            // scale factor.
            holder.ivPiptinyPp.getLayoutParams().width = (int) (CommonPipPhoto.getDp(mContextPp) * 60);
            holder.ivPiptinyPp.getLayoutParams().height = (int) (CommonPipPhoto.getDp(mContextPp) * 60);
            holder.ivPiptinyPp.setAdjustViewBounds(true);
            holder.ivPiptinyPp.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.displayImage(Uri.parse
                    ("file://" + arrayListSticker.get(i)).toString(), holder.ivPiptinyPp, options);

            // Sticker cards get no selection highlight, since adding a sticker does not select an
            // entry in the strip.
            holder.cvPipFrameBorderPp.setCardBackgroundColor(Color.WHITE);


            holder.llMainPp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The sticker file is decoded through CustomBiCompresPipPhone.decodeFile
                        // with 150 and 150 as arguments. Any decoding failure is only logged, and
                        // no sticker is added.
                        Bitmap myBitmap = CustomBiCompresPipPhone.decodeFile(new File(arrayListSticker.get(i)), 150, 150);
                        Drawable dr = new BitmapDrawable(myBitmap);
                        stickerViewPp.addSticker(new DrawableSticker(dr));
                        stickerViewPp.showborder();
                        List<BitmapStickerIcon> icons = new ArrayList<>();

                        icons.add(deleteIcon);
                        icons.add(zoomIcon);
                        icons.add(stickerRotateIcon);
                        stickerViewPp.setIcons(icons);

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
            LinearLayout llMainPp;
            ImageView ivPiptinyPp;
            CardView cvPipFrameBorderPp;

            Holder(@NonNull View itemView) {
                super(itemView);
                llMainPp = itemView.findViewById(R.id.llMainPp);
                cvPipFrameBorderPp = itemView.findViewById(R.id.cvPipFrameBorderPp);
                ivPiptinyPp = itemView.findViewById(R.id.ivPiptinyPp);
            }
        }
    }
}
