/*
 * Builds MainActivity for a "yewu" user and checks the order lists held in its yw_mFragments
 * pager, using the row helpers from OrderListTest. The tests cover the first-page row counts of
 * all eight tabs, opening a row, paging by dragging the pull_refresh view, and retrying load-more
 * after the backend drops.
 */
package com.auto.fabestexpress;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.auto.fabestexpress.OrderListTest.row;
import static com.auto.fabestexpress.OrderListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Business order lists, as MainActivity's pager shows them to a business user. */
@RunWith(RobolectricTestRunner.class)
public class YWOrderListTest {
    /**
     * The controller is kept so a test can pause and resume the activity, which reloads the lists.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Server.start();
        Server.signIn(RuntimeEnvironment.getApplication(), "yewu", "13800000002", "YW0001");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @Test
    public void eachTabShowsItsCodesFirstPageAndRowsOpenProgress() throws Exception {
        // Expected first-page row counts for tabs 0 to 7. Tab 0's 10 is a full page, since its
        // next page adds one row more.
        int[] expected = {10, 4, 1, 1, 0, 0, 1, 1};
        // Tabs load independently, so every count is checked on each poll until all match
        // together.
        Server.await(() -> {
            for (int i = 0; i < expected.length; i++) {
                if (rows(main.yw_mFragments[i]) != expected[i]) return false;
            }
            return true;
        });
        // Tab 7 holds a single row, order 207, whose status label hides the shop row.
        View first = row(main.yw_mFragments[7], 0);
        assertEquals("YW20240607007", ((TextView) first.findViewById(R.id.order_num)).getText().toString());
        assertEquals("已关闭", ((TextView) first.findViewById(R.id.auth_status)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.shop_name_ll).getVisibility());

        // A row click starts YWOrderInforActivity with the order's id.
        first.findViewById(R.id.order_item_ll).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(YWOrderInforActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("207", open.getStringExtra("id"));
    }

    @Test
    public void pullUpAppendsNextPagePullDownRefreshes() throws Exception {
        Fragment applying = main.yw_mFragments[0];
        View pull = applying.getView().findViewById(R.id.pull_refresh);
        Server.await(() -> rows(applying) == 10);
        // The last loaded row is requested before dragging, so the list sits at its end when
        // pulled up.
        row(applying, 9);
        // Dragging from 600 to 100 pulls up and loads the next page: 10 rows become 11.
        Server.drag(pull, 600, 100);
        Server.await(() -> rows(applying) == 11);

        row(applying, 10);
        Server.drag(pull, 600, 100);
        // A third page has no data, so the toast appears and the count stays at 11.
        Server.await(() -> "未获取到更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, rows(applying));

        // Pausing and resuming reloads the first page, so 11 rows shrink back to 10.
        controller.pause().resume();
        Server.await(() -> rows(applying) == 10);
        row(applying, 0);
        // Dragging from 100 to 600 pulls down, which refreshes the first page and keeps 10 rows.
        Server.drag(pull, 100, 600);
        Server.await(() -> rows(applying) == 10);
    }

    @Test
    public void loadMoreAfterALostConnectionAsksForTheSamePage() throws Exception {
        Fragment applying = main.yw_mFragments[0];
        View pull = applying.getView().findViewById(R.id.pull_refresh);
        Server.await(() -> rows(applying) == 10);
        row(applying, 9);
        // Stopping the backend before the pull-up makes the load-more request fail, which shows
        // the network-failure toast.
        Server.stop();
        Server.drag(pull, 600, 100);
        Server.await(() -> "网络请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

        Server.start();
        // The drag is repeated on each poll until the backend answers again. Reaching exactly 11
        // rows shows the retry fetched the one remaining row of page two.
        Server.await(() -> {
            Server.drag(pull, 600, 100);
            return rows(applying) == 11;
        });
    }
}
