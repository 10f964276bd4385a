/*
 * Robolectric tests that open MainActivity as a signed-in wuliu user with location permissions
 * granted, then watch either the locations.tsv file under Server.DATA or the latest toast. With a
 * last known GPS fix set on the shadow LocationManager, lines pairing orders 116 and 117 with that
 * fix's longitude and latitude must appear; with no fix, the failure toast must show.
 */
package com.auto.fabestexpress;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Location reports that AllThreeFragment starts when MainActivity shows a wuliu user's lists. */
@RunWith(RobolectricTestRunner.class)
public class LocationReportTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Server.start();
        app = RuntimeEnvironment.getApplication();
        // Granted for every test, so only the presence of a last known fix differs between the two
        // cases.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Server.signIn(app, "wuliu", "13800000001", "WL0001");
    }

    @Test
    public void fixReachesTheStandInForEachOrderThatAsks() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(121.25);
        fix.setLatitude(31.5);
        // Set before the activity is built, so it is already the last known GPS location when the
        // screen starts reporting.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Robolectric.buildActivity(MainActivity.class).setup();
        File points = new File(Server.DATA, "locations.tsv");
        Server.await(() -> {
            try {
                // The file may not exist yet while reports are in flight, so its absence counts as
                // empty text and the poll keeps going.
                String text = points.exists() ? Files.readString(points.toPath()) : "";
                // Each expected line is the order id, longitude and latitude joined by tabs, e.g.
                // 116, 121.25 and 31.5.
                return text.contains("116\t121.25\t31.5") && text.contains("117\t121.25\t31.5");
            } catch (Exception e) {
                // A checked exception cannot leave the lambda, so a read error surfaces unchecked
                // instead of as a false result.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void noFixToastsTheFailure() throws Exception {
        // No last known location is set in this test, so the fix request has nothing to report.
        Robolectric.buildActivity(MainActivity.class).setup();
        Server.await(() -> "定位失败，请开启定位服务，并保持网络通畅".equals(ShadowToast.getTextOfLatestToast()));
    }
}
