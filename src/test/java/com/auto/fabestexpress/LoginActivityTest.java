/*
 * Robolectric tests that drive LoginActivity by filling the phone and password fields and clicking
 * the login button. Stored login values are blanked through UserUtil before each test, so each
 * case begins logged out. Results are read from the next started activity, the latest toast and
 * those same stored values.
 */
package com.auto.fabestexpress;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.auto.fabestexpress.util.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;
    private UserUtil us;

    @Before
    public void setUp() throws Exception {
        Server.start();
        Context context = RuntimeEnvironment.getApplication();
        activity = (LoginActivity) Robolectric.buildActivity(LoginActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        us = UserUtil.getUserUtil(activity);
        // The values are set to blank strings rather than removed, because the tests compare
        // against "" afterwards; is_load, for example, must still be "" after a refused login.
        for (String key : new String[]{"user_type", "login_phone", "user_name", "identifier", "is_load"}) {
            us.setShareStringData(key, "");
        }
    }

    private void login(String phone, String password) {
        ((EditText) activity.findViewById(R.id.login_phone_et)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_pwd_et)).setText(password);
        // Empty-field checks answer on this click itself, which is why emptyFieldsAreAskedFor
        // asserts without waiting; valid input leads to a request that the other tests await.
        activity.findViewById(R.id.login_load_btn).performClick();
    }

    @Test
    public void launcherShowsLoginForm() {
        assertNotNull(activity.findViewById(R.id.login_phone_et));
        assertNotNull(activity.findViewById(R.id.login_pwd_et));
        assertEquals("登录", ((Button) activity.findViewById(R.id.login_load_btn)).getText().toString());
    }

    @Test
    public void seededUserLogsInAndOpensMain() throws Exception {
        login("13800000001", "123456");
        // peek leaves the intent queued so the next line can take it; polling with get would
        // consume it.
        Server.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Login finishes itself after starting MainActivity, so Back from the main screen does not
        // return here.
        assertTrue(activity.isFinishing());
        assertEquals("wuliu", us.getShareStringData("user_type"));
        assertEquals("13800000001", us.getShareStringData("login_phone"));
        assertEquals("张三", us.getShareStringData("user_name"));
        assertEquals("WL0001", us.getShareStringData("identifier"));
        // is_load is stored as the text true, not as a boolean.
        assertEquals("true", us.getShareStringData("is_load"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        login("13800000001", "wrong");
        Server.await(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is started and is_load stays blank, so a refused login leaves the user logged
        // out.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", us.getShareStringData("is_load"));
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        login("", "123456");
        // The phone is checked before the password: with an empty phone only the phone prompt
        // appears.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        login("13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelQuits() {
        // The click runs inside Server.expectExit, as the final Back press in MainActivityTest
        // does; afterwards the activity must be finishing.
        Server.expectExit(() -> activity.findViewById(R.id.cancle).performClick());
        assertTrue(activity.isFinishing());
    }
}
