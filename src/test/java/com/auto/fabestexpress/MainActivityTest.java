/*
 * Robolectric tests that sign in as a given user type, build MainActivity, and check which list
 * layout, pager and tab strip it shows. Tabs live in RecyclerView strips, so the tab helper
 * scrolls to a position and lets the main looper run before reading the row's tab_name text, and a
 * tab is clicked through that text's parent view. The highlighted tab is found by comparing its
 * text colour with the orange colour resource.
 */
package com.auto.fabestexpress;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.auto.fabestexpress.fragment.AllFragment;
import com.auto.fabestexpress.fragment.AllThreeFragment;
import com.auto.fabestexpress.fragment.AllTwoFragment;
import com.auto.fabestexpress.fragment.MyFragment;
import com.auto.fabestexpress.fragment.YWAllFragment;
import com.auto.fabestexpress.fragment.YWAllFragmentEight;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after login: tab strips and pagers by user type, bottom bar, Back to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        Server.start();
    }

    private MainActivity open(String type) {
        // The phone and identifier are the same in every test; only the user type changes, wuliu
        // against any other type.
        Server.signIn(RuntimeEnvironment.getApplication(), type, "13800000001", "WL0001");
        // setup drives create, start and resume, so the pager and tab strips exist when the test
        // reads them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static TextView tab(MainActivity main, int strip, int position) {
        RecyclerView tabs = main.findViewById(strip);
        // An off-screen row has no view holder. Scrolling there and idling the main looper for 100
        // ms lets layout bind it; without that, findViewHolderForAdapterPosition returns null and
        // the next call throws.
        tabs.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return tabs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tab_name);
    }

    private static int orange(MainActivity main) {
        // getColor(int) returns the resolved ARGB value, which compares directly with
        // TextView.getCurrentTextColor.
        return main.getResources().getColor(R.color.text_color_FB8325);
    }

    @Test
    public void wuliuGetsThreeTabsThatFollowThePager() {
        MainActivity main = open("wuliu");
        // A wuliu user gets list_layout, and yw_list_layout stays gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.yw_list_layout).getVisibility());
        ViewPager vp = main.findViewById(R.id.vp);
        assertEquals(3, vp.getAdapter().getCount());
        assertTrue(main.mFragments[0] instanceof AllFragment && main.mFragments[1] instanceof AllTwoFragment
                && main.mFragments[2] instanceof AllThreeFragment);
        // Index 2 is the last of the three tabs, the reviewed one.
        assertEquals("已审核", tab(main, R.id.tab_lv, 2).getText().toString());

        ((View) tab(main, R.id.tab_lv, 2).getParent()).performClick();
        assertEquals(2, vp.getCurrentItem());
        // Setting the pager directly checks the other direction: the strip follows the pager,
        // highlighting tab 1 and clearing tab 2.
        vp.setCurrentItem(1);
        assertEquals(orange(main), tab(main, R.id.tab_lv, 1).getCurrentTextColor());
        assertTrue(orange(main) != tab(main, R.id.tab_lv, 2).getCurrentTextColor());
    }

    @Test
    public void otherUsersGetEightTabsThatFollowThePager() {
        // Any type other than wuliu takes this path; yewu is used here.
        MainActivity main = open("yewu");
        assertEquals(View.VISIBLE, main.findViewById(R.id.yw_list_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.list_layout).getVisibility());
        ViewPager vp = main.findViewById(R.id.yw_vp);
        assertEquals(8, vp.getAdapter().getCount());
        assertTrue(main.yw_mFragments[0] instanceof YWAllFragment && main.yw_mFragments[7] instanceof YWAllFragmentEight);

        ((View) tab(main, R.id.yw_tab_lv, 5).getParent()).performClick();
        assertEquals(5, vp.getCurrentItem());
        // Jumping to the last page must highlight tab 7, the closed tab.
        vp.setCurrentItem(7);
        assertEquals("已关闭", tab(main, R.id.yw_tab_lv, 7).getText().toString());
        assertEquals(orange(main), tab(main, R.id.yw_tab_lv, 7).getCurrentTextColor());
    }

    @Test
    public void bottomBarSwitchesBetweenListAndMyPage() {
        MainActivity main = open("wuliu");
        // MyFragment sits in the layout under my_fm and starts hidden behind the list.
        MyFragment my = (MyFragment) main.getSupportFragmentManager().findFragmentById(R.id.my_fm);
        TextView title = main.findViewById(R.id.title_name);
        assertTrue(my.isHidden());

        main.findViewById(R.id.my_ll).performClick();
        // Fragment transactions commit asynchronously, so the main looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我的", title.getText().toString());
        assertFalse(my.isHidden());
        assertEquals(View.GONE, main.findViewById(R.id.list_layout).getVisibility());
        // Icons are checked by the resource each background was created from: i_my_p marks the
        // active my item, and i_home marks the inactive list item.
        assertEquals(R.mipmap.i_my_p, shadowOf(main.findViewById(R.id.im_my).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.i_home, shadowOf(main.findViewById(R.id.im_list).getBackground()).getCreatedFromResId());

        main.findViewById(R.id.list_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching back restores the list title, hides MyFragment and shows list_layout again.
        assertEquals("列表", title.getText().toString());
        assertTrue(my.isHidden());
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_layout).getVisibility());
        assertEquals(R.mipmap.i_home_p, shadowOf(main.findViewById(R.id.im_list).getBackground()).getCreatedFromResId());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = open("wuliu");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back is consumed, returning true, and only shows the press-again toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Waiting 2.1 s lets the two-second window lapse, so this press counts as a new first
        // press and must toast again instead of exiting.
        Thread.sleep(2100);
        // Reset so the next assertion sees this press's toast, not the earlier one with the same
        // text.
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // This press comes within two seconds of the previous one, so it exits.
        Server.expectExit(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(main.isFinishing());
    }
}
