/*
 * Supplies the device location as a lazily created singleton that is also its own
 * LocationListener. requestLocation returns the last known fix, preferring GPS over network, and
 * may also start a single low-power coarse update. Only one such update can be outstanding at a
 * time, and at most one starts every 15 minutes, tracked by a timestamp in default preferences. An
 * update ends on the first fix, on any provider status change or after a 30-second timeout posted
 * to a Handler, and each path clears the in-flight flag through stopUpdates. getClientLocation
 * turns the fix into a ClientLocation, or returns fixed coordinates when a boolean flag read by
 * reflection is set.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import ly.secret.android.model.ClientLocation;

public class LocationTracker implements LocationListener {
    /**
     * Refreshed on every requestLocation call from each provider's current enabled state.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    protected LocationManager locationManager;
    private Handler handler;
    private final Context context;
    /**
     * True while a single update is pending; requestLocation starts a new one only while this is
     * false.
     */
    boolean updateRequested = false;

    private LocationTracker(Context context) {
        this.context = context;
        // The Handler binds to the calling thread's Looper, so the first getInstance call must
        // come from a thread that has one, such as the main thread.
        this.handler = new Handler();
        // Construction already asks for a fresh location, subject to the 15-minute limit.
        requestLocation(true);
    }

    private static LocationTracker instance;

    /**
     * Not synchronized; the Context from the first call is kept for the life of the instance, and
     * later arguments are ignored.
     */
    public static LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context);
        }
        return instance;
    }

    public ClientLocation getClientLocation(boolean updates) {
        try {
            // When this static boolean is true, the fixed coordinates below are returned without
            // touching the location services.
            Field fieldRef = ReflectLoader.loadClass("o.ey").getField("\u02ca");
            boolean isSimulatorMode = fieldRef.getBoolean(null);

            if (isSimulatorMode) {
                ClientLocation location = new ClientLocation();
                location.Latitude = 37.7768194;
                location.Longitude = -122.4184179;
                location.Elevation = 16.2220974;
                location.HorizontalAccuracy = 51.0;
                location.set = true;
                return location;
            }

            Location raw = requestLocation(updates);
            ClientLocation clientLocation = new ClientLocation();
            // A ClientLocation with set false tells callers that no fix was available.
            if (raw == null) {
                clientLocation.set = false;
                return clientLocation;
            }

            clientLocation.Latitude = raw.getLatitude();
            clientLocation.Longitude = raw.getLongitude();
            // getAccuracy is a float radius in meters widened to double; getAltitude gives 0.0
            // when the fix has no altitude.
            clientLocation.HorizontalAccuracy = raw.getAccuracy();
            clientLocation.Elevation = raw.getAltitude();
            clientLocation.set = true;
            return clientLocation;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public Location requestLocation(boolean requestUpdate) {
        Location location = null;
        Logger.logVerbose("LocManager", "Getting location.");
        // Don't request a new update if the last request was less than 15 minutes ago
        if (requestUpdate) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            long lastRequest = prefs.getLong("pref_last_location_request", 0L);
            // Example: a last request 14 minutes 59 seconds ago truncates to 14 minutes, which is
            // under 15, so no update starts; at exactly 15 minutes one is allowed. A missing
            // timestamp defaults to 0, which makes the difference large enough to allow an update.
            long difference = System.currentTimeMillis() - lastRequest;
            long differenceMinutes = TimeUnit.MILLISECONDS.toMinutes(difference);
            if (differenceMinutes < 15) {
                Logger.logVerbose("LocManager", "Less than 15 minutes since last client location update, " +
                        "changing request update to false.");
                requestUpdate = false;
            }
        }

        try {
            // Any exception from here on, such as a missing permission or a null best provider
            // reaching requestSingleUpdate, is printed and swallowed, and whatever location was
            // found so far is returned.
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Try to get last known locations first.
            if (gpsEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    Logger.logVerbose("LocManager", "Last known gps " + location.getLatitude()
                            + " " + location.getLongitude()
                            + " " + location.getAccuracy());
                } else {
                    Logger.logVerbose("LocManager", "Last known gps does not exist.");
                }
            }
            if (location == null && networkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    Logger.logVerbose("LocManager", "last known network " + location.getLatitude()
                            + " " + location.getLongitude()
                            + " " + location.getAccuracy());
                } else {
                    Logger.logVerbose("LocManager", "Last known network does not exist.");
                }
            }

            // Then request a single update from the best provider
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingAccuracy(Criteria.NO_REQUIREMENT);
            criteria.setPowerRequirement(Criteria.POWER_LOW);

            // With enabledOnly true, only enabled providers are considered; if none are enabled
            // the result is null.
            String bestProvider = locationManager.getBestProvider(criteria, true);
            Logger.logVerbose("LocManager", "Determined best provider: " + bestProvider);
            // updateRequested blocks overlapping requests and is reset whenever updates are
            // stopped.
            if (!updateRequested && requestUpdate) {
                AnalyticsTracker.getInstance(context).trackEvent("Location Android Requested");
                // A null Looper delivers the callback on the calling thread's Looper.
                locationManager.requestSingleUpdate(bestProvider, this, null);
                updateRequested = true;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // The timestamp is written when the request is made, not when a fix arrives, so
                // the 15-minute window counts from the request.
                editor.putLong("pref_last_location_request", System.currentTimeMillis()).commit();

                // The timeout is not cancelled when a fix arrives earlier; stopUpdates then simply
                // runs again.
                handler.postDelayed(new StopLocationTimeout(this), 30000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    public void stopUpdates() {
        Logger.logVerbose("LocManager", "Stopping location updates.");
        if (locationManager != null) {
            // removeUpdates cancels any pending single update, and the flag is cleared even when
            // no manager has been obtained yet.
            locationManager.removeUpdates(this);
        }
        updateRequested = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.logVerbose("LocManager", "Location has changed.");
        stopUpdates();
        // The delivered fix is not kept; it only ends the pending request.
        updateRequested = false;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Logger.logVerbose("LocManager", "Status changed for location provider " + provider + ". New status is "+ status);
        // Any status report, not only an outage, ends the pending request.
        stopUpdates();
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
