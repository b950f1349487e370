/*
 * Stand-in for the maker's location library (com.xjh.location, not served by any registry): a
 * working location service on android.location.LocationManager. While tracking is started, or any
 * callback is registered, or a one-shot request waits, it listens to the GPS and network providers
 * (given a location permission) and hands every fix, on the main thread, to the registered
 * callbacks. Each fix carries a LocationParameter with its time in the extras. Under Robolectric
 * the fixes come from ShadowLocationManager (simulateLocation / setLastKnownLocation).
 * The screens register under several method names; all of them do the same.
 */
package com.xjh.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.xjh.location.bean.LocationParameter;
import com.xjh.location.callback.LocationCallback;
import com.xjh.location.utils.LocationParameterUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationService {
    /** Time between updates asked of the providers. */
    private static final long MIN_TIME_MS = 10000;
    /** How long a one-shot request waits for a fix before it is answered with null. */
    private static final long REQUEST_TIMEOUT_MS = 30000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static LocationService instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationCallback> callbacks = new CopyOnWriteArrayList<LocationCallback>();
    private final List<LocationCallback> pending = new CopyOnWriteArrayList<LocationCallback>();
    private boolean started;
    private boolean listening;
    private Location lastLocation;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationService(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized void init(Context context) {
        getInstance(context);
    }

    /** One service per application; a new application (e.g. the next test) gets a fresh one. */
    public static synchronized LocationService getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.release();
            }
            instance = new LocationService(app);
        }
        return instance;
    }

    private synchronized void release() {
        callbacks.clear();
        pending.clear();
        started = false;
        updateListening();
    }

    /** Starts tracking: the providers are listened to until stop or pause. */
    public synchronized void start() {
        started = true;
        updateListening();
    }

    public void startLocation() {
        start();
    }

    /** Ends tracking; registered callbacks still get fixes while they stay registered. */
    public synchronized void stop() {
        started = false;
        updateListening();
    }

    public void pause() {
        stop();
    }

    /**
     * One fix for this callback: the next one from the providers, or null when no provider can be
     * asked (no permission, no provider) or none arrives within the timeout.
     */
    public synchronized void requestLocation(final LocationCallback callback) {
        if (callback == null) {
            return;
        }
        pending.add(callback);
        updateListening();
        if (!listening) {
            pending.remove(callback);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCallback(callback, null);
                }
            });
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pending.remove(callback)) {
                    notifyCallback(callback, null);
                    synchronized (LocationService.this) {
                        updateListening();
                    }
                }
            }
        }, REQUEST_TIMEOUT_MS);
    }

    /** The newest fix seen, else the newest last-known fix of the providers, else null. */
    public synchronized Location getLastLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        if (locationManager == null || !hasPermission()) {
            return null;
        }
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            } catch (RuntimeException e) {
                // provider missing or not permitted
            }
        }
        return best == null ? null : withParameter(best);
    }

    public Location getLocation() {
        return getLastLocation();
    }

    public void register(LocationCallback callback) {
        add(callback);
    }

    public void unregister(LocationCallback callback) {
        remove(callback);
    }

    public void registerListener(LocationCallback callback) {
        add(callback);
    }

    public void unregisterListener(LocationCallback callback) {
        remove(callback);
    }

    public void registerCallback(LocationCallback callback) {
        add(callback);
    }

    public void unregisterCallback(LocationCallback callback) {
        remove(callback);
    }

    public void addCallback(LocationCallback callback) {
        add(callback);
    }

    public void removeCallback(LocationCallback callback) {
        remove(callback);
    }

    public void addListener(LocationCallback callback) {
        add(callback);
    }

    public void removeListener(LocationCallback callback) {
        remove(callback);
    }

    public void addLocationListener(LocationCallback callback) {
        add(callback);
    }

    public void removeLocationListener(LocationCallback callback) {
        remove(callback);
    }

    private synchronized void add(LocationCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        updateListening();
    }

    private synchronized void remove(LocationCallback callback) {
        callbacks.remove(callback);
        pending.remove(callback);
        updateListening();
    }

    private void deliver(Location location) {
        Location fix = withParameter(location);
        synchronized (this) {
            lastLocation = fix;
        }
        for (LocationCallback callback : callbacks) {
            notifyCallback(callback, fix);
        }
        for (LocationCallback callback : pending) {
            if (pending.remove(callback)) {
                notifyCallback(callback, fix);
            }
        }
        synchronized (this) {
            updateListening();
        }
    }

    private static void notifyCallback(LocationCallback callback, Location location) {
        callback.onLocationChanged(location);
        callback.onLocationResult(location);
        callback.onLocation(location);
        callback.onLocationReceived(location);
        callback.onLocationUpdate(location);
    }

    /** A copy of the fix carrying its LocationParameter in the extras. */
    private static Location withParameter(Location location) {
        Location copy = new Location(location);
        Bundle extras = copy.getExtras() != null ? new Bundle(copy.getExtras()) : new Bundle();
        if (!(extras.getSerializable(LocationParameterUtils.KEY_PARAMETER) instanceof LocationParameter)) {
            extras.putSerializable(LocationParameterUtils.KEY_PARAMETER,
                    LocationParameterUtils.forTime(copy.getTime()));
        }
        copy.setExtras(extras);
        return copy;
    }

    private boolean hasPermission() {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
    }

    /** Listens to the providers exactly while someone wants fixes. */
    private void updateListening() {
        boolean wanted = started || !callbacks.isEmpty() || !pending.isEmpty();
        if (locationManager == null) {
            return;
        }
        if (wanted && !listening && hasPermission()) {
            List<String> present = locationManager.getAllProviders();
            for (String provider : PROVIDERS) {
                if (present == null || !present.contains(provider)) {
                    continue;
                }
                try {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, listener, Looper.getMainLooper());
                    listening = true;
                } catch (RuntimeException e) {
                    // this provider is not permitted (e.g. GPS with only the coarse permission)
                }
            }
        } else if (!wanted && listening) {
            locationManager.removeUpdates(listener);
            listening = false;
        }
    }
}
