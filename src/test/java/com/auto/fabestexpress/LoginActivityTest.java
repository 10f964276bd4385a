package com.auto.fabestexpress;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void launcherShowsLoginForm() {
        Context context = RuntimeEnvironment.getApplication();
        LoginActivity activity = (LoginActivity) Robolectric.buildActivity(LoginActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        EditText phone = activity.findViewById(R.id.login_phone_et);
        EditText password = activity.findViewById(R.id.login_pwd_et);
        Button login = activity.findViewById(R.id.login_load_btn);
        assertNotNull(phone);
        assertNotNull(password);
        assertEquals("登录", login.getText().toString());
    }
}
