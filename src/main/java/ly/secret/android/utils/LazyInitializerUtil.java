/*
 * Runs app-wide setup on an AsyncTask background thread that InitializationUtil.init starts. In
 * non-debug builds it registers Bugsnag with a version label and may force the app locale from
 * debug preferences. In every build it turns on cookie acceptance, configures SimpleFacebook and
 * calls Sdk.b with a TwitterIdentity. Each step is a static or singleton call, so the task keeps
 * no result and returns null.
 */
package ly.secret.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Process;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bugsnag.android.Bugsnag;
import com.twitter.sdk.android.Sdk;
import com.twitter.sdk.android.identity.TwitterIdentity;

import java.util.Locale;

import ly.secret.android.facebooksdkhelper.Permission;
import ly.secret.android.facebooksdkhelper.SimpleFacebook;
import ly.secret.android.facebooksdkhelper.SimpleFacebookConfiguration;

/**
 * For inits that don't have to be done on the UI thread.
 * 
 */
public class LazyInitializerUtil extends AsyncTask<Void, Void, Void> {

    /**
     * PUBLISH_ACTION is the only permission put into the facebook configuration.
     */
    private static Permission[] requiredPermissions = new Permission[] { Permission.PUBLISH_ACTION };

    private Context context;

    public LazyInitializerUtil(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Configure our application for error reporting, etc
        Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
        // Crash reporting and the locale override both sit inside this check, so debug builds skip
        // both.
        if (!BuildUtil.isDebugBuild()) {
            Bugsnag.register(context, context.getString(2131558454));
            Bugsnag.a(true);

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                // The label is versionName, a dash, then versionCode; for example 2.1 and 45 give
                // 2.1-45. If the package lookup fails, the label is left unset and setup
                // continues.
                Bugsnag.a(packageInfo.versionName + "-" + packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Manually assign our own locale based on a preference, if set.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // The locale changes only when lang_debug_enabled is true, and lang_debug falls back
            // to en. LocalizationUtil.getLanguage reads the same two keys with the same fallback.
            if (prefs.getBoolean("lang_debug_enabled", false)) {
                Resources res = context.getResources();
                Configuration cfg = res.getConfiguration();
                cfg.locale = new Locale(prefs.getString("lang_debug", "en"));
                Log.d("s", "Forcing locale to: " + prefs.getString("lang_debug", "en") + ".");
                res.updateConfiguration(cfg, res.getDisplayMetrics());
            }
        }

        // Set up cookie syncing for http requests.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().setAcceptCookie(true);
        // CookieSyncManager.getInstance throws unless createInstance has already run, so the order
        // of these calls matters.
        CookieSyncManager.getInstance().resetSync();

        // Facebook setup
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .a(BuildUtil.getAppTagline(context))
                .b("FACEBOOK_NAMESPACE")
                .a(requiredPermissions).a();
        // Installs the configuration statically on this background thread, which may finish after
        // InitializationUtil.init has returned.
        SimpleFacebook.a(configuration);

        // Twitter setup
        Sdk.b(context, new TwitterIdentity());

        return null;
    }

}
