/*
 * Robolectric tests that start PreviewActivity on a written photo's path and check the decoded
 * image, the share chooser, the delete confirmation and the rate prompt that back raises. A
 * test-local content provider is registered under the media store authority, so the test can see
 * whether confirming a delete also removes the file's row, matched by path. The helpers open the
 * activity on a file, flush the main looper before reading the newest dialog, and click a dialog
 * button and flush again. This lets the posted work finish before any assertion runs.
 */
package cah.pht.pipphotoframemaker.activities;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import cah.pht.pipphotoframemaker.R;
import cah.pht.pipphotoframemaker.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preview shows a saved image, shares it, deletes it, and asks to rate on back. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * Shared context, used to write photos, address intents and read the package name that the
     * share text and store link must contain.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Files rows of the media store by path, deleted the way MediaStore's own provider does. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Canonical paths of the rows the provider currently holds. The test adds one before
         * opening the preview and checks after each delete choice whether it is still there.
         */
        final Set<String> rows = new HashSet<>();

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // A delete counts (returns 1) only for the external Files uri with the exact selection
            // "_data=?" and a first argument present in the set. Any other shape, or a path
            // already removed, returns 0 and changes nothing.
            boolean files = uri.equals(MediaStore.Files.getContentUri("external"));
            return files && "_data=?".equals(selection) && rows.remove(args[0]) ? 1 : 0;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as started, so Robolectric's setup accepts it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The activity under test is only expected to delete, so queries, types, inserts and
            // updates are left inert.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /**
     * The file path travels as the "imagePath" extra. setup() drives create, start and resume, so
     * the views already hold their content when the activity is returned.
     */
    private PreviewActivity open(File file) {
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("imagePath", file.getPath());
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /**
     * Idles first so that a dialog shown through posted work is up before it is read. It then
     * asserts the dialog is showing and its message matches. With no dialog at all it fails with a
     * null dereference rather than an assertion.
     */
    private static Dialog latestDialog(String message) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /**
     * The cast requires the preview's dialogs to be androidx AlertDialogs. The idle afterwards
     * lets the click's work (delete, toast, finish, starting the store) run before the caller
     * checks results.
     */
    private static void choose(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsSharesAndDeletesTheImage() throws Exception {
        // A 60 x 40 photo whose left part reads red and right part blue, as the pixel checks below
        // rely on.
        File file = new File(TestSupport.writePhoto(app, "IMG-1.png", 60, 40).getPath());
        // The media store, holding the row the save's scan made (Robolectric's own fake media
        // provider only deletes single-item uris, where the real one takes a selection).
        MediaStoreRows mediaStore = Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        // The row is keyed by canonical path, so the later removal only matches if the activity's
        // delete passes that same form of the path as the selection argument.
        mediaStore.rows.add(file.getCanonicalPath());
        PreviewActivity activity = open(file);

        // Reading the bitmap back proves the activity decoded the file at full size: 60 x 40, not
        // scaled.
        Bitmap shown = ((BitmapDrawable) activity.<ImageView>findViewById(R.id.imgPreviewPp).getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(40, shown.getHeight());
        // Pixel (5, 20) falls in the red left part and (55, 20) in the blue right part, so the
        // image is not mirrored.
        assertEquals(Color.RED, shown.getPixel(5, 20));
        assertEquals(Color.BLUE, shown.getPixel(55, 20));

        activity.findViewById(R.id.imgSharePp).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Only requires the share text to include "id=" followed by this package's name somewhere
        // in it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + app.getPackageName()));

        // "No" keeps the file and the screen.
        activity.findViewById(R.id.imgDeletePp).performClick();
        // Declining must leave the file, its media-store row and the open activity all untouched.
        choose(latestDialog("Are you sure to delete?"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertTrue(mediaStore.rows.contains(file.getCanonicalPath()));
        assertFalse(activity.isFinishing());

        // "Yes" removes the file and its media-store row, says so and closes.
        activity.findViewById(R.id.imgDeletePp).performClick();
        // Confirming removes the file and its row, shows the deleted toast and finishes the
        // activity.
        choose(latestDialog("Are you sure to delete?"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertFalse(mediaStore.rows.contains(file.getCanonicalPath()));
        assertEquals("Your PIP photo is deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Opened on the removed file, the preview shows nothing instead of failing.
        assertNull(((BitmapDrawable) open(file).<ImageView>findViewById(R.id.imgPreviewPp).getDrawable()).getBitmap());
    }

    @Test
    public void backAsksToRateAndEitherChoiceCloses() throws Exception {
        File file = new File(TestSupport.writePhoto(app, "IMG-2.png", 20, 20).getPath());

        // First pass: the on-screen back button and the negative answer close the activity without
        // starting anything.
        PreviewActivity later = open(file);
        later.findViewById(R.id.imgBackPp).performClick();
        choose(latestDialog("If you like this app, please rate us"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());

        // Second pass: the system back and the positive answer start an ACTION_VIEW on the store
        // details page for this package, then close.
        PreviewActivity rate = open(file);
        rate.onBackPressed();
        choose(latestDialog("If you like this app, please rate us"), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(rate.isFinishing());
        // Leaving through the rate prompt must not touch the image file.
        assertTrue(file.exists());
    }
}
