package com.auto.fabestexpress;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.auto.fabestexpress.util.UserUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the backend stand-in (stubs/backend) for the tests and the start, waits for replies that
 * come through the main looper, and catches the app's System.exit calls.
 */
public class Server {
    static final File DIR = new File(System.getProperty("backend.dir", "target/backend"));
    static final File DATA = new File(DIR, "data");
    private static Process process;

    /** Starts the stand-in unless it runs; it stops with this JVM. */
    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive()) {
            return;
        }
        String java = System.getProperty("java.home") + "/bin/java";
        process = new ProcessBuilder(java, "stubs/backend/Backend.java", new File(DIR, "server.p12").getPath(), "changeit", DATA.getPath())
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        CountDownLatch ready = new CountDownLatch(1);
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    if (line.contains("backend ready")) ready.countDown();
                    else System.out.println("backend: " + line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        assertTrue("backend did not start", ready.await(60, TimeUnit.SECONDS));
    }

    /** Stops the stand-in, as a lost connection would; start() brings it back. */
    public static synchronized void stop() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
        }
    }

    /** A fresh stand-in, its state from the seed again. */
    public static synchronized void restart() throws Exception {
        stop();
        start();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the action and asserts that it calls System.exit, which is stopped there. */
    public static void expectExit(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            fail("no System.exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
    }

    /** Stores the profile of a seeded user as a login does. */
    public static void signIn(Context context, String type, String phone, String identifier) {
        UserUtil us = UserUtil.getUserUtil(context);
        us.setShareStringData("user_type", type);
        us.setShareStringData("login_phone", phone);
        us.setShareStringData("identifier", identifier);
        us.setShareStringData("is_load", "true");
    }

    /** A finger drag on the view from one height to another. */
    public static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
