/*
 * Exercises YWUploadFragmentActivity for a "yewu" user. Position 0 shows a contract form with two
 * grids, uploaded by YWUpLoadService; position 1 shows a single-grid storage-sheet form, uploaded
 * by YWUpLoadService2. add picks a photo through a grid's last cell using UploadActivityTest's
 * helpers. submit clicks the button, expects the screen to finish, starts the requested service by
 * hand and waits on notification 1. The tests cover success with a reopen that shows the kept
 * photos, refusals per empty grid, service failure when the backend refuses or is gone, and
 * permission answers.
 */
package com.auto.fabestexpress;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.auto.fabestexpress.fragment.BaseFragment;
import com.auto.fabestexpress.service.YWUpLoadService;
import com.auto.fabestexpress.service.YWUpLoadService2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.auto.fabestexpress.UploadActivityTest.cells;
import static com.auto.fabestexpress.UploadActivityTest.clickCell;
import static com.auto.fabestexpress.UploadActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contract (OneFragment + YWUpLoadService) and storage-sheet (TwoFragment + YWUpLoadService2) uploads. */
@RunWith(RobolectricTestRunner.class)
public class YWUploadTest {
    @Before
    public void setUp() throws Exception {
        Server.start();
        Server.signIn(RuntimeEnvironment.getApplication(), "yewu", "13800000002", "YW0001");
    }

    private static YWUploadFragmentActivity open(String id, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YWUploadFragmentActivity.class)
                .putExtra("id", id).putExtra("sn", "SN" + id).putExtra("position", position);
        return Robolectric.buildActivity(YWUploadFragmentActivity.class, intent).setup().get();
    }

    /** Picks a new photo through the grid's add cell. */
    private static void add(Activity activity, int grid, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The add cell is always last, so its position is the count minus one.
        Intent selector = clickCell(activity, root, grid, cells(root, grid) - 1);
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, pick(selector, name));
    }

    /** Submits, runs the service the screen started, and returns its last notification's text. */
    private static String submit(Activity activity, Class<? extends Service> service, String done) throws Exception {
        activity.findViewById(R.id.submit_btn).performClick();
        // The screen finishes right away on submit; the upload itself runs in the service.
        assertTrue(activity.isFinishing());
        // The started service is only recorded on the application's shadow, and this call removes
        // it from there.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service, so one is created and given the intent with
        // flags 0 and start id 1.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Server.await(() -> shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TEXT).startsWith(done));
        // Only a prefix ends the wait, so the caller compares this full text to tell which ending
        // was reached.
        return shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void contractsAreAddedPerGridAndUploadedByTheService() throws Exception {
        YWUploadFragmentActivity activity = open("218", 0);
        View root = activity.getWindow().getDecorView();
        // Order 218 has one stored photo plus the add cell in each grid.
        Server.await(() -> cells(root, R.id.add_img_gv) == 2 && cells(root, R.id.add_img_gv2) == 2);
        Intent stored = clickCell(activity, root, R.id.add_img_gv, 0);
        assertEquals("preview2", stored.getStringExtra("type"));
        assertEquals("http://img.carsvc.example/Uploads/contract1.png", stored.getStringExtra("photo_path"));

        add(activity, R.id.add_img_gv, "contract.png");
        // Adding to the first grid leaves the second at 2, so each grid keeps its own photo list.
        assertEquals(3, cells(root, R.id.add_img_gv));
        assertEquals(2, cells(root, R.id.add_img_gv2));
        add(activity, R.id.add_img_gv2, "letter.png");
        assertEquals(3, cells(root, R.id.add_img_gv2));

        assertEquals("订单SN218的销售合同上传完成", submit(activity, YWUpLoadService.class, "订单SN218的销售合同上传"));
        YWUploadFragmentActivity again = open("218", 0);
        View againRoot = again.getWindow().getDecorView();
        // After upload, a reopen finds one more stored photo in each grid: 3 cells each.
        Server.await(() -> cells(againRoot, R.id.add_img_gv) == 3 && cells(againRoot, R.id.add_img_gv2) == 3);
    }

    @Test
    public void eachEmptyGridIsAskedFor() throws Exception {
        YWUploadFragmentActivity activity = open("201", 0);
        activity.findViewById(R.id.submit_btn).performClick();
        // The first grid is checked before the second, so with both empty the first message wins.
        assertEquals("请上传销售合同照片", ShadowToast.getTextOfLatestToast());
        add(activity, R.id.add_img_gv, "only.png");
        activity.findViewById(R.id.submit_btn).performClick();
        // With only the first grid filled, the second grid's message follows.
        assertEquals("请上传手续邮寄承诺函", ShadowToast.getTextOfLatestToast());

        YWUploadFragmentActivity sheet = open("201", 1);
        sheet.findViewById(R.id.submit_btn).performClick();
        // Position 1 shows the storage-sheet form, which has its own empty-grid message.
        assertEquals("请上传入库确认单", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing() && !sheet.isFinishing());
    }

    @Test
    public void serviceGivesUpWhenTheStandInKeepsRefusing() throws Exception {
        // The backend refuses order 999, and the service ends with a failure notification.
        YWUploadFragmentActivity activity = open("999", 0);
        add(activity, R.id.add_img_gv, "a.png");
        add(activity, R.id.add_img_gv2, "b.png");
        assertEquals("订单SN999的销售合同上传失败", submit(activity, YWUpLoadService.class, "订单SN999的销售合同上传失"));
    }

    @Test
    public void serviceGivesUpWhenTheConnectionIsLost() throws Exception {
        YWUploadFragmentActivity activity = open("201", 0);
        add(activity, R.id.add_img_gv, "c.png");
        add(activity, R.id.add_img_gv2, "d.png");
        // The photos are picked first and the backend is stopped afterwards, so only the service's
        // requests fail. The next setUp starts it again because the process is no longer alive.
        Server.stop();
        assertEquals("订单SN201的销售合同上传失败", submit(activity, YWUpLoadService.class, "订单SN201的销售合同上传失"));
    }

    /** Both answers reach the fragment; an allowed camera opening would need the device's media store. */
    @Test
    public void cameraAllowedThenStorageRefusedIsAnsweredByTheFragment() {
        YWUploadFragmentActivity activity = open("201", 0);
        BaseFragment fragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Asking with CAMERA_CODE leads to a camera request followed by a storage request.
        // Robolectric records each request as a started activity.
        fragment.cheakPermission(BaseFragment.CAMERA_CODE);
        // The permission request intent's name extra key is used both to read the asked permission
        // and to build the reply.
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        String[][] asks = {{Manifest.permission.CAMERA}, {Manifest.permission.WRITE_EXTERNAL_STORAGE}};
        int[] answers = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        for (int i = 0; i < asks.length; i++) {
            Intent ask = shadowOf(activity).getNextStartedActivity();
            assertEquals(asks[i][0], ask.getStringArrayExtra(names)[0]);
            if (answers[i] == PackageManager.PERMISSION_GRANTED) {
                // A granted answer is also recorded on the application, so later permission checks
                // see it.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asks[i]);
            }
            // The reply carries the names and results extras that the activity's permission result
            // handling reads, which then reaches the fragment.
            shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(names, asks[i])
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answers[i]}));
        }
        // The storage denial produces the last toast.
        assertEquals("无法读取存储空间，请前往设置手动开启权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageSheetIsUploadedByTheSecondService() throws Exception {
        YWUploadFragmentActivity activity = open("219", 1);
        View root = activity.getWindow().getDecorView();
        // Order 219 has one stored sheet plus the add cell; after the upload, a reopen shows 3.
        Server.await(() -> cells(root, R.id.add_img_gv) == 2);
        add(activity, R.id.add_img_gv, "sheet.png");
        assertEquals("订单SN219的入库单上传完成", submit(activity, YWUpLoadService2.class, "订单SN219的入库单上传"));
        YWUploadFragmentActivity again = open("219", 1);
        Server.await(() -> cells(again.getWindow().getDecorView(), R.id.add_img_gv) == 3);
    }
}
