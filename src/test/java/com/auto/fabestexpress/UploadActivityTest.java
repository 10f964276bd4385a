/*
 * Tests UploadActivity's photo grid against the backend, signed in as a "wuliu" user. The static
 * helpers are reused by YWUploadTest. open passes id, check_id and from extras; cells counts the
 * grid adapter's items; clickCell clicks a cell and returns the intent it started. pick acts as
 * the photo selector: it copies a file into DCIM, ticks it, confirms, and returns the result
 * intent, which the caller feeds back with receiveResult. The tests cover stored photos, adding a
 * photo, preview routing, deleting, refusal with no photo, and a read-only reopen after
 * submitting.
 */
package com.auto.fabestexpress;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inspection photos of a checkup: the stand-in's stored ones, picked ones, preview, delete, submit. */
@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {
    @Before
    public void setUp() throws Exception {
        Server.start();
        // The profile keys written here are what the activity's requests identify the user by. The
        // orders used below are seeded for this identifier.
        Server.signIn(RuntimeEnvironment.getApplication(), "wuliu", "13800000001", "WL0001");
    }

    static <T extends Activity> T open(Class<T> type, String id, String checkId, String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("id", id).putExtra("check_id", checkId).putExtra("from", from);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static int cells(View root, int grid) {
        // The count is adapter items, including the add cell, so two stored photos give 3.
        return ((GridView) root.findViewById(grid)).getAdapter().getCount();
    }

    static Intent clickCell(Activity activity, View root, int grid, int position) {
        GridView gv = root.findViewById(grid);
        // The cell view comes from the adapter rather than the grid's children, so the click works
        // even for a position the grid has not laid out.
        gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, position);
        // getNextStartedActivity removes the intent it returns, so each click must be read right
        // after it happens.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A photo file on the device, ticked in the photo selector that the add cell opened. */
    static Intent pick(Intent selector, String name) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        // mkdirs creates DCIM first. Files.copy fails on an existing file, so callers pass a
        // different name for each pick within a run.
        photo.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/backend/seed/Uploads/car2.png"), photo.toPath());
        assertEquals(PhotoSelectorActivity.class.getName(), selector.getComponent().getClassName());
        PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, selector).setup().get();
        // This relies on the selector's layout: the content view's first child holds the list at
        // index 0 and the confirm control at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            // List items are compared with the absolute path, so only the row for the file just
            // copied is ticked.
            if (photo.getAbsolutePath().equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Confirming must come after ticking, or the result holds no chosen photo.
        root.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void storedPhotosShowAndPickedOnesJoinPreviewAndDelete() throws Exception {
        UploadActivity activity = open(UploadActivity.class, "101", "c1", null);
        View root = activity.getWindow().getDecorView();
        // Order 101/c1 gives two stored photos plus the add cell.
        Server.await(() -> cells(root, R.id.add_img_gv) == 3);
        GridView gv = activity.findViewById(R.id.add_img_gv);
        // The adapter count alone does not prove loading, so this also waits for the first cell's
        // image to get its drawable.
        Server.await(() -> gv.getChildCount() > 0 && ((ImageView) gv.getChildAt(0).findViewById(R.id.iv_picyure)).getDrawable() != null);

        // Position 2 is the add cell, which starts the photo selector.
        Intent selector = clickCell(activity, root, R.id.add_img_gv, 2);
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, pick(selector, "new.png"));
        // 2 stored + 1 picked + add cell = 4, and the picked photo takes position 2, ahead of the
        // add cell.
        assertEquals(4, cells(root, R.id.add_img_gv));

        // Stored photos open the preview with "preview2" and their served path, while picked ones
        // open with "preview" and the local file path.
        Intent stored = clickCell(activity, root, R.id.add_img_gv, 0);
        assertEquals(PhotoPreviewActivity.class.getName(), stored.getComponent().getClassName());
        assertEquals("preview2", stored.getStringExtra("type"));
        assertEquals("http://img.example/Uploads/car1.png", stored.getStringExtra("photo_path"));
        Intent local = clickCell(activity, root, R.id.add_img_gv, 2);
        assertEquals("preview", local.getStringExtra("type"));
        assertTrue(local.getStringExtra("photo_path").endsWith("DCIM/new.png"));

        // The delete control in a freshly built cell acts on the adapter's data, so the count
        // drops from 4 back to 3.
        gv.getAdapter().getView(0, null, gv).findViewById(R.id.del).performClick();
        assertEquals(3, cells(root, R.id.add_img_gv));
    }

    @Test
    public void submitWithoutPhotoIsRefused() {
        UploadActivity activity = open(UploadActivity.class, "102", null, null);
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("请上传验车单照片", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the screen open.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void submitSendsPhotosThatTheStandInKeepsThenReadOnly() throws Exception {
        // A different user whose seed holds order 119, so the submit here does not change the
        // first user's data.
        Server.signIn(RuntimeEnvironment.getApplication(), "wuliu", "13800000003", "WL0002");
        UploadActivity activity = open(UploadActivity.class, "119", "c9", null);
        View root = activity.getWindow().getDecorView();
        // Two cells: one stored photo and the add cell at position 1.
        Server.await(() -> cells(root, R.id.add_img_gv) == 2);
        Intent selector = clickCell(activity, root, R.id.add_img_gv, 1);
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, pick(selector, "sent.png"));
        activity.findViewById(R.id.submit_btn).performClick();
        // The activity finishes only once the submission's reply is handled, so finishing marks
        // the end of the round trip.
        Server.await(activity::isFinishing);
        assertEquals("提交完成", ShadowToast.getTextOfLatestToast());

        UploadActivity again = open(UploadActivity.class, "119", "c9", null);
        View againRoot = again.getWindow().getDecorView();
        // in_review is set when the reopened screen's reply is handled. "1" is the value this
        // order has after the submit.
        Server.await(() -> "1".equals(again.in_review));
        assertEquals(2, cells(againRoot, R.id.add_img_gv));
        GridView gv = again.findViewById(R.id.add_img_gv);
        // In this state both the delete icon and the submit button are hidden.
        assertEquals(View.GONE, gv.getAdapter().getView(0, null, gv).findViewById(R.id.del).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.submit_btn).getVisibility());

        Server.signIn(RuntimeEnvironment.getApplication(), "wuliu", "13800000001", "WL0001");
        // The from value "yishenhe" is passed for order 116. This only waits for in_review to be
        // set to anything before counting.
        UploadActivity reviewed = open(UploadActivity.class, "116", "c6", "yishenhe");
        Server.await(() -> reviewed.in_review != null);
        assertEquals(2, cells(reviewed.getWindow().getDecorView(), R.id.add_img_gv));
    }
}
