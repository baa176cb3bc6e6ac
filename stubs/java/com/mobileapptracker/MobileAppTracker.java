// Stand-in for the MobileAppTracker SDK (not served): only the members this app calls.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Install and session attribution: the ids are kept and each measured session is logged. */
public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private static MobileAppTracker instance;

    private final String advertiserId;
    private boolean flag;
    private String androidId;
    private String deviceId;
    private String googleAdvertisingId;
    private boolean limitAdTracking;
    private String referralSource;

    private MobileAppTracker(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    /** Null until init has run. */
    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(advertiserId);
    }

    /** An on/off tracker setting (its real name is hidden by the app's build), shown in the log. */
    public void a(boolean on) {
        flag = on;
    }

    /** The Android id (setAndroidId). */
    public void a(String id) {
        androidId = id;
    }

    /** The device id (setDeviceId). */
    public void b(String id) {
        deviceId = id;
    }

    public void setGoogleAdvertisingId(String id, boolean isLimitAdTrackingEnabled) {
        googleAdvertisingId = id;
        limitAdTracking = isLimitAdTrackingEnabled;
    }

    /** Takes the referring package from the activity that started (setReferralSources). */
    public void a(Activity activity) {
        referralSource = activity.getCallingPackage();
    }

    /** Measures a session (measureSession). */
    public void c() {
        Log.i(TAG, "session advertiser=" + advertiserId + " androidId=" + androidId + " deviceId=" + deviceId
                + " gaid=" + googleAdvertisingId + " limitAdTracking=" + limitAdTracking
                + " referrer=" + referralSource + " setting=" + flag);
    }
}
