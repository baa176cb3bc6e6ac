/*
 * Keeps one process-wide LocManager that answers location queries with the last known fix and, at
 * most once every 15 minutes, asks the system for one fresh update. requestLocation reads the last
 * known GPS fix, or the network fix when GPS is off, then passes a low-power coarse provider to
 * requestSingleUpdate with this object as the listener. Updates are removed by onLocationChanged,
 * by onStatusChanged or by a 30 second handler timeout; only the first and the timeout clear
 * requestingFreshLocation. getClientLocation converts the returned fix into a ClientLocation.
 */
package ly.secret.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import ly.secret.android.model.ClientLocation;

/**
 * Helper class to get the users location, if possible. Note: Obviously
 * requires location permissions
 * 
 * 
 */
public class LocManager implements LocationListener {

    private final Context context;
    /**
     * Created in the constructor on the calling thread, so that thread needs a Looper; the timeout
     * runnable runs on that thread.
     */
    private Handler handler;

    // flag for GPS status
    boolean isGPSEnabled = false;
    // flag for network status
    boolean isNetworkEnabled = false;

    /**
     * True while a single update is pending. Cleared by onLocationChanged or when the request
     * times out without a fix.
     */
    boolean requestingFreshLocation = false;

    // Declaring a Location Manager
    protected LocationManager locationManager;

    private static LocManager instance;

    /**
     * The first caller's context is kept for the life of the singleton, and contexts passed later
     * are ignored.
     */
    public static LocManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocManager(context);
        }

        return instance;
    }

    private LocManager(Context pContext) {
        this.context = pContext;
        handler = new Handler();
        // Kick off location requests
        requestLocation(true);
    }

    /**
     * Fields stay at their ClientLocation defaults when there is no last known location. The fresh
     * update requested here does not change this return value.
     */
    public ClientLocation getClientLocation(boolean requestUpdate) {

        Location location = requestLocation(requestUpdate);
        ClientLocation clientLocation = new ClientLocation();
        if (location != null) {
            clientLocation.Latitude = location.getLatitude();
            clientLocation.Longitude = location.getLongitude();
            clientLocation.HorizontalAccuracy = location.getAccuracy();
            clientLocation.Elevation = location.getAltitude();
        }
        return clientLocation;
    }

    public Location requestLocation(boolean requestUpdate) {
        Log.d("LocManager", "Getting location.");
        if (requestUpdate) {
            // Request a fresh location at most once every 15 minutes
            long now = System.currentTimeMillis();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            long lastPing = prefs.getLong("pref_last_location_request", 0);
            // A missing pref reads as 0, so the first call proceeds. A call 14 minutes after the
            // stored time gives 840000 < 900000 and skips the fresh request, while one 16 minutes
            // after it may send a new one.
            if (now - lastPing < 15 * 60 * 1000) {
                Log.d("LocManager", "Less than 15 minutes since last client location update, changing request update to false.");
                requestUpdate = false;

            }
        }

        Location location = null;

        try {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // GPS is used whenever it is enabled, even if its last fix is null. The network
            // provider is only asked when GPS is off.
            if (isGPSEnabled) {
                location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    Log.d("LocManager", "Last known gps " + location.getLatitude() + " "
                            + location.getLongitude() + " " + location.getAccuracy());
                }
            } else if (isNetworkEnabled) {

                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    Log.d("LocManager", "last known network " + location.getLatitude() + " "
                            + location.getLongitude() + " " + location.getAccuracy());
                }
            } else {
                location = null;
            }

            Criteria c = new Criteria();
            c.setAccuracy(Criteria.ACCURACY_COARSE);
            c.setAltitudeRequired(false);
            c.setBearingAccuracy(Criteria.NO_REQUIREMENT);
            c.setPowerRequirement(Criteria.POWER_LOW);
            // Only enabled providers count. If none match, provider is null, requestSingleUpdate
            // throws IllegalArgumentException before the flag is set, and the catch below absorbs
            // it.
            String provider = locationManager.getBestProvider(c, true);
            Log.d("LocManager", "Determined best provider: " + provider);

            // If we need a fresh update...
            if (!requestingFreshLocation && requestUpdate) {
                // A null Looper sends the callbacks to the calling thread's Looper.
                locationManager.requestSingleUpdate(provider, this, null);
                this.requestingFreshLocation = true;
                // The timestamp is written only when a request is actually sent, and that is what
                // holds back the next calls.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putLong("pref_last_location_request",
                        System.currentTimeMillis()).commit();

                // AutoTimeout in 30 seconds if no results.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("LocManager", "Halting location updates, timeout expired");
                        stopUpdates();
                        requestingFreshLocation = false;
                    }
                }, 30000);
            }

        } catch (Exception e) {
            // Any failure, including a SecurityException when location permission is missing, is
            // printed, and whatever last known location was found so far is still returned.
            e.printStackTrace();
        }

        return location;
    }

    /**
     * locationManager is set inside requestLocation; before that, this does nothing.
     */
    public void stopUpdates() {
        Log.d("LocManager", "Stopping location updates.");
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Only clears the pending state. The new fix is not stored here; later calls pick it up
     * through getLastKnownLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("LocManager", "Location has changed.");
        stopUpdates();
        requestingFreshLocation = false;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Removes updates but leaves requestingFreshLocation true until the timeout clears it, so no
     * new request starts in that window.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("LocManager", "Status changed for location provider " + provider
                + ". New status is " + status);
        stopUpdates();
    }
}
