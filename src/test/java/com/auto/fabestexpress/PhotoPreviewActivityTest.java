/*
 * Drives PhotoPreviewActivity with the backend process running, opening it through an intent that
 * carries a photo path and a type. With "preview" a file copied onto external storage is shown,
 * and with "preview2" an image URL served by the backend is shown. Both must end with a drawable
 * in the image view, the viewing title and the save button gone. Any other type shows the
 * upload-preview title, and its save button sets RESULT_OK and finishes the screen.
 */
package com.auto.fabestexpress;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo preview of a local file ("preview") and a stand-in image ("preview2"). */
@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {
    @Before
    public void setUp() throws Exception {
        // start() returns at once while the process is alive, so only the first test in a JVM
        // waits for the backend to come up.
        Server.start();
    }

    private static PhotoPreviewActivity open(String path, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putExtra("photo_path", path).putExtra("type", type);
        // setup() runs create, start and resume, so the activity has read both extras before it is
        // returned.
        return Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
    }

    private static void awaitImage(PhotoPreviewActivity activity) throws Exception {
        // The image loads asynchronously, so the main looper is idled in a loop until the drawable
        // appears or 20 s pass.
        Server.await(() -> ((ImageView) activity.findViewById(R.id.photo_proview)).getDrawable() != null);
        assertEquals("查看", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.save).getVisibility());
    }

    @Test
    public void showsLocalFileAndBackFinishes() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "local.png");
        // Files.copy without options fails if local.png already exists at the target.
        Files.copy(Paths.get("stubs/backend/seed/Uploads/car3.png"), photo.toPath());
        PhotoPreviewActivity activity = open(photo.getAbsolutePath(), "preview");
        awaitImage(activity);
        activity.findViewById(R.id.lin_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsImageFromTheStandIn() throws Exception {
        awaitImage(open("http://img.example/Uploads/car2.png", "preview2"));
    }

    @Test
    public void otherTypeIsAnUploadPreviewThatConfirms() {
        // A null type takes the non-preview branch, and the path is never loaded, so it need not
        // exist.
        PhotoPreviewActivity activity = open("/none.png", null);
        assertEquals("上传预览", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        activity.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
