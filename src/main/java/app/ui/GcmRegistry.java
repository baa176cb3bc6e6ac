/*
 * Keeps the GCM registration state in static fields shared with RegisterTask: the
 * GoogleCloudMessaging instance, the current registration ID, the sender ID and the listener list.
 * initRegistry must run before addListener, removeListener or the end of a registration, because
 * it creates the list. It reloads the stored ID and, if none is valid, starts a RegisterTask in
 * the background. The ID is kept in default shared preferences together with the app version code
 * it was saved under, and a version mismatch makes it count as missing, so the device registers
 * again.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

public class GcmRegistry {
    static GoogleCloudMessaging gcmInstance;
    static String registrationId;
    static List<RegistrationListener> listeners;
    static String senderId;

    public interface RegistrationListener {
        void onDone(String registrationId);
    }

    public static void initRegistry(Context context) throws IllegalAccessException, NoSuchFieldException {
        gcmInstance = GoogleCloudMessaging.getInstance(context);
        registrationId = getStoredRegistrationId(context.getApplicationContext());
        listeners = new ArrayList<>();
        // The sender ID is the value AppConfig.getLoginUrl returns; its reflective exceptions
        // propagate out of initRegistry.
        senderId = AppConfig.getLoginUrl(context);

        // An empty result means nothing was stored or it was stored under a different app version.
        if (registrationId.isEmpty()) {
            registerDevice(context);
        }
    }

    public static void addListener(RegistrationListener listener) {
        // Ignores a listener that is already present, so each listener is notified once per
        // completed registration.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(RegistrationListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private static void registerDevice(Context context) {
        AsyncTask<Void, Void, String> registerTask = new RegisterTask(context);
        registerTask.execute(null, null, null);
    }

    @SuppressLint("CommitPrefEdits")
    static void saveRegistration(Context context, String registrationId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores the current version code next to the ID so that getStoredRegistrationId can
        // detect an app update.
        int appVersion = getAppVersion(context);

        Logger.logInfo("GcmUtil", "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prop_reg_id", registrationId);
        editor.putInt("prop_app_version", appVersion);
        // commit writes synchronously, which is acceptable on RegisterTask's background thread,
        // and onPostExecute then reads the saved value back.
        editor.commit();
    }

    public static String getStoredRegistrationId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String registrationId = prefs.getString("prop_reg_id", "");
        if (registrationId.isEmpty()) {
            Logger.logInfo("GcmUtil", "Registration not found.");
            return "";
        }

        Logger.logInfo("GcmUtil", "Registration found.");

        // A registration stored under another app version counts as missing
        int storedVersion = prefs.getInt("prop_app_version", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (storedVersion != currentVersion) {
            Logger.logInfo("GcmUtil", "App version changed.");
            return "";

        }

        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to look up the app's own package is treated as fatal and surfaces as an
            // unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
