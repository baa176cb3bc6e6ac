/*
 * Obtains a GCM registration ID for the device and caches it in default shared preferences
 * together with the app versionCode it was issued under. init reads the cache through
 * getRegistrationId and, when that gives an empty string, registerInBackground calls gcm.register
 * on an AsyncTask thread and storeRegistrationId saves the result. The static fields gcm, regId
 * and senderId are shared by init and the background task. init sets senderId before it starts the
 * task, so the value is in place when register runs.
 */
package ly.secret.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Simple helper class which registers phone for GCM messages.
 */
public class GcmUtil {

    private static final String PROPERTY_REG_ID = "prop_reg_id";
    private static final String PROPERTY_APP_VERSION = "prop_app_version";

    /**
     * Created in init and, if still null there, created again on the background thread.
     */
    static GoogleCloudMessaging gcm;
    static String regId;

    static String senderId;

    public static void init(final Context context) {
        gcm = GoogleCloudMessaging.getInstance(context);
        // An empty result means either no stored ID or one saved under a different versionCode;
        // both cases start a new registration.
        regId = getRegistrationId(context.getApplicationContext());
        senderId = BuildUtil.getAppName(context);
        if (regId.isEmpty()) {
            registerInBackground(context);
        }
    }

    /**
     * Runs the blocking register call off the calling thread. On IOException the message is only
     * logged and nothing is stored, so the next init tries again.
     */
    private static void registerInBackground(final Context context) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {

                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regId = gcm.register(senderId);
                    msg = "Device registered, registration ID=" + regId;

                    storeRegistrationId(context, regId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                Log.d("GcmUtil", "Registration: " + msg);
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Saving the current versionCode next to the ID is what lets getRegistrationId discard the ID
     * after an app update.
     */
    static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("GcmUtil", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("GcmUtil", "Registration not found.");
            return "";
        } else {
            Log.i("GcmUtil", "Registration found.");
        }

        // Check if app was updated; if so, the stored registration ID is not used.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // A missing version reads as Integer.MIN_VALUE, which never equals a positive versionCode,
        // so an ID stored without a version is treated as stale.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("GcmUtil", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Throws RuntimeException if the package manager cannot find this app's own package, so
     * callers get no fallback version.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
