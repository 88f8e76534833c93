package com.zenlato.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.zenlato.application.ZenlatoApplication;
import com.zenlato.login.LoggedAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the device location (GPS and network providers) and saves every fix in LoggedAccount,
 * where the store search, the maps and the store forms read it.
 */
public class GPSTracker {

    private static final String TAG = "GPSTracker";

    // Minimum time (ms) and distance (m) between updates
    private static final long MIN_TIME_UPDATES = 30 * 1000;
    private static final float MIN_DISTANCE_UPDATES = 10;

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER
    };

    private static GPSTracker sInstance;

    private final Context mContext;
    // One listener per registered provider, so a provider is never registered twice
    private final Map<String, LocationListener> mListeners = new HashMap<>();

    private GPSTracker(Context context) {
        this.mContext = context;
    }

    /**
     * Singleton on the running application's context.
     */
    public static synchronized GPSTracker getInstance() {
        if (sInstance == null || sInstance.mContext != ZenlatoApplication.getInstance()) {
            sInstance = new GPSTracker(ZenlatoApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * Saves the last known fix and starts updates from the enabled providers. Can be called again
     * (e.g. after the permission is granted or the GPS turned on): providers already registered are
     * kept, newly enabled ones are added. Without the location permission nothing is registered.
     */
    public synchronized void initialize() {
        LocationManager manager = getLocationManager();
        if (manager == null) {
            return;
        }
        saveLastKnownLocation(manager);

        for (String provider : PROVIDERS) {
            if (mListeners.containsKey(provider) || !isEnabled(manager, provider)) {
                continue;
            }
            LocationListener listener = new TrackerListener();
            try {
                manager.requestLocationUpdates(provider, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES,
                        listener, Looper.getMainLooper());
                mListeners.put(provider, listener);
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(TAG, "Could not request updates from " + provider + ": " + e.getMessage());
            }
        }
    }

    private LocationManager getLocationManager() {
        if (mContext == null) {
            return null;
        }
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private static boolean isEnabled(LocationManager manager, String provider) {
        try {
            return manager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    // The most recent fix known by any of the providers
    private void saveLastKnownLocation(LocationManager manager) {
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(TAG, "No last location from " + provider + ": " + e.getMessage());
            }
        }
        saveLocation(best);
    }

    private static void saveLocation(Location location) {
        LoggedAccount account = LoggedAccount.getInstance();
        if (location != null && account != null) {
            account.saveLocation(location.getLatitude(), location.getLongitude());
        }
    }

    private static class TrackerListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            saveLocation(location);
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
    }
}
