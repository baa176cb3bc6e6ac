package o;

import app.ui.AppConfig;

/**
 * The app id the older requests send as X-App-Id.
 */
public class AppInfo {

    public static String getAppId() {
        return AppConfig.getConfiguredPackageName();
    }
}
