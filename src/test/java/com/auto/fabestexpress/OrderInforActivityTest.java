/*
 * Robolectric tests that open OrderInforActivity as a signed-in wuliu user for an order id,
 * sometimes with a from extra, and wait until the order number text is filled. They then check the
 * shown fields, which views hide, and the intents started by a checkup row, the submit area and
 * the phone number. Checkup rows are clicked through ListView.performItemClick with a row view
 * built by the list's own adapter.
 */
package com.auto.fabestexpress;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Logistics order detail against the stand-in's orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderInforActivityTest {
    @Before
    public void setUp() throws Exception {
        Server.start();
        Server.signIn(RuntimeEnvironment.getApplication(), "wuliu", "13800000001", "WL0001");
    }

    private OrderInforActivity open(String id, String from) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInforActivity.class).putExtra("id", id).putExtra("from", from);
        OrderInforActivity activity = Robolectric.buildActivity(OrderInforActivity.class, intent).setup().get();
        // The order number is filled only after the order has loaded, so a non-empty value marks
        // the end of the request.
        Server.await(() -> text(activity, R.id.order_num).length() > 0);
        return activity;
    }

    private static String text(OrderInforActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent clickCheckup(OrderInforActivity activity, int position) {
        ListView lv = activity.findViewById(R.id.lv);
        // performItemClick calls the list's item-click listener directly, so the row need not be
        // laid out; the adapter builds one for the call.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        // Taking the intent removes it from the queue, so each later getNextStartedActivity sees
        // only the next start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsOrderAndOpensUploadAndDialer() throws Exception {
        OrderInforActivity activity = open("101", null);
        assertEquals("WL20240502001", text(activity, R.id.order_num));
        assertEquals("上海宏达汽车销售有限公司", text(activity, R.id.shop_name));
        assertEquals("北京市", text(activity, R.id.addre_one));
        assertEquals("河西区友谊路20号", text(activity, R.id.addre_two_info));
        assertEquals("钱师傅", text(activity, R.id.call_name));
        assertEquals("验车单照片不清晰，请重新上传", text(activity, R.id.remark));
        // The remark shows because this order has one; order 102, which has none, hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remark).getVisibility());

        Intent checkup = clickCheckup(activity, 0);
        assertEquals(UploadActivity.class.getName(), checkup.getComponent().getClassName());
        assertEquals("101", checkup.getStringExtra("id"));
        // Row 0 opens the upload screen with the order id and check_id c1, the first checkup id of
        // the order.
        assertEquals("c1", checkup.getStringExtra("check_id"));

        activity.findViewById(R.id.submit_rl).performClick();
        Intent submit = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals("101", submit.getStringExtra("id"));
        // The submit area opens the same screen with no check_id, which sets it apart from a
        // checkup row's start.
        assertNull(submit.getStringExtra("check_id"));

        activity.findViewById(R.id.call_num).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call number is dialed through ACTION_DIAL with a tel: URI.
        assertEquals("tel:13900000001", dial.getDataString());
    }

    @Test
    public void tapsBeforeAnOrderIsLoadedOpenNothing() throws Exception {
        // This id has no order behind it, so the load ends with the data-failure toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInforActivity.class).putExtra("id", "999");
        OrderInforActivity activity = Robolectric.buildActivity(OrderInforActivity.class, intent).setup().get();
        Server.await(() -> "数据获取失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.submit_rl).performClick();
        activity.findViewById(R.id.call_num).performClick();
        // Neither tap starts anything while no order has loaded.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingPartsAndReviewHideTheirViews() throws Exception {
        OrderInforActivity bare = open("102", null);
        assertEquals(View.GONE, bare.findViewById(R.id.shop_name_ll).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.remark).getVisibility());
        // An order with no checkups gets no adapter at all, not an empty one.
        assertNull(((ListView) bare.findViewById(R.id.lv)).getAdapter());
        assertEquals(View.VISIBLE, bare.findViewById(R.id.submit_rl).getVisibility());

        // Order 113 hides the submit area without any from extra, so the order's own data decides
        // that as well.
        assertEquals(View.GONE, open("113", null).findViewById(R.id.submit_rl).getVisibility());

        // With from set to yishenhe the submit area hides, and the extra passes on to the
        // checkup's upload screen.
        OrderInforActivity reviewed = open("116", "yishenhe");
        assertEquals(View.GONE, reviewed.findViewById(R.id.submit_rl).getVisibility());
        assertEquals("yishenhe", clickCheckup(reviewed, 0).getStringExtra("from"));
    }
}
