/*
 * Robolectric tests of the my page. Each test signs in as wuliu with a stored display name, builds
 * MainActivity, clicks the bottom-bar my item and reads views from the fragment under my_fm. The
 * logoutDialog helper clicks the logout button and returns the MyDialog that click must open; its
 * right button cancels and its left button logs out.
 */
package com.auto.fabestexpress;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.auto.fabestexpress.util.UserUtil;
import com.auto.fabestexpress.view.MyDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my page of MainActivity: profile, version, support number and logout. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    private MainActivity main;
    private View my;

    @Before
    public void setUp() throws Exception {
        Server.start();
        Server.signIn(RuntimeEnvironment.getApplication(), "wuliu", "13800000001", "WL0001");
        // Set before the activity is built, so the page already has the name when first shown.
        UserUtil.getUserUtil(RuntimeEnvironment.getApplication()).setShareStringData("user_name", "张三");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_ll).performClick();
        // The fragment's view is taken once, and every helper reads through it.
        my = main.getSupportFragmentManager().findFragmentById(R.id.my_fm).getView();
    }

    private String text(int id) {
        return ((TextView) my.findViewById(id)).getText().toString();
    }

    private MyDialog logoutDialog() {
        my.findViewById(R.id.logout_btn).performClick();
        // getLatestDialog returns the dialog shown most recently, here the one the logout click
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MyDialog && dialog.isShowing());
        return (MyDialog) dialog;
    }

    @Test
    public void showsProfileVersionAndDialsSupport() {
        assertEquals("张三", text(R.id.user_name));
        assertEquals("13800000001", text(R.id.wl_name));
        assertEquals("V1.0.0", text(R.id.code));

        my.findViewById(R.id.about_phone).performClick();
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-555-0123", dial.getDataString());
    }

    @Test
    public void logoutCancelKeepsTheUser() {
        MyDialog dialog = logoutDialog();
        dialog.findViewById(R.id.dialog_right_btn).performClick();
        // Idles a simulated second so delayed work posted by the dismiss runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        // is_load still reads true, so cancelling kept the user logged in.
        assertEquals("true", UserUtil.getUserUtil(main).getShareStringData("is_load"));
    }

    @Test
    public void logoutExitClearsLoginAndOpensLoginScreen() {
        logoutDialog().findViewById(R.id.dialog_left_btn).performClick();
        // Logout blanks is_load, the same logged-out state a refused login leaves, then starts
        // LoginActivity and finishes the main screen.
        assertEquals("", UserUtil.getUserUtil(main).getShareStringData("is_load"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
