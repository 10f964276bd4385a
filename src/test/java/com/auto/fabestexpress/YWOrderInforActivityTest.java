/*
 * Checks YWOrderInforActivity for a "yewu" user. open starts it with an order id and waits until
 * the progress list has an adapter, which marks the backend reply as handled. Tests read back the
 * header fields, the progress rows and the bottom bar. openBar clicks the bar, checks that the
 * started intent targets YWUploadFragmentActivity with the same id, builds that activity and
 * returns its content fragment. This shows which upload form each order status leads to.
 */
package com.auto.fabestexpress;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.auto.fabestexpress.fragment.OneFragment;
import com.auto.fabestexpress.fragment.TwoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Business order progress, and the upload screen its bar opens. */
@RunWith(RobolectricTestRunner.class)
public class YWOrderInforActivityTest {
    @Before
    public void setUp() throws Exception {
        Server.start();
        Server.signIn(RuntimeEnvironment.getApplication(), "yewu", "13800000002", "YW0001");
    }

    private YWOrderInforActivity open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YWOrderInforActivity.class).putExtra("id", id);
        YWOrderInforActivity activity = Robolectric.buildActivity(YWOrderInforActivity.class, intent).setup().get();
        // The list gets its adapter only after the reply arrives, so a non-null adapter is the
        // ready signal.
        Server.await(() -> ((ListView) activity.findViewById(R.id.lv)).getAdapter() != null);
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The bar's intent, and the fragment that YWUploadFragmentActivity shows for it. */
    private static Fragment openBar(YWOrderInforActivity activity) {
        activity.findViewById(R.id.submit_rl).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(YWUploadFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getIntent().getStringExtra("id"), intent.getStringExtra("id"));
        YWUploadFragmentActivity upload = Robolectric.buildActivity(YWUploadFragmentActivity.class, intent).setup().get();
        // The upload activity places its fragment directly in the content root, so it is looked up
        // by android.R.id.content.
        return upload.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void showsProgressAndOpensContractUpload() throws Exception {
        YWOrderInforActivity activity = open("202");
        assertEquals("YW20240602002", text(activity.getWindow().getDecorView(), R.id.order_num));
        assertEquals("待上传资料", text(activity.getWindow().getDecorView(), R.id.auth_status));
        assertEquals("北京恒通车行", text(activity.getWindow().getDecorView(), R.id.shop_name));
        ListView lv = activity.findViewById(R.id.lv);
        // Order 202 has three progress steps. Step 0 carries the status and a result note.
        assertEquals(3, lv.getCount());
        View step = lv.getAdapter().getView(0, null, lv);
        assertEquals("待上传资料", text(step, R.id.status_tv));
        assertEquals("资料不全请补充", text(step, R.id.result_tv));
        // Passing row 0's view as convertView checks recycling. Row 1 must hide the result text
        // that row 0 showed and show its top line, so the adapter has to reset both on reuse.
        View recycled = lv.getAdapter().getView(1, step, lv);
        assertEquals(View.GONE, recycled.findViewById(R.id.result_tv).getVisibility());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.top_line).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.submit_rl).getVisibility());
        assertEquals("上传资料", text(activity.getWindow().getDecorView(), R.id.btn_name));
        // A status of "待上传资料" gives the "上传资料" bar, which opens OneFragment.
        assertTrue(openBar(activity) instanceof OneFragment);
    }

    @Test
    public void statusNineUploadsTheStorageSheet() throws Exception {
        YWOrderInforActivity activity = open("203");
        // Order 203 gets a different bar label and opens TwoFragment instead.
        assertEquals("上传入库确认单", text(activity.getWindow().getDecorView(), R.id.btn_name));
        assertTrue(openBar(activity) instanceof TwoFragment);
    }

    @Test
    public void barHiddenInReviewAndForOtherStatuses() throws Exception {
        YWOrderInforActivity inReview = open("204");
        // Order 204 hides both the bar and the shop row.
        assertEquals(View.GONE, inReview.findViewById(R.id.submit_rl).getVisibility());
        assertEquals(View.GONE, inReview.findViewById(R.id.shop_name_ll).getVisibility());
        // Order 205 also hides the bar.
        assertEquals(View.GONE, open("205").findViewById(R.id.submit_rl).getVisibility());
    }
}
