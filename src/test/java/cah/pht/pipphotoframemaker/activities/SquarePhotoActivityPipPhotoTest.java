/*
 * Robolectric tests of the square editor SquarePhotoActivityPipPhoto, which takes its photo from
 * the static CommonPipPhoto.seluri rather than an intent, so each open sets that field before
 * building the activity. Most tests write a 600 x 400 photo whose left side reads red and right
 * side blue, then compare the front, background and cascade layers against wid, the screen width
 * in pixels. tap scrolls a RecyclerView item into view before clicking it, and touch builds
 * single- or multi-pointer MotionEvents from coordinate pairs. As the tests use the square menu,
 * positions 0 to 8 are square toggle, frame, pattern, colour, blur, cascade, overlay, stickers and
 * text.
 */
package cah.pht.pipphotoframemaker.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import cah.pht.pipphotoframemaker.R;
import cah.pht.pipphotoframemaker.TestSupport;
import cah.pht.pipphotoframemaker.other.CommonPipPhoto;
import cah.pht.pipphotoframemaker.sticker.textsticker.EditTextSticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The square editor, its photo layers, touch moves and its nine-item menu. */
@RunWith(RobolectricTestRunner.class)
public class SquarePhotoActivityPipPhotoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The instance under test. Each open or build replaces it, and every view helper reads from
     * whichever instance is current.
     */
    private SquarePhotoActivityPipPhoto activity;
    /**
     * Screen width in pixels, read after setup. It is the side of the editor square and the width
     * the front photo is scaled to.
     */
    private int wid;

    private void open(Uri photo) {
        // Both preparations run before the build, so they are in place when the activity starts
        // up.
        TestSupport.inlineAsyncTasks();
        TestSupport.extractAssets();
        // Static field: it survives between tests, so every open overwrites it before building.
        CommonPipPhoto.seluri = photo;
        activity = Robolectric.buildActivity(SquarePhotoActivityPipPhoto.class).setup().get();
        // Flushes work the activity posted while starting, so the layer bitmaps are present before
        // any test reads them.
        idle();
        wid = activity.getResources().getDisplayMetrics().widthPixels;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Can yield null when the view's BitmapDrawable holds no bitmap, as the pattern check expects
     * of the background.
     */
    private Bitmap bitmapOf(int id) {
        return ((BitmapDrawable) this.<ImageView>view(id).getDrawable()).getBitmap();
    }

    /** Taps the item at position of a list the way a finger does, scrolling it into view first. */
    private void tap(int listId, int position) {
        RecyclerView list = view(listId);
        // findViewHolderForAdapterPosition returns null for items not laid out, so the list is
        // scrolled and idled first. The click then goes to the item's llMainPp child.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.llMainPp).performClick();
        idle();
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds x,y pairs, so count is half its length and pointer i gets id i. An odd trailing
        // value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal. After the coordinates come meta state 0, button
        // state 0, precisions 1, and device, edge flags, source and flags all 0. The event is
        // dispatched so that the view's own touch handling sees it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void showsPhotoOverItsBlurredCropMovesByTouchAndSaves() throws Exception {
        // 600 x 400 gives an aspect of 1.5. At a width of 480, for example, the front bitmap would
        // be 480 x 320.
        open(TestSupport.writePhoto(app, "p.png", 600, 400));

        Bitmap front = bitmapOf(R.id.imgFrontPp);
        assertEquals(wid, front.getWidth());
        assertEquals(Math.round(wid / 1.5f), front.getHeight());
        assertEquals(Color.RED, front.getPixel(5, 5));
        assertEquals(Color.BLUE, front.getPixel(wid - 5, 5));

        // Behind it: the centre crop filling the square, its hard red|blue edge blurred.
        Bitmap bg = bitmapOf(R.id.imgBgPp);
        assertEquals(wid, bg.getWidth());
        assertEquals(wid, bg.getHeight());
        // The square background is the photo's centre crop, so its left edge is still red and its
        // right edge blue.
        assertEquals(Color.RED, bg.getPixel(5, wid / 2));
        assertEquals(Color.BLUE, bg.getPixel(wid - 5, wid / 2));
        // Just left of the centre the crop's red/blue boundary is mixed. Both channels above 0x40
        // show the blur spread across it.
        int edge = bg.getPixel(wid / 2 - 1, wid / 2);
        assertTrue(Color.red(edge) > 0x40 && Color.blue(edge) > 0x40);

        // One finger drags the front photo, two fingers scale and turn it.
        ImageView frontView = view(R.id.imgFrontPp);
        touch(frontView, MotionEvent.ACTION_DOWN, 50, 50);
        touch(frontView, MotionEvent.ACTION_MOVE, 80, 70);
        touch(frontView, MotionEvent.ACTION_UP, 80, 70);
        // A drag from (50,50) to (80,70) moves the view by exactly the finger's offset: 30 across
        // and 20 down.
        assertEquals(30, frontView.getTranslationX(), 0.01);
        assertEquals(20, frontView.getTranslationY(), 0.01);
        touch(frontView, MotionEvent.ACTION_DOWN, 100, 100);
        // The second pointer's index 1 is packed into the action above ACTION_POINTER_INDEX_SHIFT.
        // The fingers start 40 px apart horizontally. Moving the second to (100,180) makes them 80
        // px apart vertically, which means scale 2 and a 90 degree turn.
        touch(frontView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
        touch(frontView, MotionEvent.ACTION_MOVE, 100, 100, 100, 180);
        assertEquals(2, frontView.getScaleX(), 0.01);
        assertEquals(2, frontView.getScaleY(), 0.01);
        assertEquals(90, frontView.getRotation(), 0.01);

        // Done saves the editor square and opens its preview.
        view(R.id.imgDonePp).performClick();
        idle();
        // Done must start PreviewActivity, passing the saved file's path as "imagePath".
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(preview.getStringExtra("imagePath"));
        // The saved image is the whole wid x wid editor square, not just the front photo.
        assertEquals(wid, saved.getWidth());
        assertEquals(wid, saved.getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void squareToggleFrameAndOverlayRedrawTheFrontPhoto() throws Exception {
        open(TestSupport.writePhoto(app, "p.png", 600, 400));
        Bitmap original = bitmapOf(R.id.imgFrontPp);

        // Menu item 0 makes the front photo square at wid x wid. A second tap restores its
        // original size.
        tap(R.id.rvSquareMenuPp, 0);
        Bitmap square = bitmapOf(R.id.imgFrontPp);
        assertEquals(wid, square.getWidth());
        assertEquals(wid, square.getHeight());
        // A two-finger turn of the square photo keeps its centre inside the editor.
        ImageView frontView = view(R.id.imgFrontPp);
        touch(frontView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(frontView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
        // The second finger goes from (140,100) to (100,140). The distance stays 40, so the scale
        // stays 1 while the photo turns 90 degrees.
        touch(frontView, MotionEvent.ACTION_MOVE, 100, 100, 100, 140);
        // The view's centre is mapped through its matrix (translation, scale, rotation), then
        // offset by left and top into parent coordinates. It must land inside the 0..wid square on
        // both axes.
        float[] centre = {frontView.getWidth() / 2f, frontView.getHeight() / 2f};
        frontView.getMatrix().mapPoints(centre);
        assertTrue(centre[0] + frontView.getLeft() > 0 && centre[0] + frontView.getLeft() < wid);
        assertTrue(centre[1] + frontView.getTop() > 0 && centre[1] + frontView.getTop() < wid);
        tap(R.id.rvSquareMenuPp, 0);
        Bitmap back = bitmapOf(R.id.imgFrontPp);
        assertEquals(original.getWidth(), back.getWidth());
        assertEquals(original.getHeight(), back.getHeight());

        // Frame: drawn over the photo's edge, the middle stays the photo.
        tap(R.id.rvSquareMenuPp, 1);
        assertEquals(View.VISIBLE, view(R.id.llFramePp).getVisibility());
        assertEquals(View.GONE, view(R.id.toolbarSquarePp).getVisibility());
        // The frame list offers exactly three frames.
        assertEquals(3, this.<RecyclerView>view(R.id.rvFramePp).getAdapter().getItemCount());
        tap(R.id.rvFramePp, 0);
        Bitmap framed = bitmapOf(R.id.imgFrontPp);
        int h = original.getHeight();
        // At x = 1 the frame covers the photo's edge, while a quarter of the way in the photo
        // still shows pure red.
        assertNotEquals(Color.RED, framed.getPixel(1, h / 2));
        assertEquals(Color.RED, framed.getPixel(wid / 4, h / 2));
        view(R.id.imgFrameCheckPp).performClick();
        assertEquals(View.GONE, view(R.id.llFramePp).getVisibility());

        // Overlay: tints the photo, at full opacity covering it in one colour.
        tap(R.id.rvSquareMenuPp, 6);
        // The opacity row stays hidden until an overlay has been picked.
        assertEquals(View.GONE, view(R.id.llOverlayOpacityPp).getVisibility());
        tap(R.id.rvOverlayPp, 0);
        assertEquals(View.VISIBLE, view(R.id.llOverlayOpacityPp).getVisibility());
        // A partial tint changes both quarters from pure red and blue but leaves them different
        // from each other.
        int left = bitmapOf(R.id.imgFrontPp).getPixel(wid / 4, h / 2);
        int right = bitmapOf(R.id.imgFrontPp).getPixel(3 * wid / 4, h / 2);
        assertNotEquals(Color.RED, left);
        assertNotEquals(Color.BLUE, right);
        assertNotEquals(left, right);
        // At 255, the highest opacity used here, both quarters become one colour. The frame pixel
        // at x = 1 matches the framed bitmap, so the frame stays above the overlay.
        this.<SeekBar>view(R.id.sbOverlayOpacityPp).setProgress(255);
        idle();
        Bitmap covered = bitmapOf(R.id.imgFrontPp);
        assertEquals(covered.getPixel(wid / 4, h / 2), covered.getPixel(3 * wid / 4, h / 2));
        assertNotEquals(framed.getPixel(1, h / 2), covered.getPixel(wid / 4, h / 2));
        assertEquals(framed.getPixel(1, h / 2), covered.getPixel(1, h / 2));
    }

    @Test
    public void blurCascadePatternAndColourChangeTheBackground() throws Exception {
        open(TestSupport.writePhoto(app, "p.png", 600, 400));
        int y = wid / 2;
        // At the starting blur, 12 px left of centre is still pure red.
        int nearEdge = bitmapOf(R.id.imgBgPp).getPixel(wid / 2 - 12, y);
        assertEquals(Color.RED, nearEdge);

        // Blur: a larger radius spreads the edge further; the cascade's blur bar follows.
        tap(R.id.rvSquareMenuPp, 4);
        assertEquals(View.VISIBLE, view(R.id.llBlurPp).getVisibility());
        // Radius 25 pushes blue into that pixel (above 16), and the cascade's own blur bar is set
        // to the same value.
        this.<SeekBar>view(R.id.sbBlur).setProgress(25);
        idle();
        assertTrue(Color.blue(bitmapOf(R.id.imgBgPp).getPixel(wid / 2 - 12, y)) > 16);
        assertEquals(25, this.<SeekBar>view(R.id.sbCasadeBlurPp).getProgress());
        view(R.id.imgBlurCheck).performClick();

        // Cascade: 1-4 inset copies of the background, centred at growing margins.
        tap(R.id.rvSquareMenuPp, 5);
        int[] layers = {R.id.imgBgPp2, R.id.imgBgPp3, R.id.imgBgPp4, R.id.imgBgPp5};
        // Row n lists the expected margins of the first n layers. With 3 layers, for example, they
        // are 40, 80 and 120, each layer wid - 2 x margin wide while its bitmap stays wid wide.
        int[][] margins = {{}, {80}, {60, 120}, {40, 80, 120}, {30, 60, 90, 120}};
        SeekBar count = view(R.id.sbSquareCountPp);
        // Counts 1 to 4 are followed by 0, so both hiding surplus layers and hiding every layer
        // are checked.
        for (int n : new int[]{1, 2, 3, 4, 0}) {
            count.setProgress(n);
            idle();
            for (int i = 0; i < layers.length; i++) {
                ImageView layer = view(layers[i]);
                assertEquals(i < n ? View.VISIBLE : View.GONE, layer.getVisibility());
                if (i < n) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layer.getLayoutParams();
                    assertEquals(margins[n][i], lp.leftMargin);
                    assertEquals(margins[n][i], lp.topMargin);
                    assertEquals(wid - 2 * margins[n][i], lp.width);
                    assertEquals(wid, bitmapOf(layers[i]).getWidth());
                }
            }
        }
        view(R.id.imgCasadeCheckPp).performClick();

        // Pattern: the picked background/ image tiles the square, with the lowest blur.
        tap(R.id.rvSquareMenuPp, 2);
        assertEquals(3, this.<RecyclerView>view(R.id.rvBgPp).getAdapter().getItemCount());
        tap(R.id.rvBgPp, 0);
        ImageView bgView = view(R.id.imgBgPp);
        // Picking a pattern clears the image's bitmap and shows a tiled BitmapDrawable as the view
        // background instead.
        assertNull(bitmapOf(R.id.imgBgPp));
        BitmapDrawable tile = (BitmapDrawable) bgView.getBackground();
        assertEquals(Shader.TileMode.REPEAT, tile.getTileModeX());
        assertEquals(Shader.TileMode.REPEAT, tile.getTileModeY());
        // Picking a pattern sets the blur bar to 1.
        assertEquals(1, this.<SeekBar>view(R.id.sbBlur).getProgress());
        view(R.id.imgBgCheckPp).performClick();

        // Colour: the picked colour fills the square evenly, replacing the pattern.
        tap(R.id.rvSquareMenuPp, 3);
        // The colour list follows the colorcode array, so position 5 is checked against that
        // array's sixth entry.
        String[] colours = activity.getResources().getStringArray(R.array.colorcode);
        tap(R.id.rvBgColorPp, 5);
        int green = Color.parseColor(colours[5]);
        Bitmap coloured = bitmapOf(R.id.imgBgPp);
        // Samples the diagonal every wid / 8 px, allowing 1 per channel for rounding.
        for (int x = 0; x < wid; x += wid / 8) {
            int pixel = coloured.getPixel(x, x);
            assertEquals(Color.red(green), Color.red(pixel), 1);
            assertEquals(Color.green(green), Color.green(pixel), 1);
            assertEquals(Color.blue(green), Color.blue(pixel), 1);
        }
        assertEquals("-1", view(R.id.rvBgPp).getTag().toString());
    }

    /**
     * Returns null both when no dialog exists and when the latest one is dismissed, so it can
     * assert that no prompt is open.
     */
    private Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void panelsCloseOneAtATimeBeforeTheExitQuestion() throws Exception {
        open(TestSupport.writePhoto(app, "p.png", 600, 400));
        // Each row holds a menu position, the panel it opens and the button that closes it.
        int[][] panels = {{1, R.id.llFramePp, R.id.imgFrameCheckPp}, {2, R.id.llBgPp, R.id.imgBgCheckPp},
                {3, R.id.llBgColorPp, R.id.imgBgColorClosePp}, {4, R.id.llBlurPp, R.id.imgBlurCheck},
                {5, R.id.llCasadePp, R.id.imgCasadeCheckPp}, {6, R.id.llOverlayPp, R.id.imgOverlayCheckPp},
                {7, R.id.llStickersPp, R.id.imgStickerClosePp}};
        for (int[] panel : panels) {
            tap(R.id.rvSquareMenuPp, panel[0]);
            assertEquals(View.VISIBLE, view(panel[1]).getVisibility());
            // An open panel replaces the bottom menu. Closing it must bring back the bottom menu
            // and the toolbar.
            assertEquals(View.GONE, view(R.id.llBottomMenuPp).getVisibility());
            view(panel[2]).performClick();
            assertEquals(View.GONE, view(panel[1]).getVisibility());
            assertEquals(View.VISIBLE, view(R.id.llBottomMenuPp).getVisibility());
            assertEquals(View.VISIBLE, view(R.id.toolbarSquarePp).getVisibility());
        }

        tap(R.id.rvSquareMenuPp, 8);
        assertEquals(View.VISIBLE, view(R.id.llAddText).getVisibility());
        // Back first closes an open text panel, without raising the exit question.
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.llAddText).getVisibility());
        tap(R.id.rvSquareMenuPp, 5);
        // The on-screen back button likewise closes the open cascade panel, and no dialog appears.
        view(R.id.imgBackPp).performClick();
        assertEquals(View.GONE, view(R.id.llCasadePp).getVisibility());
        idle();
        assertNull(showingDialog());

        // With no panel open, back asks before leaving: No stays, Yes leaves.
        activity.onBackPressed();
        idle();
        // The exit question only appears once no panel is open. No keeps the editor, and Yes,
        // reached here through the back button, finishes it.
        Dialog ask = showingDialog();
        assertEquals("Do you want to exit the editing screen without saving image?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        view(R.id.imgBackPp).performClick();
        idle();
        ((AlertDialog) showingDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fontButtonWithNoFontFilesKeepsTheTextsFont() throws Exception {
        TestSupport.inlineAsyncTasks();
        TestSupport.extractAssets();
        // Every extracted font file must be deleted. listFiles returns null if the font folder is
        // absent, which would fail here.
        for (File font : new File(CommonPipPhoto.BASE_PATH, "font").listFiles()) assertTrue(font.delete());
        CommonPipPhoto.seluri = TestSupport.writePhoto(app, "p.png", 600, 400);
        activity = Robolectric.buildActivity(SquarePhotoActivityPipPhoto.class).setup().get();
        idle();
        tap(R.id.rvSquareMenuPp, 8);
        this.<EditText>view(R.id.edtData).setText("Hi");
        view(R.id.imgAddPp).performClick();
        idle();
        // The font button's parent is the sticker just added. Its typeface is captured before the
        // click so it can be compared after.
        EditTextSticker sticker = (EditTextSticker) view(R.id.btnChangeFont).getParent();
        Typeface typeface = sticker.textViewArt.getTypeface();
        view(R.id.btnChangeFont).performClick();
        assertEquals(typeface, sticker.textViewArt.getTypeface());
    }

    @Test
    public void turnsExifRotatedPhotoUprightAndRefusesUndecodableOne() throws Exception {
        // A 600 x 400 JPEG whose EXIF says "turn 90 degrees clockwise": shown upright, 400 x 600.
        Bitmap photo = BitmapFactory.decodeFile(TestSupport.writePhoto(app, "p.png", 600, 400).getPath());
        File jpeg = new File(app.getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // JPEG at quality 95 is lossy, so the colour checks below use thresholds rather than
            // exact values.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // The value "6" is EXIF's rotate-90-clockwise orientation, written into the file without
        // changing its pixels.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        open(Uri.fromFile(jpeg));
        Bitmap front = bitmapOf(R.id.imgFrontPp);
        // Turned upright the photo is 400 x 600, so the front is wid tall and wid / 1.5 wide. The
        // old left side (red) is now at the top and the old right side (blue) at the bottom.
        assertEquals(wid, front.getHeight());
        assertEquals(Math.round(wid / 1.5f), front.getWidth());
        int top = front.getPixel(front.getWidth() / 2, 5);
        int bottom = front.getPixel(front.getWidth() / 2, wid - 5);
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);

        File text = new File(app.getCacheDir(), "notes.txt");
        try (FileWriter out = new FileWriter(text)) {
            out.write("not a photo");
        }
        // A text file cannot be decoded, so the editor shows the select-another toast and
        // finishes.
        open(Uri.fromFile(text));
        assertEquals("Please select another image", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
