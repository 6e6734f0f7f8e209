/*
 * Runs the PIP editor end to end under Robolectric on a 600 x 400 photo whose left half is red and
 * right half blue, with the bundled assets extracted and AsyncTasks run inline before each test.
 * Tests reach the editor only through its views: clicks on the bottom-menu buttons, touch events
 * sent to the editor frame, and gallery results fed back through the activity's shadow. Outcomes
 * are judged from pixels drawn off-screen, view bounds, adapter counts, saved files, toasts and
 * dialogs. The photo window's place comes from the frame table, scaled from a 710-pixel design
 * square to the editor's side, and the helpers at the end build these drawings, touches and
 * checks.
 */
package cah.pht.pipphotoframemaker.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cah.pht.pipphotoframemaker.R;
import cah.pht.pipphotoframemaker.TestSupport;
import cah.pht.pipphotoframemaker.bean.CustomPipBeanPipPhoto;
import cah.pht.pipphotoframemaker.custom_image_view.CustomPanZoomViewPipPhoto;
import cah.pht.pipphotoframemaker.dimens.CustomFrameDimPipPhoto;
import cah.pht.pipphotoframemaker.other.CommonPipPhoto;
import cah.pht.pipphotoframemaker.sticker.DrawableSticker;
import cah.pht.pipphotoframemaker.sticker.StickerView;
import cah.pht.pipphotoframemaker.sticker.textsticker.AutoResizeTextView;
import cah.pht.pipphotoframemaker.sticker.textsticker.EditTextSticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PIP editor, opened on a red|blue photo as the main screen leaves it. */
@RunWith(RobolectricTestRunner.class)
public class PipPhotoActivityTest {
    /**
     * Rebuilt by the test that deletes assets, so helpers always act on the current editor.
     */
    private PipPhotoActivity activity;
    /**
     * The square frame that the drawing helpers capture and whose direct children are scanned for
     * text stickers.
     */
    private FrameLayout editor;

    @Before
    public void openEditor() throws Exception {
        // Inline before the editor is built, so its loading tasks finish during setup and the
        // first idle.
        TestSupport.inlineAsyncTasks();
        TestSupport.extractAssets();
        // Set as the main screen sets it after a pick; the editor loads its photo from this Uri.
        CommonPipPhoto.seluri = TestSupport.writePhoto(RuntimeEnvironment.getApplication(), "p.png", 600, 400);
        // True so the first text sticker shows the tutorial once, as the text test expects.
        CommonPipPhoto.isFirstTime = true;
        activity = Robolectric.buildActivity(PipPhotoActivity.class).setup().get();
        idle();
        editor = activity.findViewById(R.id.flEditorPp);
    }

    @Test
    public void photoShowsInFrameWindowPansAndFramesSwitch() {
        int side = editor.getWidth();
        // The editor is laid out as a square, and that side is the scale for the frame table.
        assertEquals(side, editor.getHeight());
        View mask = activity.findViewById(R.id.ivMaskImagePp);
        // Frame 0 is the one selected when the editor opens.
        assertWindow(mask, 0, side);
        // Red|blue photo inside the window, frame art outside it.
        Bitmap shot = draw(editor);
        int cy = mask.getTop() + mask.getHeight() / 2;
        // Sampled 10 pixels inside each side edge of the window at its middle row.
        assertEquals(Color.RED, shot.getPixel(mask.getLeft() + 10, cy));
        assertEquals(Color.BLUE, shot.getPixel(mask.getRight() - 10, cy));
        // Ten pixels left of the window lies frame art, which is neither photo colour.
        int frameColour = shot.getPixel(mask.getLeft() - 10, cy);
        assertNotEquals(Color.RED, frameColour);
        assertNotEquals(Color.BLUE, frameColour);
        // The first blue column in that row marks the photo's red|blue border before the drag.
        int border = firstColumnOf(shot, Color.BLUE, cy);

        // Dragging the photo to the right moves the red|blue border with the finger.
        drag(editor, side / 2f, cy, side / 2f + 30, cy);
        Bitmap panned = draw(editor);
        // The border follows a 30-pixel drag, within 2 pixels to allow for rounding when the photo
        // is drawn scaled.
        assertEquals(border + 30, firstColumnOf(panned, Color.BLUE, cy), 2);

        // The frame strip lists every thumbnail; another one switches mask and frame art.
        activity.findViewById(R.id.imgPipPp).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llPipFramePp).getVisibility());
        RecyclerView strip = activity.findViewById(R.id.rvPipFramePp);
        // The strip has one item per file in the thumbnail folder, 39 in the bundled assets.
        assertEquals(39, strip.getAdapter().getItemCount());
        assertEquals(39, new File(CommonPipPhoto.BASE_PATH, "myappframepipthumb").list().length);
        // Child 1 is the second frame, so the window must move to frame 1's offset and size.
        strip.getChildAt(1).performClick();
        idle();
        assertWindow(mask, 1, side);
        assertFalse(draw(editor).sameAs(panned));

        // Laid out again at twice its size, the photo is fitted anew and still covers the window.
        CustomPanZoomViewPipPhoto photo = (CustomPanZoomViewPipPhoto) mask;
        // Laid out at double size without a new photo; drawing it runs the refit, and the cropped
        // bitmap must not be wider than the source.
        photo.layout(0, 0, 2 * mask.getWidth(), 2 * mask.getHeight());
        draw(photo);
        assertTrue(photo.getCroppedBitmap().getWidth() <= photo.getImageBitmap().getWidth());
    }

    @Test
    public void missingFrameAndFontFilesLeaveTheEditorWorking() {
        // Deletes frame 0's mask file and every font before building a second editor, which must
        // still open.
        assertTrue(new File(CommonPipPhoto.BASE_PATH, "myappcampip/campip0/ptrns.png").delete());
        for (File font : new File(CommonPipPhoto.BASE_PATH, "font").listFiles()) assertTrue(font.delete());
        activity = Robolectric.buildActivity(PipPhotoActivity.class).setup().get();
        idle();
        editor = activity.findViewById(R.id.flEditorPp);
        assertFalse(activity.isFinishing());

        EditTextSticker sticker = addText("Hi");
        Typeface typeface = sticker.textViewArt.getTypeface();
        // With no fonts left, the font button leaves the typeface as it was.
        sticker.findViewById(R.id.btnChangeFont).performClick();
        assertEquals(typeface, sticker.textViewArt.getTypeface());
    }

    @Test
    public void blurSliderReblursTheBackground() {
        ImageView back = activity.findViewById(R.id.ivBackImagePp);
        activity.findViewById(R.id.imgBlurPp).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llBlurPp).getVisibility());
        // Fifteen pixels left of the middle, near the red|blue border, the blue channel rises as a
        // stronger blur spreads the right half's blue; the test asks for a rise of more than 20.
        int x = back.getWidth() / 2 - 15, y = back.getHeight() / 2;
        int light = Color.blue(bitmapOf(back).getPixel(x, y));
        ((SeekBar) activity.findViewById(R.id.sbBlurPp)).setProgress(25);
        int strong = Color.blue(bitmapOf(back).getPixel(x, y));
        assertTrue(light + " -> " + strong, strong > light + 20);
    }

    @Test
    public void changeSwapsBackgroundAndInsidePhotoThroughPicker() {
        ImageView back = activity.findViewById(R.id.ivBackImagePp);
        CustomPanZoomViewPipPhoto mask = activity.findViewById(R.id.ivMaskImagePp);
        // A bundled background asset used as the picked file for both choices.
        Uri pattern = Uri.fromFile(new File(CommonPipPhoto.BASE_PATH, "background/bg1.png"));
        int oldBack = bitmapOf(back).getPixel(5, 5);

        Intent pick = choose(R.id.llChangeBgPp);
        // A cancelled pick leaves the background as it was.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(oldBack, bitmapOf(back).getPixel(5, 5));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pattern));
        idle();
        int newBack = bitmapOf(back).getPixel(5, 5);
        assertNotEquals(oldBack, newBack);
        // The new background comes from the pattern, not from the red photo.
        assertNotEquals(Color.RED, newBack);
        ((SeekBar) activity.findViewById(R.id.sbBlurPp)).setProgress(20);
        // Moving the slider reblurs from the new background, not the original photo; its green
        // channel stays above 100.
        assertTrue(Color.green(bitmapOf(back).getPixel(5, 5)) > 100);

        Bitmap photo = mask.getImageBitmap();
        pick = choose(R.id.llChangeForegroundPp);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pattern));
        idle();
        // The inside photo is replaced by a new bitmap, and the window no longer shows red or
        // blue.
        assertNotEquals(photo, mask.getImageBitmap());
        int c = draw(editor).getPixel(mask.getLeft() + 10, mask.getTop() + mask.getHeight() / 2);
        assertNotEquals(Color.RED, c);
        assertNotEquals(Color.BLUE, c);
        // The new inside photo stays when the frame changes.
        Bitmap inside = mask.getImageBitmap();
        activity.findViewById(R.id.imgPipPp).performClick();
        idle();
        ((RecyclerView) activity.findViewById(R.id.rvPipFramePp)).getChildAt(1).performClick();
        idle();
        // Changing frames keeps the same inside bitmap instead of reloading the first photo.
        assertEquals(inside, mask.getImageBitmap());
        // Closes the frame panel before the next choice.
        activity.onBackPressed();

        // A picked file that is gone leaves the inside photo and says so.
        photo = mask.getImageBitmap();
        pick = choose(R.id.llChangeForegroundPp);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "gone.png"))));
        idle();
        assertEquals(photo, mask.getImageBitmap());
        assertEquals("Please select another image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesOnePanelAtATimeThenAsksBeforeLeaving() {
        // Each pair is a bottom-menu button and the panel it opens.
        int[][] panels = {{R.id.imgPipPp, R.id.llPipFramePp}, {R.id.imgChangePp, R.id.llChange},
                {R.id.imgTextPp, R.id.llAddText}, {R.id.imgBlurPp, R.id.llBlurPp},
                {R.id.imgDecorationPp, R.id.llStickersPp}};
        // The dialog shown while loading must stay the latest, proving that backing out of a panel
        // does not open the exit dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int[] p : panels) {
            activity.findViewById(p[0]).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(p[1]).getVisibility());
            activity.onBackPressed();
            assertEquals(View.GONE, activity.findViewById(p[1]).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llBottomMenuPp).getVisibility());
            assertEquals(loading, ShadowDialog.getLatestDialog());
        }
        activity.findViewById(R.id.imgBackPp).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit the editing screen without saving image?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative answer dismisses the dialog and keeps the editor open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The back key leads to the same exit question, and its positive answer finishes the
        // editor.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addTextRefusesEmptyInputAndAddsRedStickerWithTutorialOnce() {
        EditText input = activity.findViewById(R.id.edtData);
        activity.findViewById(R.id.imgTextPp).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAddText).getVisibility());
        // Adding with empty input sets an error, keeps the panel open and adds no sticker.
        activity.findViewById(R.id.imgAddPp).performClick();
        assertEquals("Please enter text", input.getError().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAddText).getVisibility());
        assertEquals(0, textStickers().size());

        // A padded text view takes text before it is measured.
        AutoResizeTextView padded = new AutoResizeTextView(activity);
        // Built and given text with no measure pass, showing that setting text before layout does
        // not throw.
        padded.setPadding(10, 10, 10, 10);
        padded.setText("Hi PIP");
        EditTextSticker sticker = addText("Hi PIP");
        assertEquals("Hi PIP", sticker.textViewArt.getText().toString());
        // New text stickers start in the red colour resource.
        assertEquals(activity.getResources().getColor(R.color.red), sticker.textViewArt.getCurrentTextColor());
        // The laid-out text fits inside the view's height minus its top and bottom padding.
        assertTrue(sticker.textViewArt.getLayout().getHeight() <= sticker.textViewArt.getHeight()
                - sticker.textViewArt.getCompoundPaddingTop() - sticker.textViewArt.getCompoundPaddingBottom());
        assertEquals(View.GONE, activity.findViewById(R.id.llAddText).getVisibility());
        View tutorial = activity.findViewById(R.id.llTextStickerTutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // The first added text clears isFirstTime, so the tutorial shows only once.
        assertFalse(CommonPipPhoto.isFirstTime);
        activity.onBackPressed();
        assertEquals(View.GONE, tutorial.getVisibility());

        addText("Again");
        assertEquals(2, textStickers().size());
        // A second sticker does not bring the tutorial back.
        assertEquals(View.GONE, tutorial.getVisibility());
    }

    @Test
    public void textStickerButtonsChangeFontColourTextPlaceAndDelete() {
        EditTextSticker sticker = addText("Hello");
        // Tapping the tutorial dismisses it so it does not cover the sticker's buttons.
        activity.findViewById(R.id.llTextStickerTutorial).performClick();
        String[] fonts = new File(CommonPipPhoto.BASE_PATH, "font").list();
        // The assets hold two fonts, so the font button cycles between them.
        assertEquals(2, fonts.length);
        float[] widths = new float[3];
        for (int i = 0; i < 3; i++) {
            // Typefaces loaded from files cannot be compared directly, so each is recognised by
            // the width it gives a fixed string.
            sticker.findViewById(R.id.btnChangeFont).performClick();
            widths[i] = width(sticker.textViewArt.getTypeface());
        }
        float first = width(Typeface.createFromFile(new File(CommonPipPhoto.BASE_PATH, "font/" + fonts[0])));
        float second = width(Typeface.createFromFile(new File(CommonPipPhoto.BASE_PATH, "font/" + fonts[1])));
        assertNotEquals(first, second, 0.5f);
        // The first click shows fonts[1], the second fonts[0] and the third fonts[1] again.
        assertEquals(second, widths[0], 0.01f);
        assertEquals(first, widths[1], 0.01f);
        assertEquals(second, widths[2], 0.01f);

        View colour = sticker.findViewById(R.id.btnChangeFontColor);
        colour.performClick();
        assertEquals(activity.getResources().getColor(R.color.pink), sticker.textViewArt.getCurrentTextColor());
        // One click gives pink; after 18 clicks in all the colour is white.
        for (int i = 0; i < 17; i++) colour.performClick();
        assertEquals(activity.getResources().getColor(R.color.white), sticker.textViewArt.getCurrentTextColor());

        EditText input = activity.findViewById(R.id.edtData);
        sticker.findViewById(R.id.btnEdit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAddText).getVisibility());
        assertEquals("Hello", input.getText().toString());
        // Input of only spaces is refused like empty input, and the sticker keeps Hello.
        input.setText("   ");
        activity.findViewById(R.id.imgAddPp).performClick();
        assertEquals("Please enter text", input.getError().toString());
        assertEquals("Hello", sticker.textViewArt.getText().toString());
        input.setText("Bye");
        activity.findViewById(R.id.imgAddPp).performClick();
        assertEquals("Bye", sticker.textViewArt.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.llAddText).getVisibility());

        // A drag on the text moves the sticker by the finger's way.
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) sticker.getLayoutParams();
        int left = at.leftMargin, top = at.topMargin;
        // A drag from (160, 150) to (190, 170) moves 30 right and 20 down, and the margins move by
        // the same amounts; it relies on the sticker covering (160, 150).
        drag(editor, 160, 150, 190, 170);
        assertEquals(left + 30, at.leftMargin);
        assertEquals(top + 20, at.topMargin);

        // The close button removes the sticker from the editor.
        sticker.findViewById(R.id.close).performClick();
        assertEquals(0, textStickers().size());
    }

    @Test
    public void stickerThumbnailAddsSelectedStickerThatMovesZoomsRotatesAndDeletes() {
        StickerView stickers = activity.findViewById(R.id.stickerViewPp);
        Bitmap plain = draw(editor);
        activity.findViewById(R.id.imgDecorationPp).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llStickersPp).getVisibility());
        RecyclerView strip = activity.findViewById(R.id.rvStickersPp);
        // The bundled assets give three sticker thumbnails.
        assertEquals(3, strip.getAdapter().getItemCount());
        strip.getChildAt(0).performClick();
        assertTrue(stickers.getCurrentSticker() instanceof DrawableSticker);
        float[] c = stickers.getCurrentSticker().getMappedCorners();
        float size = c[2] - c[0];
        // A new sticker is centred horizontally in the editor.
        assertEquals(editor.getWidth() / 2f, (c[0] + c[2]) / 2, 0.5f);
        Bitmap selected = draw(editor);

        // A tap on the frame elsewhere hides border and icons but keeps the sticker.
        tap(editor, 10, 10);
        Bitmap unselected = draw(editor);
        assertFalse(unselected.sameAs(selected));
        assertFalse(unselected.sameAs(plain));

        drag(editor, 160, 160, 180, 170);
        PointF centre = stickers.getCurrentSticker().getMappedCenterPoint();
        assertEquals(180, centre.x, 0.5f);
        // The centre moved by the drag's (20, 10), so it was at (160, 160) before.
        assertEquals(170, centre.y, 0.5f);

        // Zoom icon (bottom right): the corner moves out to 1.5 times its distance from the centre.
        c = stickers.getCurrentSticker().getMappedCorners();
        // In getMappedCorners, indices 6 and 7 are the bottom-right corner; a corner 40 pixels
        // right of the centre is dragged to 60 pixels.
        drag(editor, c[6], c[7], 180 + (c[6] - 180) * 1.5f, 170 + (c[7] - 170) * 1.5f);
        c = stickers.getCurrentSticker().getMappedCorners();
        // The top edge, from c[0] to c[2], grows to 1.5 times its first length, within 1 pixel.
        assertEquals(size * 1.5f, c[2] - c[0], 1f);

        // Rotate icon (top right): a quarter turn of the finger about the centre turns the sticker.
        float rx = c[2] - 180, ry = c[3] - 170;
        // Turns the finger's offset (rx, ry) into (-ry, rx), a quarter turn about the centre at
        // (180, 170).
        drag(editor, c[2], c[3], 180 - ry, 170 + rx);
        c = stickers.getCurrentSticker().getMappedCorners();
        assertEquals(180 + rx, c[0], 1f);
        // For this square sticker, the quarter turn brings the top-left corner to where the
        // top-right corner was.
        assertEquals(170 + ry, c[1], 1f);

        // Delete icon (top left) removes it.
        tap(editor, c[0], c[1]);
        assertNull(stickers.getCurrentSticker());
        // With the sticker gone, the editor draws exactly as before any sticker was added.
        assertTrue(draw(editor).sameAs(plain));
    }

    @Test
    public void doneSavesEditorSquareAndOpensPreview() {
        File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        activity.findViewById(R.id.imgDonePp).performClick();
        idle();
        File[] saved = dir.listFiles();
        // Exactly one file is saved, named IMG- followed by digits and .png.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("IMG-\\d+\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(editor.getWidth(), png.getWidth());
        assertEquals(editor.getHeight(), png.getHeight());
        // The saved picture matches a fresh drawing of the editor pixel for pixel.
        assertTrue(png.sameAs(draw(editor)));
        // The saved path is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        View mask = activity.findViewById(R.id.ivMaskImagePp);
        int cy = mask.getTop() + mask.getHeight() / 2;
        assertEquals(Color.RED, png.getPixel(mask.getLeft() + 10, cy));
        assertEquals(Color.BLUE, png.getPixel(mask.getRight() - 10, cy));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview opens on the saved file's path, and the editor finishes.
        assertEquals(saved[0].getPath(), preview.getStringExtra("imagePath"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSaveSaysTryAgainAndStays() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        // A plain file where the save folder should be makes the save fail.
        assertTrue(dir.createNewFile());
        activity.findViewById(R.id.imgDonePp).performClick();
        idle();
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
        // On failure the editor shows a toast, starts nothing and stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    // ---- helpers ----

    private EditTextSticker addText(String text) {
        // Opens the text panel, enters the text and adds it; idling runs any posted layout.
        activity.findViewById(R.id.imgTextPp).performClick();
        ((EditText) activity.findViewById(R.id.edtData)).setText(text);
        activity.findViewById(R.id.imgAddPp).performClick();
        idle();
        List<EditTextSticker> all = textStickers();
        // Returns the last text sticker among the editor's children, which is the one just added.
        return all.get(all.size() - 1);
    }

    /**
     * Scans only the editor's direct children, so text stickers nested deeper are not counted.
     */
    private List<EditTextSticker> textStickers() {
        List<EditTextSticker> all = new ArrayList<>();
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof EditTextSticker) all.add((EditTextSticker) editor.getChildAt(i));
        }
        return all;
    }

    /**
     * At a 100-pixel size, the width of one fixed string tells the two fonts apart.
     */
    private static float width(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(100);
        return paint.measureText("Hello World");
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // A down and an up at the same point with no move between them.
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Change and one of its choices; returns the gallery pick it starts. */
    private Intent choose(int choice) {
        // Opens the Change panel, picks a choice, checks that the panel closes, and returns the
        // image pick it started.
        activity.findViewById(R.id.imgChangePp).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llChange).getVisibility());
        activity.findViewById(choice).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.llChange).getVisibility());
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        return pick;
    }

    /** The mask view sits at frame i's offset with its mask's size, scaled from 710 to the editor side. */
    private void assertWindow(View mask, int i, int side) {
        // Frame i's offset comes from the frame table and its size from its mask image; with a 710
        // side they are unchanged, while with a 355 side an offset of 100 becomes 50, truncated by
        // integer division.
        CustomPipBeanPipPhoto at = CustomFrameDimPipPhoto.pipframelist.get(i);
        Bitmap m = BitmapFactory.decodeFile(CommonPipPhoto.BASE_PATH + "/myappcampip/campip" + i + "/ptrns.png");
        assertEquals(side * at.frx / 710, mask.getLeft());
        assertEquals(side * at.fry / 710, mask.getTop());
        assertEquals(side * m.getWidth() / 710, mask.getWidth());
        assertEquals(side * m.getHeight() / 710, mask.getHeight());
    }

    private static int firstColumnOf(Bitmap b, int colour, int y) {
        for (int x = 0; x < b.getWidth(); x++) {
            // Returns the first column whose pixel exactly equals the colour, or -1 when the row
            // holds none.
            if (b.getPixel(x, y) == colour) return x;
        }
        return -1;
    }

    private static Bitmap bitmapOf(ImageView v) {
        // Assumes the view holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    private static Bitmap draw(View v) {
        // Drawn at the view's own laid-out size, so pixel coordinates match the view's
        // coordinates.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys pressed.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        // Moves through the midpoint before the end, so move handling sees two steps instead of
        // one jump.
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }
}
