/*
 * Checks the location calls that the web page makes through MainActivity, with Robolectric's
 * LocationManager shadow supplying last known fixes in place of a real provider. Before
 * MainActivity starts, each test resets the static location client in BDLocationManager and grants
 * location permissions. It then calls mapLocation or location through AppRule.call and reads the
 * JSON answers. A fix answers status 1 with the coordinates under data, no fix answers status 0
 * without them, and every request gets exactly one answer.
 */
package com.ym419.android.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ym419.android.sale.manager.BDLocationManager;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @Rule public AppRule app = new AppRule();

    @Before
    public void setUp() throws Exception {
        // BDLocationManager keeps one client for the process; each Robolectric test has a new application.
        Field client = BDLocationManager.class.getDeclaredField("mLocationClient");
        client.setAccessible(true);
        client.set(null, null);
        // Both fine and coarse location are granted so that a check on either passes; the grant
        // has to happen before startMain in each test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Sets the fix that the shadow LocationManager reports for one provider only; the tests use
     * GPS in one place and network in another to show that either source is read.
     */
    private static void lastKnown(String provider, double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(lm).setLastKnownLocation(provider, location);
    }

    /**
     * Expects status 1 with data.latitude and data.longitude within 1e-9, a tolerance tight enough
     * that the double values must come back unchanged.
     */
    private static void assertFix(JSONObject answer, double latitude, double longitude) throws Exception {
        assertEquals(1, answer.getInt("status"));
        assertEquals(latitude, answer.getJSONObject("data").getDouble("latitude"), 1e-9);
        assertEquals(longitude, answer.getJSONObject("data").getDouble("longitude"), 1e-9);
    }

    @Test
    public void mapLocationAnswersTheDevicesLastKnownFix() throws Exception {
        lastKnown(LocationManager.GPS_PROVIDER, 22.5431, 114.0579);
        MainActivity main = AppRule.startMain();

        // results holds every answer the call sent, so a size of 1 shows that the call answered
        // exactly once.
        AppRule.Answers answers = AppRule.call(main, "mapLocation");

        assertEquals(1, answers.results.size());
        assertFix(answers.last(), 22.5431, 114.0579);
        // no reverse geocoding here: the fix carries no address fields
        assertFalse(answers.last().getJSONObject("data").has("address"));
    }

    @Test
    public void locationAnswersTheSameAndASecondRequestGetsTheNewFix() throws Exception {
        // Only the network provider has a fix here, so the answer must come from that provider.
        lastKnown(LocationManager.NETWORK_PROVIDER, 31.2304, 121.4737);
        MainActivity main = AppRule.startMain();

        AppRule.Answers first = AppRule.call(main, "location");
        assertFix(first.last(), 31.2304, 121.4737);

        // The GPS fix is set after the first answer, so the second request must read fresh values
        // rather than reuse the first result.
        lastKnown(LocationManager.GPS_PROVIDER, 39.9042, 116.4074);
        AppRule.Answers second = AppRule.call(main, "mapLocation");
        assertFix(second.last(), 39.9042, 116.4074);
        // the earlier caller's listener was replaced: it got one answer only
        assertEquals(1, first.results.size());
        assertEquals(1, second.results.size());
    }

    @Test
    public void noLocationAnswersFailure() throws Exception {
        // No provider has a last known fix in this test, so location must fail.
        MainActivity main = AppRule.startMain();

        AppRule.Answers answers = AppRule.call(main, "location");

        assertEquals(1, answers.results.size());
        assertEquals(0, answers.last().getInt("status"));
        assertFalse(answers.last().getJSONObject("data").has("latitude"));
    }
}
