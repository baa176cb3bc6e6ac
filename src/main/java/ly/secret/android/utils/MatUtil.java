/*
 * Starts MobileAppTracker attribution tracking and reports activity measurement. startTracking
 * initializes the tracker when getInstance returns null, then gives it the Google advertising ID
 * from a background thread, the ANDROID_ID and the telephony device ID. trackActivity calls
 * startTracking when needed and then hands the activity to the tracker. Exceptions inside
 * startTracking's try block are sent to Bugsnag and logged rather than thrown.
 */
package ly.secret.android.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bugsnag.android.Bugsnag;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;

public class MatUtil {

    public static void startTracking(final Activity activity) {
        try {

            MobileAppTracker tracker = MobileAppTracker.getInstance();
            if (tracker == null) {
                MobileAppTracker.init(activity.getApplicationContext(),
                        activity.getString(2131558587),
                        activity.getString(2131558588));
                tracker = MobileAppTracker.getInstance();
            }

            tracker.a(false);

            // Grab the Google Advertising Id off the UI thread.
            new Thread(new Runnable() {

                // Checked failures just return and leave the advertising ID unset. The outer catch
                // never sees them, because this code runs on another thread.
                public void run() {
                    try {
                        AdvertisingIdClient.Info info = AdvertisingIdClient
                                .getAdvertisingIdInfo(activity.getApplicationContext());
                        // Reads getInstance again instead of the captured tracker, and passes the
                        // limit-ad-tracking flag along with the ID.
                        MobileAppTracker.getInstance().setGoogleAdvertisingId(info.getId(), info.isLimitAdTrackingEnabled());
                    } catch (IOException e) {
                        // Unrecoverable error connecting to Google Play services
                        return;
                    } catch (GooglePlayServicesNotAvailableException e) {
                        // Google Play services is not available entirely.
                        return;
                    } catch (GooglePlayServicesRepairableException e) {
                        // Encountered a recoverable error connecting to Google
                        // Play services.
                        return;
                    }
                }

            }).start();

            // This line is to grab Android ID if available
            String and_id = android.provider.Settings.Secure.getString(
                    activity.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            tracker.a(and_id);

            TelephonyManager telephonyManager = (TelephonyManager) activity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the READ_PHONE_STATE permission. A SecurityException from it
            // reaches the outer catch after the ANDROID_ID has already been set.
            String device_id = telephonyManager.getDeviceId();
            tracker.b(device_id);
        } catch (Exception e) {
            Bugsnag.notify(e);
            Log.e("MAT error", e.toString());
        }
    }

    /**
     * While getInstance returns null, each call retries startTracking. The measurement calls run
     * only when both the activity and the tracker are non-null.
     */
    public static void trackActivity(Activity activity) {
        if (MobileAppTracker.getInstance() == null) {
            startTracking(activity);
        }
        if (activity != null && MobileAppTracker.getInstance() != null) {
            MobileAppTracker.getInstance().a(activity);
            MobileAppTracker.getInstance().c();
        }
    }
}
