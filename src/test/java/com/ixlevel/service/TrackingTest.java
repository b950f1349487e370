/*
 * Checks that, with the location feature switched on for the logged-in user, creating MainActivity
 * starts TrackService and that a location fix fed in afterwards is stored where
 * TrackDB.queryTracks reads it back. The login name and the preference are both set before the
 * activity is created, because the test expects MainActivity to decide from them whether to start
 * the service.
 */
package com.ixlevel.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.ixlevel.AppTestBase;
import com.ixlevel.activity.MainActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.chat.db.TrackDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TrackingTest extends AppTestBase {

    @Test
    public void withLbsFlagOnALocationFixEndsUpInTrackTable() {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.getInstance().setLoginName("13800000001");
        // The preference file is named after the login name set just above plus "_functionConfig";
        // commit writes it synchronously, so the flag is stored before the activity is built.
        app.getSharedPreferences("13800000001_functionConfig", 0).edit().putBoolean("function_lbs", true).commit();
        Robolectric.buildActivity(MainActivity.class).create();

        Intent started;
        // Drains the queue of started services until the TrackService intent turns up, skipping
        // any other service started alongside; null means the queue ran out without it.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !TrackService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("MainActivity did not start TrackService", started);
        // The service is created and given its start command with the very intent MainActivity
        // sent, so it sees the same extras.
        Robolectric.buildService(TrackService.class, started).create().startCommand(0, 1);

        feedLocation(30.5, 114.3);
        settle();
        boolean kept = false;
        for (Location l : new TrackDB(app).queryTracks()) {
            // Coordinates are compared within 1e-6 degrees rather than exactly, and any single
            // matching row is enough to set kept.
            kept |= Math.abs(l.getLatitude() - 30.5) < 1e-6 && Math.abs(l.getLongitude() - 114.3) < 1e-6;
        }
        assertTrue(kept);
    }
}
