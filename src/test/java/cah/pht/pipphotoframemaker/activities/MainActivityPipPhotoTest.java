/*
 * Exercises the main screen under Robolectric: the start button revealing the choices, the drawer
 * and back key, the navigation menu's store, share and privacy links, the storage permission flow
 * through grant, rationale retry and the app settings page, and the gallery pick that extracts the
 * bundled assets before opening an editor. Each test starts from a freshly set up activity with
 * BASE_PATH pointed at PIPPhoto under its files directory. Helpers idle the main looper after
 * every click so posted work and dialogs exist before assertions. Permission prompts show up as
 * started REQUEST_PERMISSIONS intents and are answered by feeding a result back through the
 * activity's shadow.
 */
package cah.pht.pipphotoframemaker.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import cah.pht.pipphotoframemaker.R;
import cah.pht.pipphotoframemaker.TestSupport;
import cah.pht.pipphotoframemaker.other.CommonPipPhoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's start button, back, drawer, storage permission and photo pick. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPipPhotoTest {
    /**
     * The only permission the tests grant, deny or expect to be requested.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Kept so a test can recreate the activity through the same controller.
     */
    private ActivityController<MainActivityPipPhoto> controller;
    private MainActivityPipPhoto main;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivityPipPhoto.class).setup();
        main = controller.get();
        shadow = shadowOf(main);
        // BASE_PATH is static and outlives a test, so each test sets it again to this activity's
        // files directory.
        CommonPipPhoto.BASE_PATH = new File(main.getFilesDir(), "PIPPhoto");
    }

    private void idle() {
        // Robolectric's main looper is paused, so clicks that post work or show dialogs take
        // effect only when it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** Lets the drawer's slide run: DrawerLayout advances it while drawing. */
    private void settle() {
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(new Canvas(bitmap));
        }
    }

    /** Taps a choice without the permission: only the system's permission request opens. */
    private Intent tapUnpermitted(int id) {
        tap(id);
        // Request code 2 is the one the activity uses for storage; seeing it confirms the tap went
        // straight to the permission request.
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{STORAGE}, shadow.getLastRequestedPermission().requestedPermissions);
        Intent request = shadow.getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // No second started intent, so the tapped choice's own action (a pick or a screen) did not
        // run before the answer.
        assertNull(shadow.getNextStartedActivity());
        return request;
    }

    /** The user's answer to the system's permission request. */
    private void answer(Intent request, int result) {
        // Mimics the system permission screen's result: the activity framework reads the names and
        // per-permission results from these extras and turns them into the permission callback, so
        // the array order must match the names.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        idle();
    }

    private void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the standard text view of an AlertDialog's message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startRevealsOptionsAndBackClosesDrawerThenAsksToExit() {
        View options = main.findViewById(R.id.llPp);
        // The choices stay hidden until Start is tapped.
        assertEquals(View.GONE, options.getVisibility());
        tap(R.id.imgStartPp);
        assertEquals(View.GONE, main.findViewById(R.id.imgStartPp).getVisibility());
        assertEquals(View.VISIBLE, options.getVisibility());

        DrawerLayout drawer = main.findViewById(R.id.drawerLayoutPp);
        tap(R.id.imgMenuPp);
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, the first back only closes it: no exit dialog appears and the
        // screen keeps running.
        main.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());

        // Cleared first so that the true value asserted after the exit confirms the exit path
        // resets the flag.
        CommonPipPhoto.isFirstTime = false;
        main.onBackPressed();
        idle();
        assertEquals("Do you want to exit PIP photo app?", message(ShadowDialog.getLatestDialog()));
        clickPositive();
        assertTrue(CommonPipPhoto.isFirstTime);
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerOpensStorePagesShareAndPrivacyPolicy() {
        Menu menu = ((NavigationView) main.findViewById(R.id.navViewPp)).getMenu();
        // Rate opens this store page and Share sends the same text, so one string checks both.
        String page = "http://play.google.com/store/apps/details?id=" + main.getPackageName();

        // performIdentifierAction runs the menu item as if the user chose it in the drawer.
        menu.performIdentifierAction(R.id.navRateUsPp, 0);
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(page), rate.getData());

        menu.performIdentifierAction(R.id.navMoreAppsPp, 0);
        Intent more = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse("http://play.google.com/store/apps/developer?id="
                + main.getString(R.string.developer_name)), more.getData());

        menu.performIdentifierAction(R.id.navShareAppPp, 0);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(page, share.getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.navPrivacyPolicyPp, 0);
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(PrivacyPolicyActivityPipPhoto.class.getName(), privacy.getComponent().getClassName());
        PrivacyPolicyActivityPipPhoto policy =
                Robolectric.buildActivity(PrivacyPolicyActivityPipPhoto.class, privacy).setup().get();
        WebView web = policy.findViewById(R.id.webViewPrivacyPp);
        // The privacy screen shows a page bundled in the app's assets; its back button finishes
        // it.
        assertEquals("file:///android_asset/privacyoption.html", shadowOf(web).getLastLoadedUrl());
        policy.findViewById(R.id.imgBackPp).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void grantAfterRequestContinuesTheTappedChoice() {
        Intent request = tapUnpermitted(R.id.imgPipPhotoPp);
        // Granted before the answer arrives so that any permission check the activity makes on the
        // result sees it granted.
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        answer(request, PackageManager.PERMISSION_GRANTED);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Revoked again so the second tap also takes the request path instead of acting at once.
        shadowOf(main.getApplication()).denyPermissions(STORAGE);
        request = tapUnpermitted(R.id.imgMyPhotoPp);
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        answer(request, PackageManager.PERMISSION_GRANTED);
        assertEquals(MyPhotoActivityPipPhoto.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void denialOffersRetryOrTheAppSettingsPage() {
        Intent request = tapUnpermitted(R.id.imgSquarePp);
        // With a rationale to show, a denial brings up the Permission Denied dialog instead of
        // starting anything.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        answer(request, PackageManager.PERMISSION_DENIED);
        assertNull(shadow.getNextStartedActivity());
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals("Permission Denied",
                ((TextView) retry.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        clickPositive();
        // Its positive button closes the dialog and asks for the permission again.
        assertFalse(retry.isShowing());
        request = shadow.getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());

        // Denied again and the system will not ask any more: only the settings page can grant it.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        // With no rationale left, a second denial leads to the settings dialog.
        answer(request, PackageManager.PERMISSION_DENIED);
        Dialog settings = ShadowDialog.getLatestDialog();
        // A new dialog, not the retry dialog shown again.
        assertTrue(settings != retry && settings.isShowing());
        assertNull(shadow.getNextStartedActivity());
        clickPositive();
        Intent open = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        // The settings page is opened for this app's own package URI.
        assertEquals(Uri.fromParts("package", main.getPackageName(), null), open.getData());
    }

    @Test
    public void firstPickExtractsAssetsOnceThenOpensTheEditor() throws Exception {
        // Runs extraction work at execute() so its result is ready after one idle.
        TestSupport.inlineAsyncTasks();
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        Uri photo = TestSupport.writePhoto(main, "pick.png", 60, 40);
        // One file from the zip serves as the marker of whether extraction happened.
        File extracted = new File(CommonPipPhoto.BASE_PATH, "myappcampip/campip0/ptrns.png");

        tap(R.id.imgPipPhotoPp);
        Intent pick = shadow.getNextStartedActivity();
        // A cancelled pick starts nothing and extracts nothing.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(shadow.getNextStartedActivity());
        assertFalse(extracted.exists());

        // An extraction that fails (a folder stands where the zip is copied) is tried again next time.
        File copy = new File(main.getFilesDir(), "PIPPhoto.zip");
        // A directory where the zip copy goes makes the copy fail; the editor still opens, without
        // the extracted files.
        assertTrue(copy.mkdir());
        tap(R.id.imgPipPhotoPp);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        idle();
        assertFalse(extracted.exists());
        assertEquals(PipPhotoActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        // Removing the blocker lets the next pick extract normally.
        assertTrue(copy.delete());

        tap(R.id.imgPipPhotoPp);
        pick = shadow.getNextStartedActivity();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
        // The picked Uri is kept in the static seluri for the editor to read.
        assertEquals(photo, CommonPipPhoto.seluri);
        assertTrue(extracted.exists());
        assertEquals(PipPhotoActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        // Remembered: later picks open the editor at once without extracting again.
        deleteTree(CommonPipPhoto.BASE_PATH);
        // With the extracted tree deleted, a pick still opens the square editor and the tree stays
        // absent, so extraction is not run again after one success.
        tap(R.id.imgSquarePp);
        pick = shadow.getNextStartedActivity();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
        assertEquals(SquarePhotoActivityPipPhoto.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        assertFalse(CommonPipPhoto.BASE_PATH.exists());
    }

    @Test
    public void pickArrivingAfterTheScreenIsRecreatedOpensTheTappedEditor() throws Exception {
        TestSupport.inlineAsyncTasks();
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        tap(R.id.imgSquarePp);
        Intent pick = shadow.getNextStartedActivity();
        // recreate() destroys the activity and builds a new instance; the result delivered to that
        // new one must still reach the square editor chosen before recreation.
        MainActivityPipPhoto again = controller.recreate().get();
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(TestSupport.writePhoto(again, "pick.png", 60, 40)));
        idle();
        assertEquals(SquarePhotoActivityPipPhoto.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first removal: children go before their folder because File.delete fails on a
     * non-empty directory; listFiles returns null for a plain or missing file, which ends the
     * recursion.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
