/*
 * Holds two startup steps used by AppBootstrap. initWebSession runs synchronously: it sets up
 * WebView cookie syncing with cookies accepted and installs the Facebook helper configuration with
 * the publish permission. The task itself is started with execute after the other initializations.
 * It runs doInBackground on a worker thread, where a locale override stored in default preferences
 * is applied to the context's resources.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Process;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Locale;

import ly.secret.android.facebooksdkhelper.Permission;
import ly.secret.android.facebooksdkhelper.SimpleFacebook;
import ly.secret.android.facebooksdkhelper.SimpleFacebookConfiguration;

public class LocaleTask extends AsyncTask<Void, Void, Void> {
    private static Permission[] requiredPermissions = new Permission[]{Permission.PUBLISH_ACTION};
    private Context context;

    public LocaleTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);

        // AppConfig.isDebugBuild returns false here, so this check passes and the override depends
        // only on the "lang_debug_enabled" preference.
        if (!AppConfig.isDebugBuild()) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final boolean isDebugEnabled = prefs.getBoolean("lang_debug_enabled", false);
            if (isDebugEnabled) {
                Resources res = context.getResources();
                Configuration conf = res.getConfiguration();
                // The language code comes from the "lang_debug" preference, defaulting to "en";
                // the Configuration object taken from Resources is changed in place and written
                // back with updateConfiguration.
                conf.locale = new Locale(prefs.getString("lang_debug", "en"));
                Logger.logVerbose("s", "Forcing locale to: " + prefs.getString("lang_debug", "en") + ".");
                res.updateConfiguration(conf, res.getDisplayMetrics());
            }
        }
        return null;
    }

    public static void initWebSession(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.getInstance().resetSync();

        SimpleFacebookConfiguration config = new SimpleFacebookConfiguration.Builder()
                .setAppId(AppConfig.getSignupUrl(context))
                .setNamespace("androidsecret")
                .setPermissions(requiredPermissions)
                .build();
        SimpleFacebook.setConfiguration(config);
    }
}
