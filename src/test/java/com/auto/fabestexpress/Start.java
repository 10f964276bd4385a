/*
 * Starts the app the way a launcher would. It brings up the backend, resolves the package's launch
 * intent to an Activity class, runs that class through setup, and prints each visible view that
 * has an app resource id or some text, indented by depth.
 */
package com.auto.fabestexpress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (README: the start command): launches the manifest's launcher
 * activity with the app's Application and prints each visible view's id and text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Server.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(launcher.getSimpleName() + " (" + activity.getApplication().getClass().getSimpleName() + ") shows:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Names are looked up only for ids whose top byte is 0x7f, the app's own resource package.
        // For 0x7f0a0012, >>> 24 gives 0x7f, so the name is printed, while framework ids or
        // generated ids print as an empty string.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = "";
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Non-empty text wins, then a non-null hint; otherwise the text part stays empty.
            text = tv.getText().length() > 0 ? "\"" + tv.getText() + "\"" : tv.getHint() != null ? "hint \"" + tv.getHint() + "\"" : "";
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + " " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
