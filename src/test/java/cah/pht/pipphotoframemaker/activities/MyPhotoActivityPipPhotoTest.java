/*
 * Checks the saved-photos screen against files placed in the app-named folder on external storage:
 * only .png and .jpg entries are listed, in a two-column grid whose items open PreviewActivity
 * with the file path, while a missing or empty folder shows the no-image text instead. open() runs
 * AsyncTasks inline and idles the main looper, so the listing's result is posted before any
 * assertion. The reload check instead queues the AsyncTask work, showing that the grid's count
 * changes only after the result is delivered on the main looper.
 */
package cah.pht.pipphotoframemaker.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cah.pht.pipphotoframemaker.R;
import cah.pht.pipphotoframemaker.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My photos lists the saved .jpg/.png files in a two-column grid and opens their preview. */
@RunWith(RobolectricTestRunner.class)
public class MyPhotoActivityPipPhotoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same folder the editor saves into, named by the app_name string.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
    private ActivityController<MyPhotoActivityPipPhoto> controller;

    private MyPhotoActivityPipPhoto open() {
        // Set before setup() so the listing started during creation runs at once instead of on a
        // background thread.
        TestSupport.inlineAsyncTasks();
        controller = Robolectric.buildActivity(MyPhotoActivityPipPhoto.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static File write(File folder, String name) throws Exception {
        // writePhoto creates a 40 x 40 PNG in the cache directory; it is then moved into the
        // listed folder under the same name.
        File file = new File(TestSupport.writePhoto(RuntimeEnvironment.getApplication(), name, 40, 40).getPath());
        File moved = new File(folder, name);
        // renameTo reports failure only by returning false, so the assertion keeps a missing file
        // from silently lowering the count.
        assertTrue(file.renameTo(moved));
        return moved;
    }

    @Test
    public void listsTheSavedImagesAndOpensOneInPreview() throws Exception {
        folder.mkdirs();
        Set<String> images = new HashSet<>();
        images.add(write(folder, "IMG-1.png").getPath());
        images.add(write(folder, "IMG-2.jpg").getPath());
        images.add(write(folder, "IMG-3.png").getPath());
        // A non-image file in the same folder that must not be counted, which is why three items
        // are expected, not four.
        try (FileWriter notes = new FileWriter(new File(folder, "notes.txt"))) {
            notes.write("not an image");
        }

        MyPhotoActivityPipPhoto activity = open();
        RecyclerView list = activity.findViewById(R.id.rcMyPhotoPp);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoImageAvailablePp).getVisibility());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getAdapter().getItemCount());

        // All three items are laid out as children, so each can be clicked below.
        assertEquals(3, list.getChildCount());
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewById(R.id.llMainPp).performClick();
            Intent preview = shadowOf(activity).getNextStartedActivity();
            assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
            // The preview receives the file's full path in the imagePath extra.
            opened.add(preview.getStringExtra("imagePath"));
        }
        // Compared as sets because the grid's order is not part of the contract.
        assertEquals(images, opened);

        // Back from a preview that deleted one: the shown grid keeps its list until the reload ends.
        List<Runnable> reload = new ArrayList<>();
        // The executor now only collects tasks, so the reload's background work waits until the
        // test runs it.
        ShadowPausedAsyncTask.overrideExecutor(reload::add);
        assertTrue(new File(images.iterator().next()).delete());
        // Coming back to the screen (stop, then start and resume) starts a new load.
        controller.pause().stop().start().resume();
        // Running the queued task does the background listing; its result is still waiting on the
        // paused looper, so the grid keeps three items.
        reload.remove(0).run();
        assertEquals(3, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper delivers the result, the grid drops the deleted file.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void missingOrEmptyFolderShowsNoImageText() {
        // Round 0 runs with no folder at all; round 1 creates it empty, and mkdirs returning true
        // proves it did not exist before.
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                assertTrue(folder.mkdirs());
            }
            MyPhotoActivityPipPhoto activity = open();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoImageAvailablePp).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.rcMyPhotoPp).getVisibility());
        }
    }
}
