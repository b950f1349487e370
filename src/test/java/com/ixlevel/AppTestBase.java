package com.ixlevel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;

import backend.BackendServer;
import com.ixlevel.service.CoreService;

/**
 * What every test of the app shares: the backend stand-in, the device facts the code reads
 * (IMEI, a location fix, granted permissions), and waiting for replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    public static final String IMEI = "860000000000001";
    protected static BackendServer server;
    private ServiceController<CoreService> coreService;

    @Before
    public void deviceFacts() {
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SEND_SMS, Manifest.permission.RECORD_AUDIO);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei(IMEI);
        shadowOf(tm).setDeviceId(IMEI);
        feedLocation(34.7466, 113.6253);
        // The host's part of bindService: hand the screens the binder of the running CoreService.
        coreService = Robolectric.buildService(CoreService.class).create();
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                coreService.get().onBind(new Intent(app, CoreService.class)));
    }

    /** One CoreService (and so one upload thread) a test, as on a device. */
    @After
    public void stopCoreService() {
        if (coreService != null) {
            coreService.destroy();
            coreService = null;
        }
    }

    private static long fixes;

    /** A location fix on both providers, as the device would report it (each a minute after the last). */
    protected static void feedLocation(double lat, double lng) {
        fixes++;
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(fixes * 60_000_000_000L);
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    /** Records, for each request to this path from now on, whether it came over TLS. */
    protected static List<Boolean> overTls(String path) {
        List<Boolean> secure = new CopyOnWriteArrayList<>();
        BackendServer.Route real = server.route(path);
        server.on(path, req -> {
            secure.add(req.secure);
            return real.handle(req);
        });
        return secure;
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets replies that are already on their way arrive. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity an activity started, or null. */
    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }
}
