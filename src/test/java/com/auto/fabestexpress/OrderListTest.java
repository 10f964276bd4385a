/*
 * Robolectric tests of the three logistics order lists in MainActivity's pager. Each list is the
 * order_lv RecyclerView inside a fragment of mFragments, and row counts come from its adapter,
 * with a missing adapter counting as zero. Paging is driven by Server.drag on the pull_refresh
 * view: an upward drag at the last row loads the next page, and a downward drag at the top
 * refreshes to the first.
 */
package com.auto.fabestexpress;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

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

/** Logistics order lists, as MainActivity's pager shows them to a wuliu user. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Server.start();
        Server.signIn(RuntimeEnvironment.getApplication(), "wuliu", "13800000001", "WL0001");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.order_lv);
    }

    static int rows(Fragment fragment) {
        RecyclerView.Adapter adapter = list(fragment).getAdapter();
        // Before the first response there is no adapter yet; counting that as zero lets awaits
        // start right away.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static View row(Fragment fragment, int position) {
        list(fragment).scrollToPosition(position);
        // Idling 100 ms after the scroll lets layout bind the row; without it the view holder may
        // be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list(fragment).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void eachTabShowsItsFirstPageAndRowsOpenTheOrder() throws Exception {
        // The first pages hold 10, 3 and 3 orders; 10 is a full page, so the first tab has more to
        // load.
        Server.await(() -> rows(main.mFragments[0]) == 10 && rows(main.mFragments[1]) == 3 && rows(main.mFragments[2]) == 3);
        assertEquals("WL20240502001", ((TextView) row(main.mFragments[0], 0).findViewById(R.id.order_num)).getText().toString());

        row(main.mFragments[0], 0).findViewById(R.id.order_item_ll).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderInforActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("id"));
        // Rows of the first tab pass no from extra, while rows of the third pass yishenhe, which
        // hides submitting on the detail screen.
        assertNull(open.getStringExtra("from"));

        row(main.mFragments[2], 0).findViewById(R.id.order_item_ll).performClick();
        open = shadowOf(main).getNextStartedActivity();
        assertEquals("116", open.getStringExtra("id"));
        assertEquals("yishenhe", open.getStringExtra("from"));
    }

    @Test
    public void pullUpLoadsNextPagePullDownRefreshes() throws Exception {
        Fragment all = main.mFragments[0];
        View pull = all.getView().findViewById(R.id.pull_refresh);
        Server.await(() -> rows(all) == 10);
        // Scrolling to the last loaded row puts the list at its end, where an upward drag means
        // load more.
        row(all, 9);

        // A drag from y 600 to 100 pulls up; the second page adds 2 rows, 10 + 2 = 12.
        Server.drag(pull, 600, 100);
        Server.await(() -> rows(all) == 12);

        row(all, 11);
        Server.drag(pull, 600, 100);
        // A third page brings nothing, so the count stays 12 and the no-more-data toast shows.
        Server.await(() -> "未获取到更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, rows(all));

        row(all, 0);
        // From the top, a drag from 100 to 600 pulls down and reloads page 1 alone, back to 10
        // rows.
        Server.drag(pull, 100, 600);
        Server.await(() -> rows(all) == 10);
    }

    @Test
    public void loadMoreAfterALostConnectionAsksForTheSamePage() throws Exception {
        Fragment all = main.mFragments[0];
        View pull = all.getView().findViewById(R.id.pull_refresh);
        Server.await(() -> rows(all) == 10);
        row(all, 9);
        // With the server stopped, the next load must fail with a network-failure toast.
        Server.stop();
        Server.drag(pull, 600, 100);
        // The location reports of the third tab fail too, so either failure notice may be the last.
        Server.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络请求失败"));

        // After the restart, page 2 must load and give 12 rows, so the failed attempt did not move
        // on to page 3.
        Server.start();
        // Drags are ignored until the failed load has ended; then one loads page 2.
        Server.await(() -> {
            Server.drag(pull, 600, 100);
            return rows(all) == 12;
        });
    }
}
