// Stand-in for com.mjzuo.location's GoogleGeocoding.
// Written for this project from the app's calls (GApplication.kt: GoogleGeocoding.SiLoOption()
// .setGpsFirst(true)); not the original library's code.
// Locates through Android's LocationManager: the last known location of an enabled provider, or
// else one fresh update from one, given up after a timeout.
package com.mjzuo.location.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mjzuo.location.bean.Latlng;

import java.util.ArrayList;
import java.util.List;

public class GoogleGeocoding implements IGeocoding {

    /** How long to wait for a fresh fix before reporting failure. */
    static final long UPDATE_TIMEOUT_MS = 30_000L;

    /** Options of a single location request. */
    public static class SiLoOption {
        private boolean gpsFirst;

        public SiLoOption() {
        }

        /** true: try the GPS provider before the network one; false: the other way round. */
        public SiLoOption setGpsFirst(boolean gpsFirst) {
            this.gpsFirst = gpsFirst;
            return this;
        }

        boolean isGpsFirst() {
            return gpsFirst;
        }
    }

    private final Context mContext;
    private final SiLoOption mOption;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public GoogleGeocoding(Context context, SiLoOption option) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mOption = option != null ? option : new SiLoOption();
    }

    @Override
    public void start(final ISiLoResponseListener listener) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                locate(listener);
            }
        });
    }

    /** Runs on the main looper. */
    private void locate(final ISiLoResponseListener listener) {
        final LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            listener.onFail("location service unavailable");
            return;
        }
        List<String> providers = enabledProviders(lm);
        if (providers.isEmpty()) {
            listener.onFail("no location provider is enabled");
            return;
        }
        try {
            for (String provider : providers) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null) {
                    listener.onSuccess(new Latlng(last.getLatitude(), last.getLongitude()));
                    return;
                }
            }
            requestOneUpdate(lm, providers.get(0), listener);
        } catch (SecurityException e) {
            listener.onFail("location permission not granted: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            listener.onFail("location request failed: " + e.getMessage());
        }
    }

    private List<String> enabledProviders(LocationManager lm) {
        String[] order = mOption.isGpsFirst()
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        List<String> enabled = new ArrayList<>();
        for (String provider : order) {
            try {
                if (lm.isProviderEnabled(provider)) {
                    enabled.add(provider);
                }
            } catch (IllegalArgumentException | SecurityException ignored) {
                // Provider unknown on this device or not allowed: skip it.
            }
        }
        return enabled;
    }

    /** Asks {@code provider} for one fix; fails after {@link #UPDATE_TIMEOUT_MS}. */
    private void requestOneUpdate(final LocationManager lm, String provider,
                                  final ISiLoResponseListener listener) {
        final boolean[] done = {false};
        final Runnable[] timeout = new Runnable[1];
        final LocationListener updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (done[0] || location == null) {
                    return;
                }
                done[0] = true;
                mMainHandler.removeCallbacks(timeout[0]);
                lm.removeUpdates(this);
                listener.onSuccess(new Latlng(location.getLatitude(), location.getLongitude()));
            }

            // Implemented explicitly: these are abstract on API levels below 30.
            @SuppressWarnings("deprecation")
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
        timeout[0] = new Runnable() {
            @Override
            public void run() {
                if (done[0]) {
                    return;
                }
                done[0] = true;
                lm.removeUpdates(updates);
                listener.onFail("no location fix within " + (UPDATE_TIMEOUT_MS / 1000) + " s");
            }
        };
        lm.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper());
        mMainHandler.postDelayed(timeout[0], UPDATE_TIMEOUT_MS);
    }
}
